/*
 * Keeps one ad spot per placement and scene and rotates through that spot's ad sources to hand out
 * loaded ads. Constructing a spot reads its source list and, through initSdk, creates one IAdSdk
 * and one queue per source in static maps, so spots naming the same source share them. SDK
 * callbacks reach the spot that created the SDK; they queue or remove ads and then notify that
 * spot's listeners. pollAd takes ads from the queues round-robin and asks a source's SDK for more
 * when its queue empties. clearAll drops every spot, SDK and queue.
 */
package net.caltano.ads.conf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util.SystemUtils;

import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.IAdListener;
import com.dorvalio.sdk.IAdSdk;
import com.dorvalio.sdk.api.ApiAdInfo;
import com.dorvalio.sdk.api.ApiAdSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.caltano.conf.AppConfig;

public class AdSpot implements IAdListener {

    /**
     * Index in sources where the next poll starts; it persists across calls, so successive polls
     * begin at different sources.
     */
    private int pollIndex = 0;
    /**
     * These three maps are static and shared by every spot. spots is keyed by placement and scene
     * joined with a dot; sdks and queues are keyed by source name.
     */
    private static HashMap<String, AdSpot> spots = new HashMap<>();
    private static HashMap<String, IAdSdk> sdks = new HashMap<>();
    private static HashMap<String, Queue<IAdInfo>> queues = new HashMap<>();

    private final String scene;
    private final String placement;

    private List<Listener> listeners = new ArrayList<>();
    private final String[] sources;
    private final int sourceCount;
    /**
     * initSdks runs in the constructor and again from each pollAd; this flag makes the later calls
     * do nothing.
     */
    private boolean initialized = false;
    private Context context;

    private AdSpot(Context context, String placement, String scene) {
        Log.d("AdSpot", "AdSpot: " + placement + scene);
        // Keeps the application context rather than the caller's, since the instance lives on in a
        // static map.
        this.context = context.getApplicationContext();
        this.placement = placement;
        this.scene = scene;
        // The feed placement ignores configuration and uses one fixed source.
        if ("feed".equals(this.placement)) {
            this.sources = new String[]{
                    "toutiao_ex",
            };
        } else {
            this.sources = AdsConfig.getInstance(context).getAdIds(placement, scene);
        }
        // Fixes the rotation length; an empty source list makes pollAd return null at once.
        this.sourceCount = sources.length;
        initSdks();
    }

    public static AdSpot getInstance(Context context, String placement, String scene) {
        String id = placement + "." + scene;
        AdSpot adSpot = spots.get(id);
        if (adSpot == null) {
            try {
                adSpot = new AdSpot(context, placement, scene);
                spots.put(id, adSpot);
            } catch (Exception e) {
                Log.d("AdSpot", e.getMessage(), e);
            }
        }
        return adSpot;
    }

    public static void clearAll() {
        // Replaces the maps instead of clearing them. A spot obtained before this call already has
        // initialized set, so it never recreates its SDKs, finds no queues, and its polls return
        // null.
        spots = new HashMap<>();
        sdks = new HashMap<>();
        queues = new HashMap<>();
    }

    private void initSdks() {
        if (!initialized) {
            initialized = true;
            for (int i = 0; i < sourceCount; i++) {
                initSdk(sources[i], scene);
            }
        }
    }

    @Override
    public void onAdError(String error) {
        Log.e("AdSpot", scene + "->" + error);
        notifyListeners(false);
    }

    @Override
    public void onAdLoaded(IAdInfo adInfo) {
        if (adInfo != null) {
            Queue<IAdInfo> queue = null;
            // API ads are queued under getBrand and others under getSdkBrand; that key must match
            // a source name registered in initSdk, or queue is null here.
            if (adInfo instanceof ApiAdInfo) {
                queue = queues.get(((ApiAdInfo) adInfo).getBrand());
            } else {
                queue = queues.get(adInfo.getSdkBrand());
            }
            Log.d("AdSpot", "onAdLoaded->" + adInfo.getSdkBrand());
            queue.add(adInfo);
        }
        // Listeners hear success only when an ad was queued.
        notifyListeners(adInfo != null);
    }

