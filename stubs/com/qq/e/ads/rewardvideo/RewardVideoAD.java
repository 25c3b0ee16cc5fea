// Stand-in for an ad SDK's reward video ad: a load answers later on the main thread. Not the real SDK.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private boolean mLoaded;
    private boolean mShown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * Reports onADLoad then onVideoCached, or onError when the app id or position id is empty.
     */
    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPosId)) {
                    mListener.onError(new AdError("empty app id or position id"));
                } else {
                    mLoaded = true;
                    mShown = false;
                    mListener.onADLoad();
                    mListener.onVideoCached();
                }
            }
        });
    }

    /**
     * Reports later, in order: show, expose, video complete, reward, close. A loaded video plays
     * once: showing it again, or before a load, reports an error.
     */
    public void showAD() {
        final boolean playable = mLoaded && !mShown;
        if (playable) {
            mShown = true;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!playable) {
                    mListener.onError(new AdError("no video to show"));
                    return;
                }
                mListener.onADShow();
                mListener.onADExpose();
                mListener.onVideoComplete();
                mListener.onReward();
                mListener.onADClose();
            }
        });
    }
}
