/*
 * Carries a points task configured from JSON through the @JsonProperty setters and implements
 * IAdPoints. A click records the ad id in a small static set shared by all tasks and makes this
 * task AdsConfig's current points object.
 */
package net.caltano.ads.conf;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.dorvalio.sdk.IAdPoints;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.caltano.json.JsonProperty;

public class PointsTask implements IAdPoints {
    private String id;
    private String type;
    private float points;
    private int interval = 60000;
    private String adId;
    private int delay = 1000;
    private boolean showing = false;
    /**
     * Static, so clicks from every task share one set, bounded by maxClicked.
     */
    private static Set<String> clickedAds = new HashSet<>();
    private Set<String> brands = new HashSet<>();
    private int maxClicked = 3;

    @Keep
    public PointsTask() {
    }

    public void recordClick(Context context, String id) {
        // The set is emptied once it holds maxClicked ids, before the new id is added. With the
        // default of 3, a fourth distinct id starts the set over with just that id, and a repeated
        // id does not grow it.
        if (clickedAds.size() >= maxClicked) {
            clickedAds.clear();
            Log.d("PointsTask", "mCpcClickedAds.clear()");
        }
        clickedAds.add(id);
        AdsConfig.getInstance(context).setPoints(this);
    }

    @Override
    public int getDelay() {
        return delay;
    }

    @Override
    public void onClick(Context context) {
        recordClick(context, adId);
    }

    @JsonProperty("brand")
    public void setBrand(String brand) {
        // Splits on commas and adds to any brands already set; duplicates collapse in the set, and
        // a null brand throws.
        String[] split = brand.split(",");
        Collections.addAll(brands, split);
    }

    @JsonProperty("delay")
    public void setDelay(int delay) {
        this.delay = delay;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("interval")
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public void setIsShowing(boolean showing) {
        this.showing = showing;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }
}
