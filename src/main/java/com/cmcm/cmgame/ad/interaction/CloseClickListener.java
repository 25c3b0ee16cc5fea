/*
 * Hides the interstitial ad container when its close area is tapped, then has InterstitialAdView
 * show its next queued ad or request another.
 */
package com.cmcm.cmgame.ad.interaction;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final InterstitialAdView adView;

    CloseClickListener(InterstitialAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        if (adView.container != null) {
            adView.container.setVisibility(View.INVISIBLE);
            adView.showOrLoad();
        }
    }
}