    @Override
    public void onAdStatusChanged(IAdInfo adInfo) {
        queues.get(adInfo.getSdkBrand()).remove(adInfo);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(boolean success) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResult(placement, scene, success);
        }
    }

    private void initSdk(String source, String scene) {
        Log.d("AdSpot", "initSdk: " + source + scene);
        // Only the first spot to use a source creates its queue and SDK, using that spot's scene
        // for aid and sid; later spots reuse them.
        if (!sdks.containsKey(source)) {
            AdsConfig config = AdsConfig.getInstance(context);
            String aid = config.getAdAid(source, scene);
            String sid = config.getAdSid(source, scene);
            // The queue is registered even when the SDK ends up null, so the source is still
            // polled and loadAd then reports an init error.
            queues.put(source, new LinkedList<IAdInfo>());
            IAdSdk sdk = createSdk(source, aid, sid);
            sdks.put(source, sdk);
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Maps a source name to an SDK class name. A source with a class name is loaded by reflection;
     * any other gets an ApiAdSdk constructed with the source name.
     */
    private IAdSdk createSdk(String sdkName, String aid, String sid) {
        IAdSdk sdk = null;
        String className = null;
        switch (sdkName) {
            case "gdt":
                className = "";
                break;
            case "gdt_ex":
                className = "";
                break;
            case "baidu":
                className = "";
                break;
            case "toutiao":
                className = "";
                break;
            case "toutiao_ex":
                className = "";
                break;
            case "gdt_reward":
                className = "";
                break;
            case "baidu_reward":
                className = "";
                break;
            case "toutiao_reward":
                className = "";
                break;
            case "sogou":
                className = "";
                break;
            case "360":
                className = "";
                break;
            case "jd":
                className = "";
                break;
        }
        if (!TextUtils.isEmpty(className)) {
            sdk = createSdkInstance(sdkName, className, aid, sid);
        } else {
            // Unknown sources, and those with no SDK class, are served through the API SDK
            ApiAdSdk apiAdSdk = new ApiAdSdk(sdkName);
            apiAdSdk.init(context, "default", aid, sid);
            apiAdSdk.setNativeAdListener(this);
            sdk = apiAdSdk;
        }
        return sdk;
    }

    private IAdSdk createSdkInstance(String source, String className, String aid, String sid) {
        AdsConfig config = AdsConfig.getInstance(context);
        IAdSdk adSdk = null;
        try {
            // Needs a public no-argument constructor. Any exception is logged and returns null, or
            // returns a partly set-up SDK if a later setup call throws.
            adSdk = (IAdSdk) Class.forName(className).newInstance();
            adSdk.setAppInfo(context.getPackageName(), AppConfig.gameName);
            // Width is the screen width in dp minus 30, and height keeps a 5:4 ratio; a 360 dp
            // screen gives width 330 and height 264.
            int width = SystemUtils.getScreenSizeDp(context)[0] - 30;
            adSdk.setWidth(width);
            double v = width / 1.25;
            adSdk.setHeight((int) v);
            Log.d("AdSpot", "newAdSdkInstance: width =" + width + ", " + v);
            adSdk.init(context, config.getAdAlert(source), aid, sid);
            adSdk.setNativeAdListener(this);
        } catch (Exception e) {
            Log.e("AdSpot", e.getMessage(), e);
        }
        return adSdk;
    }

    public IAdInfo nextAd() {
        return pollAd(true);
    }

    /**
     * Tries each source at most once, starting at pollIndex, and returns the first polled ad that
     * has not timed out; timed-out ads taken from a queue are dropped.
     */
    public IAdInfo pollAd(boolean loadIfEmpty) {
        initSdks();
        IAdInfo adInfo = null;
        for (int i = 0; i < sourceCount; i++) {
            String source = sources[pollIndex];
            Queue<IAdInfo> queue = queues.get(source);
            // Advances and wraps before the queue is examined, so the next call starts after this
            // source even when this one returns an ad. With sources {a, b, c} and pollIndex 2, the
            // order is c, a, b.
            pollIndex++;
            if (pollIndex >= sourceCount) {
                pollIndex = 0;
            }
            if (queue != null) {
                Log.d("AdSpot", "poll:" + source + "->" + queue);
                adInfo = queue.poll();
                Log.d("AdSpot", "poll:" + queue);
                if (queue.isEmpty() && loadIfEmpty) {
                    loadAd(source);
                }
                if (adInfo != null && !adInfo.timeout()) {
                    return adInfo;
                }
            }
        }
        return null;
    }

    private void loadAd(String source) {
        IAdSdk adSdk = sdks.get(source);
        if (adSdk != null) {
            try {
                // Exceptions from the SDK are only logged, and no listener is notified.
                adSdk.loadAd(10);
            } catch (Exception e) {
                Log.e("AdSpot", e.getMessage(), e);
            }
        } else {
            onAdError("init error: " + source);
        }
    }

    /**
     * Receives placement and scene so one listener can serve several spots.
     */
    public interface Listener {
        void onResult(String placement, String scene, boolean has);
    }
}
