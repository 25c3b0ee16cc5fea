// Stand-in for an ad SDK's floating icon ad: a load adds a small plain view to the parent later. Not the real SDK.
package com.bianxianmao.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * The load fails when the slot id is empty or there is no parent. A tap on the icon reports a
 * click; no page is opened, so onActivityClosed is never reported.
 */
public class BDAdvanceFloatIconAd {
    private static final int ICON_SIZE = 120;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final ViewGroup mParent;
    private final String mSlotId;
    private BDAdvanceFloatIconListener mListener;

    public BDAdvanceFloatIconAd(Activity activity, ViewGroup parent, String slotId) {
        mActivity = activity;
        mParent = parent;
        mSlotId = slotId;
    }

    public void setBdAdvanceFloatIconListener(BDAdvanceFloatIconListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mSlotId) || mParent == null) {
                    if (mListener != null) {
                        mListener.onAdFailed();
                    }
                    return;
                }
                View icon = new View(mActivity);
                icon.setBackgroundColor(Color.LTGRAY);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onAdClicked();
                        }
                    }
                });
                mParent.addView(icon, new ViewGroup.LayoutParams(ICON_SIZE, ICON_SIZE));
                if (mListener != null) {
                    mListener.onAdShow();
                }
            }
        });
    }
}
