/*
 * Adapts one loaded reward video to the app's reward-ad type. It gives the source label and brand
 * key, returns the inherited mVideoUrl as its URL, has no web view and plays through the wrapped
 * ad's showAD.
 */
package com.dorvalio.sdk.gdt;

import android.view.View;
import android.webkit.WebView;

import com.dorvalio.sdk.IRewardAdInfo;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

/**
 * Wraps one loaded GDT reward video. Its show, click, reward and close events arrive through
 * RewardSdk, which listens to the RewardVideoAD.
 */
public class RewardAdInfo extends IRewardAdInfo {
    /**
     * The loaded ad that show plays, set once in the constructor.
     */
    private RewardVideoAD mRewardVideoAD;

    public RewardAdInfo(RewardVideoAD ad) {
        mSource = "广点通";
        mRewardVideoAD = ad;
    }

    @Override
    public String getUrl() {
        return mVideoUrl;
    }

    @Override
    public WebView getWebView() {
        // There is no web view; playback goes through showAD.
        return null;
    }

    @Override
    public String getSdkBrand() {
        // Matches the "gdt_reward" entry of AppConfig.rewardSlots.
        return "gdt_reward";
    }

    @Override
    public boolean timeout() {
        // A loaded video plays once, so after showing it counts as expired and RewardSdk loads
        // a new one.
        return mHasShow || super.timeout();
    }

    @Override
    public void show(View view) {
        // onShow comes from the SDK's onADShow, so the base show() is not used here.
        mHasShow = true;
        mRewardVideoAD.showAD();
    }
}
