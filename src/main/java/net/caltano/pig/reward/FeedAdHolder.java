package net.caltano.pig.reward;

import android.util.Log;
import android.view.ViewGroup;

import com.dorvalio.sdk.IAdInfo;

import net.caltano.ads.conf.AdSpot;
import net.caltano.pig.ads.FeedAdView;

/**
 * Places one feed ad into the container. It first takes one from the pool, then from load results,
 * until an ad has been shown.
 */
public class FeedAdHolder implements AdSpot.Listener {
    protected String adSlot;
    protected AdSpot adManager;
    protected ViewGroup container;
    protected boolean adShown;

    public FeedAdHolder(ViewGroup container, String slot) {
        this.container = container;
        this.adSlot = slot;
    }

    /**
     * adManager is null before load(), or when getInstance returned null; then there is no
     * listener to remove.
     */
    public void destroy() {
        if (adManager != null) {
            adManager.removeListener(this);
        }
    }

    public void load() {
        adManager = AdSpot.getInstance(container.getContext(), "feed", adSlot);
        if (adManager != null) {
            adManager.addListener(this);
            showAd(adManager.pollAd(true));
        }
    }

    public void reset() {
        Log.d("FeedAdHolder", "reset: ");
        // The old ad view is cleared and adShown reset, so a new ad from the pool or a later
        // onResult can fill the container. Without an AdSpot the container is only cleared.
        container.removeAllViews();
        adShown = false;
        if (adManager != null) {
            showAd(adManager.pollAd(true));
        }
    }

    @Override
    public void onResult(String adSpot, String adSlot, boolean isLoaded) {
        // Only the first ad shown is kept; later load results are ignored until reset.
        if (!adShown) {
            showAd(adManager.pollAd(false));
        }
    }

    protected void showAd(IAdInfo ad) {
        if (ad != null) {
            adShown = true;
            Log.d("FeedAdHolder", ad.getClass() + "");
            // Ads with their own layout are added and shown in place; the others are rendered by
            // FeedAdView.
            if (ad.getAdLayout() != null) {
                container.addView(ad.getAdLayout());
                ad.show(container);
            } else {
                new FeedAdView(container).bind(ad);
            }
        }
    }
}
