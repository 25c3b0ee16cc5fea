/*
 * Receives native ad load results for InterstitialAdView. Loaded ads are added to its queue and
 * shown through showOrLoad, and failures are retried with the same loader, slot and listener.
 */
package com.cmcm.cmgame.ad.interaction;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.report.AdErrorReporter;

import java.util.List;

class NativeLoadListener implements TTAdNative.NativeAdListener {

    final InterstitialAdView adView;

    NativeLoadListener(InterstitialAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onError(int code, String message) {
        AdLog.log("gamesdk_InterAD", "loadH5Interaction onError - code: " + code + " message: " + message);
        // With retryCount starting at 0, the first three errors raise it to 1, 2 and 3, each
        // sending a new request. The fourth consecutive error resets it, clears hasAd, sends
        // report action 21 and reports the error.
        if (adView.retryCount < 3) {
            adView.retryCount++;
            if (adView.adNative != null) {
                adView.adNative.loadNativeAd(adView.adSlot, adView.adListener);
            }
        } else {
            adView.retryCount = 0;
            adView.hasAd = false;
            adView.reportAction((byte) 21);
            AdErrorReporter.report("", code, message);
        }
    }

    @Override
    public void onNativeAdLoad(List<TTNativeAd> ads) {
        if (ads == null || ads.size() <= 0) {
            adView.hasAd = false;
            return;
        }
        // Appends rather than replaces, so ads not yet shown from earlier loads stay at the front
        // and showOrLoad displays the oldest one first.
        adView.nativeAds.addAll(ads);
        for (TTNativeAd nativeAd : adView.nativeAds) {
            AdLog.log("gamesdk_InterAD", "loadH5Interaction onNativeAdLoad mTTPosId: " + adView.posId + " size: " + nativeAd.getTitle());
        }
        adView.showOrLoad();
    }
}
