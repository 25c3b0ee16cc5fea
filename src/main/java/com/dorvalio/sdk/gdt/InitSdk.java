/*
 * A process-wide singleton that starts GDT setup at most once and passes its success on to one
 * waiting listener. mStarted blocks a second start while setup runs, and mInited records success.
 * notifyInited hands onSuccess to the stored listener and clears it, so each listener is told
 * once. A listener set while setup runs is told on success; one set after success is told on the
 * next init call.
 */
package com.dorvalio.sdk.gdt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.cfg.GDTAD;

/**
 * One-time GDT SDK setup shared by the splash and reward slots. The init listener is told once,
 * when setup has finished, or at once if it already has.
 */
public class InitSdk implements GDTAD.InitListener {
    private static final String TAG = "InitSdk";
    private static InitSdk sInstance;

    /**
     * Reset to false only when GDTAD.init throws, so a later init can try again.
     */
    private boolean mStarted;
    private boolean mInited;
    private GDTAD.InitListener mInitListener;

    private InitSdk() {
    }

    public static InitSdk getInstance() {
        if (sInstance == null) {
            sInstance = new InitSdk();
        }
        return sInstance;
    }

    public void setInitListener(GDTAD.InitListener initListener) {
        // Replaces any waiting listener, so only the last one set is told.
        mInitListener = initListener;
    }

    public void init(Context context, String appId) {
        // While setup is still running, a call does nothing, and the listener waits for onSuccess.
        if (mInited) {
            notifyInited();
        } else if (!mStarted) {
            // Without an app id nothing is started, so a later call with one can still set up.
            if (TextUtils.isEmpty(appId)) {
                Log.e(TAG, "empty app id");
                return;
            }
            mStarted = true;
            try {
                Context app = context.getApplicationContext();
                GDTAD.init(app != null ? app : context, appId, this);
            } catch (Exception e) {
                mStarted = false;
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onSuccess() {
        mInited = true;
        notifyInited();
    }

    private void notifyInited() {
        GDTAD.InitListener listener = mInitListener;
        // Cleared before the call, so a listener that calls init again is not told twice.
        mInitListener = null;
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
