/*
 * Holds ad configuration as a lazy singleton on top of BaseCookieModel's key-value storage. The
 * constructor seeds default values, some chosen by StatUtils.channel, and restores the
 * install-tracking reset time. Id lookups build a key from type, optional placement and suffix,
 * fall back to the key without the placement, and rotate values containing "|" by launch count. It
 * also tracks package and intent pairs from ad installs in a persisted string set that is cleared
 * on a new day, builds a device-information map, and holds the current IAdPoints.
 */
package net.caltano.ads.conf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.stat.LocationHelper;
import app.stat.StatReporter;
import app.stat.StatUtils;
import app.util.DateUtils;
import app.util.IntentUtils;
import app.util.SystemUtils;

import com.dorvalio.sdk.IAdPoints;
import com.dorvalio.sdk.IAdSdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.caltano.conf.AppConfig;
import net.caltano.conf.BaseCookieModel;

public class AdsConfig extends BaseCookieModel {
    /**
     * Package from the most recent addInstallAdPkg in this process; it is not persisted and is set
     * back to null by resetInstallAdPkgs.
     */
    private String lastInstallPkg;
    /**
     * In-memory cache of the persisted install set, mapping package name to intent URI; it stays
     * null until getInstallAdPkgs or resetInstallAdPkgs builds it.
     */
    private Map<String, String> installIntents;
    private static AdsConfig instance;
    /**
     * Time of the last install-tracking reset; it starts at construction time unless a stored
     * value replaces it.
     */
    private Date resetTime = new Date();
    /**
     * Built on the first getDeviceInfo call; afterwards only the location and network entries are
     * refreshed.
     */
    private Map<String, String> extras;
    private IAdPoints points;

    private AdsConfig(Context context) {
        super(context, "");
        // One channel gets a fixed pair of reward sources; other channels take the reward slots
        // from AppConfig.
        if ("vivo".equals(StatUtils.channel)) {
            initValue("ad_reward", "toutiao_reward,toutiao_reward");
        } else {
            initValue("ad_reward", AppConfig.rewardSlots);
        }
        initValue("baidu_reward.sid", AppConfig.toutiaoKey);
        initValue("baidu_reward.aid", AppConfig.feedSlotId);
        initValue("", AppConfig.gdtAppIdAlt);
        initValue("", AppConfig.baiduAppId);
        initValue("toutiao_reward.sid", AppConfig.toutiaoAppId);
        initValue("toutiao_reward.aid", AppConfig.toutiaoSlotId);
        initValue("ad_feed", AppConfig.extraSlots);
        initValue("baidu.sid", AppConfig.splashKey);
        initValue("baidu.aid", AppConfig.interstitialSlotId);
        initValue("", AppConfig.interstitialAppId);
        initValue("", AppConfig.nativeSlotId);
        initValue("", AppConfig.rewardAppIdAlt);
        initValue("", AppConfig.splashSlotId);
        initValue("ad_splash", AppConfig.adSourceOrder);
        initValue("ad_splash_default", "toutiao");
        initValue("baidu_splash.sid", AppConfig.bannerKey);
        initValue("baidu_splash.aid", AppConfig.drawSlotId);
        initValue("", AppConfig.drawAppId);
        initValue("", AppConfig.drawSlotAlt);
        initValue("toutiao_splash.sid", AppConfig.bannerAppId);
        initValue("toutiao_splash.aid", AppConfig.bannerSlotId);
        // The alert mode defaults to "never"; the two channel checks below can replace it with
        // "default" or "always".
        String alert = "never";
        if ("vivo".equals(StatUtils.channel)) {
            alert = "default";
        }
        if ("".equals(StatUtils.channel)) {
            alert = "always";
        }
        initValue("ad_alert", alert);
        boolean enabled = "vivo".equals(StatUtils.channel);
        // Sets a static flag on IAdSdk from stored config; the default is true only for the same
        // channel as above.
        IAdSdk.sSkipEnabled = getBoolean("skip_enabled", enabled);
        // The default of -1 means no reset time is stored, in which case resetTime keeps the
        // construction time.
        long resetMillis = getLong("inst_pkg_reset_time", -1);
        if (resetMillis > 0) {
            resetTime.setTime(resetMillis);
        }
    }

