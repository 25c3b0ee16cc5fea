/*
 * Reports the display and click events of the registered native interstitial ad back through
 * InterstitialAdView. Both click callbacks send the same click report, tagged with the ad's title
 * or with an empty string when no ad data is passed, and both notify AdConfigHelper under the
 * view's sourceTag.
 */
package com.cmcm.cmgame.ad.interaction;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.helper.AdConfigHelper;
import com.cmcm.cmgame.log.AdLog;

class NativeAdInteractionListener implements TTNativeAd.AdInteractionListener {

    final InterstitialAdView adView;

    NativeAdInteractionListener(InterstitialAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAdClicked(View v, TTNativeAd adData) {
        AdLog.log("gamesdk_InterAD", "onAdClicked");
        String title = adData != null ? adData.getTitle() : "";
        adView.reportEvent((byte) 2, title);
        AdConfigHelper.showDefaultInteractionAd(adView.sourceTag, 5, 2);
    }

    @Override
    public void onAdCreativeClick(View v, TTNativeAd adData) {
        AdLog.log("gamesdk_InterAD", "onAdCreativeClick");
        String title = adData != null ? adData.getTitle() : "";
        adView.reportEvent((byte) 2, title);
        AdConfigHelper.showDefaultInteractionAd(adView.sourceTag, 5, 2);
    }

    /**
     * The first show after registerAd is reported and the flag is set. Later show callbacks for
     * the same ad are only logged until registerAd clears the flag.
     */
    @Override
    public void onAdShow(TTNativeAd adData) {
        String title = adData != null ? adData.getTitle() : "";
        if (!adView.showReported) {
            adView.showReported = true;
            AdLog.log("gamesdk_InterAD", "" + adView.posId);
            adView.reportEvent((byte) 1, title);
            AdConfigHelper.showDefaultInteractionAd(adView.sourceTag, 5, 1);
        } else {
            AdLog.log("gamesdk_InterAD", "onAdShow and not report");
        }
    }
}
