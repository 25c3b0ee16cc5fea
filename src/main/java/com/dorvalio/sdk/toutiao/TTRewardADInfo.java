/*
 * Adapts a TT reward video ad to IRewardAdInfo by turning each SDK interaction callback into the
 * matching base-class hook, such as onShow, onClick, onClose, onComplete, onReward or onRemove.
 * show registers this object as the ad's listener, then plays the ad through a ToutiaoActivity
 * built from the given view's context.
 */
package com.dorvalio.sdk.toutiao;

import android.view.View;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dorvalio.sdk.IRewardAdInfo;
import com.dorvalio.sdk.conf.ToutiaoActivity;

public class TTRewardADInfo extends IRewardAdInfo implements TTRewardVideoAd.RewardAdInteractionListener {
    private TTRewardVideoAd mTTRewardVideoAd;

    public TTRewardADInfo(TTRewardVideoAd ad){
        mSource = "头条";
        mTTRewardVideoAd = ad;
    }

    @Override
    public void onAdShow() {
        onShow();
    }

    @Override
    public void onAdVideoBarClick() {
        onClick();
    }

    @Override
    public void onAdClose() {
        onClose();
    }

    @Override
    public void onVideoComplete() {onComplete();}

    @Override
    public void onVideoError() {
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        // The reward hook fires only when the SDK verifies the reward; the amount and name are
        // ignored.
        if (rewardVerify) {
            onReward();
        }
    }

    @Override
    public void onSkippedVideo() {onRemove();}

    @Override
    public String getUrl() {return mVideoUrl;}

    @Override
    public WebView getWebView() {return null;}

    @Override
    public String getSdkBrand() {
        return "toutiao_reward";
    }

    @Override
    public void show(View view){
       try{
           mTTRewardVideoAd.setRewardAdInteractionListener(this);
       }catch (Exception e){ onVideoError(); }
       // The listener is set before showing so that playback callbacks reach this object; if
       // setting it throws, onVideoError, which is empty here, runs and the ad is still shown.
       mTTRewardVideoAd.showRewardVideoAd(new ToutiaoActivity(view.getContext()));
    }
}
