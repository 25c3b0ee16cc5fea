/*
 * Wraps the GDT rewarded-video ad for the shared ad interface. init stores the ids and asks the
 * shared InitSdk to start, and the RewardVideoAD is created only in its onSuccess callback. loadAd
 * then either reuses a loaded ad that has not timed out or requests a new one, and it reports an
 * error while no RewardVideoAD exists yet. Show, reward, click, complete and close callbacks are
 * forwarded to the current RewardAdInfo, so they expect onADLoad to have run first.
 */
package com.dorvalio.sdk.gdt;

import android.content.Context;
import android.util.Log;

import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.dorvalio.sdk.IAdSdk;

public class RewardSdk extends IAdSdk implements RewardVideoADListener, GDTAD.InitListener {
    private static final String TAG = "RewardSdk";

    private String mConfirmType;
    private String mAppId;
    private String mAdId;

    private Context mContext;
    private RewardAdInfo mAdInfo;
    private RewardVideoAD mRewardVideoAD;

    @Override
    public void init(Context context, String confirmType, String appId, String adId) {
        // The application context is stored, so this field, which later feeds the RewardVideoAD
        // constructor, does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mConfirmType = confirmType;
        mAppId = appId;
        mAdId = adId;
        InitSdk sdk = InitSdk.getInstance();
        // The listener is set before init is called. onSuccess is the only place
        // mRewardVideoAD gets assigned.
        sdk.setInitListener(this);
        sdk.init(context, mAppId);
    }

    @Override
    public void loadAd(int count) {
        if (mRewardVideoAD != null) {
            // A cached info is reused until its timeout() reports true; when nothing has loaded
            // yet, a fresh request is made and its result arrives through onADLoad.
            if (mAdInfo == null || mAdInfo.timeout()) {
                mRewardVideoAD.loadAD();
            } else {
                Log.d(TAG, "mAdInfo.timeout()" + mAdInfo.timeout());
                mNativeAdListener.onAdLoaded(mAdInfo);
            }
        } else {
            mNativeAdListener.onAdError("sdk init");
        }
    }

    @Override
    public void onSuccess() {
        mRewardVideoAD = new RewardVideoAD(mContext, mAppId, mAdId, this);
    }

    @Override
    public void onADLoad() {
        // Each load replaces the previous info, so later show, click and close callbacks go to the
        // newest ad.
        mAdInfo = new RewardAdInfo(mRewardVideoAD);
        mNativeAdListener.onAdLoaded(mAdInfo);
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {
        mAdInfo.onShow();
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        mAdInfo.onReward();
    }

    @Override
    public void onADClick() {
        mAdInfo.onClick();
    }

    @Override
    public void onVideoComplete() {
        mAdInfo.onComplete();
    }

    @Override
    public void onADClose() {
        mAdInfo.onClose();
    }

    @Override
    public void onError(AdError adError) {
        mNativeAdListener.onAdError(adError.getErrorMsg());
    }
}
