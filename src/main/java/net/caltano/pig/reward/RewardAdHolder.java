/*
 * Shows a reward ad in the feed container. An ad that brings its own layout is added and shown
 * there; any other ad is drawn by RewardAdView with the points object the holder took from
 * AdsConfig when it was built. destroy puts that same object back on AdsConfig, so the points the
 * config held at construction are in force again once the holder goes.
 */
package net.caltano.pig.reward;

import android.util.Log;
import android.view.ViewGroup;

import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.IAdPoints;

import net.caltano.ads.conf.AdSpot;
import net.caltano.ads.conf.AdsConfig;
import net.caltano.pig.ads.RewardAdView;

/**
 * Takes the ad config's points object when constructed and sets it back on the config when
 * destroyed.
 */
public class RewardAdHolder extends FeedAdHolder implements AdSpot.Listener {

    /**
     * The reference is read once in the constructor, so a later setPoints on the config does not
     * change what this holder uses.
     */
    private IAdPoints adPoints;
    private AdsConfig adsConfig;

    public RewardAdHolder(ViewGroup parent, String scene) {
        super(parent, scene);
        adsConfig = AdsConfig.getInstance(parent.getContext());
        adPoints = adsConfig.getPoints();
    }

    @Override
    public void destroy() {
        super.destroy();
        adsConfig.setPoints(adPoints);
    }

    @Override
    protected void showAd(IAdInfo adInfo) {
        // A null ad leaves adShown unchanged.
        if (adInfo != null) {
            adShown = true;
            Log.d("FeedAdHolder", "" + adInfo.getClass());
            // An ad with its own layout is added to the container and shown there. Any other ad is
            // rendered by RewardAdView with the saved points.
            if (adInfo.getAdLayout() != null) {
                this.container.addView(adInfo.getAdLayout());
                adInfo.show(this.container);
            } else {
                RewardAdView adView = new RewardAdView(this.container, adPoints);
                adView.bind(adInfo);
            }
        }
    }
}