    /**
     * Without synchronization, the first caller's context builds the instance and later contexts
     * are ignored.
     */
    public static AdsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdsConfig(context);
        }
        return instance;
    }

    public String getAdSid(String sdk, String placement) {
        return getIdWithDefault(sdk, placement, "");
    }

    public String getAdAid(String sdk, String placement) {
        return getIdWithDefault(sdk, placement, "");
    }

    /**
     * Reads a comma-separated source list, so a stored "a,b" yields {"a", "b"}; an unset key
     * yields an empty array.
     */
    public String[] getAdIds(String placement, String scene) {
        placement = "" + placement;
        String idWithDefault = getIdWithDefault(placement, scene, "");
        // Until the server has set the placement, it has no sources.
        return idWithDefault == null ? new String[0] : idWithDefault.split(",");
    }

    public String getAdAlert(String source) {
        return getIdWithDefault("ad_alert", source, "");
    }

    /**
     * Clears all install records when resetTime is not today; otherwise it builds the map from the
     * persisted set once per process.
     */
    public Map<String, String> getInstallAdPkgs() {
        if (!DateUtils.isSameDay(resetTime)) {
            resetInstallAdPkgs();
        } else if (installIntents == null) {
            installIntents = new HashMap<>();
            Set<String> set = (Set<String>) getValue("inst_pkg_set");
            if (set != null && !set.isEmpty()) {
                for (String intentStr : set) {
                    // Each entry has the form package#intentURI and is split at the first '#', so
                    // the URI may itself contain '#'. An entry with no '#', or with '#' first, is
                    // skipped.
                    int i = intentStr.indexOf('#');
                    Log.d("AdsContext", "intentStr=" + intentStr);
                    if (i > 0) {
                        String pkg = intentStr.substring(0, i);
                        String intentV = intentStr.substring(i + 1);
                        installIntents.put(pkg, intentV);
                        Log.d("AdsContext", "pkg=" + pkg);
                        Log.d("AdsContext", "intent=" + intentV);
                    }
                }
            }
        }
        // Never null here: each branch builds the map, or an earlier call already built it.
        return installIntents;
    }

    public String getLastInstallPkg() {
        return lastInstallPkg;
    }

    public int getLaunchCount() {
        return getInt("launch_count", 0);
    }

    /**
     * Ads stay off until the stored flag is set.
     */
    public boolean isAdEnabled() {
        return getBoolean("ad_enabled", false);
    }

    /**
     * Read-modify-write of the launch count, which drives the rotation in getIdWithDefault.
     */
    public void incLaunchCount() {
        int launchCount = getLaunchCount();
        setValue("launch_count", launchCount + 1);
    }

    /**
     * Clears both the in-memory and the persisted install records and stores the current time, so
     * getInstallAdPkgs treats today as a fresh day.
     */
    public void resetInstallAdPkgs() {
        Log.d("AdsContext", "removeInstallAdPkg");
        lastInstallPkg = null;
        installIntents = new HashMap<>();
        resetTime = new Date();
        remove("inst_pkg_set");
        setValue("inst_pkg_reset_time", resetTime.getTime());
    }

    @Override
    public void reset() {
        // After the stored values are reset, drops every cached AdSpot along with its SDKs and
        // queues, so later spots are rebuilt from the new configuration.
        super.reset();
        //清空所有广告
        AdSpot.clearAll();
    }

    public IAdPoints getPoints() {
        return points;
    }

    public Map<String, String> getDeviceInfo() {
        if (extras == null) {
            extras = new HashMap<>();
            extras.put("uid", StatUtils.getUid());
            extras.put("", Integer.toString(StatUtils.versionCode));
            extras.put("channel", StatUtils.channel);
            extras.put("android_id", StatUtils.getAndroidId(context));
            extras.put("did", StatUtils.getSimSerialNumber());
            extras.put("imei", StatUtils.getDeviceId());
            extras.put("imsi", StatUtils.imsi);
            extras.put("sim", StatUtils.getOperatorName());
            extras.put("", "" + StatUtils.getDensityDpi(context));
            extras.put("phone", StatUtils.phoneNumber);
            extras.put("language", StatUtils.getLocale());

            // The first call stores the current MAC and reports it under both keys. Later calls
            // report the stored MAC as "_mac" and the current one as "mac", so a change shows up
            // as two different values.
            String savedMac = (String) getValue("mac");
            if (TextUtils.isEmpty(savedMac)) {
                String mac = StatUtils.getMacAddress();
                setValue("mac", mac);
                extras.put("mac", mac);
                extras.put("_mac", mac);
            } else {
                extras.put("_mac", savedMac);
                extras.put("mac", StatUtils.getMacAddress());
            }
            extras.put("screen", StatUtils.getScreenSize(context));
            extras.put("", StatUtils.getUserAgent(context));
            extras.put("brand", Build.BRAND);
            extras.put("model", Build.MODEL);
            extras.put("board", Build.BOARD);
            extras.put("", Build.HARDWARE);
            extras.put("device", Build.DEVICE);
            extras.put("display", Build.DISPLAY);
            extras.put("", "" + Build.VERSION.SDK_INT);
            extras.put("", Build.VERSION.RELEASE);
            extras.put("", "" + SystemUtils.getAvailableMemory(context));
            extras.put("ram", "" + SystemUtils.getDataStorageSize());
        }
        extras.put("", LocationHelper.getLastLocation(context));
        extras.put("net", StatUtils.getNetworkType(context));
        return extras;
    }

    /**
     * Builds the key type + "_" + placement + suffix, adding a leading dot to the suffix when it
     * lacks one; ("src", "splash", "sid") gives "src_splash.sid". If that key is unset, it retries
     * type + suffix, "src.sid".
     */
    private String getIdWithDefault(String type, String placement, String suffix) {
        if (!TextUtils.isEmpty(placement)) {
            placement = "_" + placement;
        }
        if (!TextUtils.isEmpty(suffix)) {
            if (!suffix.startsWith(".")) {
                suffix = "." + suffix;
            }
        }
        String key = type + placement + suffix;
        String obj = (String) getValue(key);
        Log.d("AdsContext", "getIdWithDefaultKey: " + key + "=" + obj);
        if (obj == null) {
            key = type + suffix;
            obj = (String) getValue(key);
        }
        // A "|"-separated value picks one part by launch count; "a|b|c" with launch count 4 gives
        // index 1, "b".
        if (obj != null && obj.contains("|")) {
            String[] split = obj.split("\\|");
            obj = split[getLaunchCount() % split.length];
        }
        Log.d("AdsContext", "getIdWithDefaultKey: " + key + "=" + obj);
        return obj;
    }

    /**
     * Records an install intent once per intent URI; when IntentUtils finds no package, nothing is
     * stored.
     */
    public void addInstallAdPkg(Context context, Intent intent) {
        String intentStr = intent.toURI();
        // getInstallAdPkgs runs first so that installIntents exists before the put below.
        if (!getInstallAdPkgs().containsValue(intentStr)) {
            String pkg = IntentUtils.getPackageNameFromIntent(context, intent);
            Log.d("AdsContext", "addInstallAdPkg");
            if (pkg != null) {
                // Persists the pair in the package#intentURI form that getInstallAdPkgs parses
                // back.
                addToStringSet("inst_pkg_set", pkg + "#" + intentStr);
                lastInstallPkg = pkg;
                installIntents.put(lastInstallPkg, intentStr);
                Log.d("AdsContext", "addInstallAdPkg=" + lastInstallPkg);
                StatReporter.trackEvent("pkg_inst", pkg);
            }
        }
    }

    public void setPoints(IAdPoints points) {
        this.points = points;
    }
}
