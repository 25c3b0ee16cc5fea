// Stand-in for an ad SDK's reward video: "showing" reports show, complete, reward and close. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mRewardName;
    private final int mRewardAmount;
    private RewardAdInteractionListener mListener;
    private boolean mShown;

    TTRewardVideoAd(AdSlot slot) {
        mRewardName = slot.rewardName;
        mRewardAmount = slot.rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Reports later, in order: show, video complete, reward verify (with the requested reward),
     * close. A video plays once: a second show, or one without an activity, reports a video error.
     */
    public void showRewardVideoAd(Activity activity) {
        final boolean playable = !mShown && activity != null;
        if (playable) {
            mShown = true;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardAdInteractionListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (!playable) {
                    listener.onVideoError();
                    return;
                }
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, mRewardAmount, mRewardName);
                listener.onAdClose();
            }
        });
    }
}
