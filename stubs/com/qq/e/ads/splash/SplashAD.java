// Stand-in for an ad SDK's splash ad: shows a plain View, ticks each second, then dismisses. Not the real SDK.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Constructing it only records the request; fetchAndShowIn starts it. The ad view goes into the
 * given container (or, when that is null, the skip view's parent or the activity's content view);
 * tapping the skip view dismisses at once.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 5000;
    private static final long TICK_MILLIS = 1000;
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SplashADListener mListener;
    private final Activity mActivity;
    private final View mSkipView;
    private final String mAppId;
    private final String mPosId;
    private long mRemaining = SHOW_MILLIS;
    private boolean mDone;

    /**
     * fetchDelay is ignored here: the request never waits or times out, while the library uses it
     * as the fetch time limit.
     */
    public SplashAD(Activity activity, View skipView, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        mActivity = activity;
        mSkipView = skipView;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * Starts the request and shows the ad in the container.
     */
    public void fetchAndShowIn(final ViewGroup container) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPosId)) {
                    mListener.onNoAD(new AdError("empty app id or position id"));
                } else {
                    present(mActivity, container, mSkipView);
                }
            }
        });
    }

    private void present(Activity activity, ViewGroup container, View skipView) {
        if (container == null) {
            if (skipView != null && skipView.getParent() instanceof ViewGroup) {
                container = (ViewGroup) skipView.getParent();
            } else if (activity.findViewById(android.R.id.content) instanceof ViewGroup) {
                container = (ViewGroup) activity.findViewById(android.R.id.content);
            }
        }
        if (container == null) {
            mListener.onNoAD(new AdError("no place to show the ad"));
            return;
        }
        View adView = new View(activity);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDone) {
                    finish();
                    mListener.onADClicked();
                }
            }
        });
        // Index 0 keeps the skip view above the ad.
        container.addView(adView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // The expiry is always thirty minutes from now here, not a time that comes with a loaded
        // ad.
        mListener.onADLoaded(System.currentTimeMillis() + EXPIRE_MILLIS);
        mListener.onADPresent();
        mListener.onADExposure();
        mHandler.post(mTick);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mDone) {
                return;
            }
            if (mRemaining <= 0) {
                dismiss();
                return;
            }
            mListener.onADTick(mRemaining);
            mRemaining -= TICK_MILLIS;
            mHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    private void dismiss() {
        if (!mDone) {
            finish();
            mListener.onADDismissed();
        }
    }

    private void finish() {
        mDone = true;
        mHandler.removeCallbacks(mTick);
    }
}
