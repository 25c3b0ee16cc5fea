/*
 * Requests rewarded-video ads from the Toutiao SDK and hands each loaded ad, wrapped in a
 * TTRewardADInfo, to the shared listener. init runs the one-time setup through a wrapped context.
 * It builds one AdSlot carrying the ad id, the full screen size, the reward name and amount, and
 * the user id from getUid. loadAd only changes the slot's count before each request.
 */
package com.dorvalio.sdk.toutiao;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dorvalio.sdk.IAdSdk;
import com.dorvalio.sdk.conf.ToutiaoContext;

public class RewardSdk extends IAdSdk implements TTAdNative.RewardVideoAdListener {
    private static final String TAG = "RewardSdk";
    private TTAdNative mNativeAD;
    private AdSlot mAdSlot;

    public RewardSdk() {
    }

    @Override
    public void init(Context context, String adAlert, String appId, String adId) {
        ContextWrapper wrapper = new ToutiaoContext(context);
        InitSdk.init(wrapper, mAppName, adAlert, appId);
        //创建TTAdNative对象,用于调用广告请求接口
        mNativeAD = TTAdSdk.getAdManager().createAdNative(wrapper);
        DisplayMetrics dm = wrapper.getResources().getDisplayMetrics();
        // getUid is read once here, so requests made with this slot keep the user id from init
        // time.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(dm.widthPixels, dm.heightPixels)
                .setRewardName("金币")
                .setRewardAmount(10)
                .setUserID(getUid())
                //setOrientation表示期望的视频播放方向
                .setOrientation(1)
                .build();
    }

    @Override
    public void loadAd(int count) {
        mAdSlot.setAdCount(count);
        mNativeAD.loadRewardVideoAd(mAdSlot, this);
    }

    @Override
    public void onRewardVideoCached() {

    }

    @Override
    public void onError(int code, String message) {
        mNativeAdListener.onAdError(message);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        // A null ad or a missing listener leads to no callback at all, neither loaded nor error.
        if (mNativeAdListener != null && ttRewardVideoAd != null) {
            TTRewardADInfo info = new TTRewardADInfo(ttRewardVideoAd);
            mNativeAdListener.onAdLoaded(info);
        }
    }
}
