/*
 * Decides when interstitial ads may show and reads typed ad settings from a cached, channel-aware
 * remote config. checkPlayLimit keeps per-game and all-game play counters in SharedPrefs.
 * showInteractionAd forwards requests to the listener held in GlobalState. getAdConfig loads the
 * config once into AdConfigCache for fetchAdConfig, AdConfigTask and findAdConfigValue.
 * getAdConfigValue converts the looked-up value to the requested type and returns the caller's
 * default on a miss or a parse error.
 */
package com.cmcm.cmgame.helper;

import android.text.TextUtils;

import com.cmcm.cmgame.InteractionListener;
import com.cmcm.cmgame.ad.AdConfigCache;
import com.cmcm.cmgame.config.AdConfigLoader;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AdConfigHelper {
    /**
     * Receives the config from fetchAdConfig, either on the calling thread or from an
     * AdConfigTask.
     */
    public interface AdConfigCallback {
        void onConfigLoaded(CmGameAdConfig config);
    }

    /**
     * Returns true when an ad should show. Each game first gets firstTimeNum plays that return
     * false, then one true. After that a same-day count shared by all games decides. Example with
     * 2 and 3 on a fresh install: calls one and two return false and call three returns true. Call
     * four finds no stored play time and returns false. Later same-day calls then give false,
     * false, false, true.
     */
    public static boolean checkPlayLimit(String gameId, int firstTimeNum, int continuousTimeNum) {
        int num = getFirstPlayNum(gameId);
        if (num < firstTimeNum) {
            SharedPrefs.putInt("key_first_play_num_" + gameId, ++num);
        } else {
            // The flag makes the true on reaching firstTimeNum happen only once per game id.
            if (!SharedPrefs.getBoolean("key_first_play_first_" + gameId, false)) {
                SharedPrefs.putBoolean("key_first_play_first_" + gameId, true);
                return true;
            } else {
                if (isPlayedToday()) {
                    int todayPlayGameNum = getTodayPlayCount();
                    // The incremented count is saved before the old value is compared; once the
                    // old value reaches continuousTimeNum the count is reset to 0.
                    SharedPrefs.putInt("key_today_play_game_num_", todayPlayGameNum + 1);
                    if (todayPlayGameNum < continuousTimeNum) {
                        return false;
                    } else {
                        SharedPrefs.putInt("key_today_play_game_num_", 0);
                        return true;
                    }
                } else {
                    // A new day, or no earlier timestamp, restarts the shared count at 0 without
                    // showing an ad.
                    SharedPrefs.putInt("key_today_play_game_num_", 0);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the stored play time with now before comparing, so every call moves the mark even
     * when it returns false.
     */
    private static boolean isPlayedToday() {
        long lastPlayGameTime = SharedPrefs.getLong("key_last_play_game_", 0L);
        SharedPrefs.putLong("key_last_play_game_", System.currentTimeMillis());
        if (lastPlayGameTime != 0) {
            if (isSameDay(lastPlayGameTime)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static int getTodayPlayCount() {
        return SharedPrefs.getInt("key_today_play_game_num_", 0);
    }

    /**
     * The empty caller name makes showInteractionAd substitute its fixed default name.
     */
    public static void showDefaultInteractionAd(String referralGame, int interStyle, int interAdType) {
        showInteractionAd(referralGame, interStyle, interAdType, "");
    }

    /**
     * Compares year, month and day of month in the default time zone, so 23:59 and 00:01 count as
     * different days.
     */
    public static boolean isSameDay(long timeStamp) {
        Date date = new Date(timeStamp);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(new Date());
        Calendar newCal = Calendar.getInstance();
        newCal.setTime(date);
        return todayCal.get(Calendar.YEAR) == newCal.get(Calendar.YEAR)
                && todayCal.get(Calendar.MONTH) == newCal.get(Calendar.MONTH)
                && todayCal.get(Calendar.DAY_OF_MONTH) == newCal.get(Calendar.DAY_OF_MONTH);
    }

    private static int getFirstPlayNum(String gameId) {
        return SharedPrefs.getInt("key_first_play_num_" + gameId, 0);
    }

    /**
     * 展示插屏广告
     */
    public static void showInteractionAd(String gameId, int interStyle, int interAdType, String callerName) {
        // callerName must be non-null because isEmpty is called on it; a null gameId is sent as
        // "".
        if (gameId == null) {
            gameId = "";
        }

        if (callerName.isEmpty()) {
            callerName = "穿山甲";
        }

        // With no listener registered in GlobalState the request is dropped.
        InteractionListener listener = GlobalState.getInteractionListener();
        if (listener != null) {
            listener.showInteraction(gameId, interStyle, interAdType, callerName);
        }
    }

    /**
     * A cached config is delivered synchronously; otherwise both loading and the callback happen
     * inside the task run by TaskScheduler.
     */
    public static void fetchAdConfig(AdConfigCallback callback) {
        if (AdConfigCache.getConfig() != null) {
            callback.onConfigLoaded(AdConfigCache.getConfig());
        } else {
            TaskScheduler.execute(new AdConfigTask(callback));
        }
    }

    /**
     * On a cache miss the loader result is stored first and then read back, so callers get
     * whatever AdConfigCache holds.
     */
    public static CmGameAdConfig getAdConfig() {
        if (AdConfigCache.getConfig() != null) {
            return AdConfigCache.getConfig();
        }

        CmGameAdConfig config = AdConfigLoader.loadAdConfig();
        AdConfigCache.setConfig(config);
        return AdConfigCache.getConfig();
    }

    /**
     * Lookup order is: the current channel's interactionADConfig entry for gameId, then its
     * "default" entry, then the same two in "common", then defaultValue. Because containsKey is
     * tested, a key present with a null value stops the search and returns null.
     */
    private static Object findAdConfigValue(String gameId, String key, Object defaultValue) {
        CmGameAdConfig adConfig = getAdConfig();
        if (adConfig == null || adConfig.getAdConfig() == null) {
            return defaultValue;
        }

        // Find specific channel adconfig
        String channel = GlobalState.getChannel();
        Map<String, Map<String, Map<String, Object>>> channelConfig = (Map<String, Map<String, Map<String, Object>>>)
                adConfig.getAdConfig().get(channel);
        if (channelConfig != null) {
            Map<String, Map<String, Object>> specific = channelConfig.get("interactionADConfig");
            if (specific != null) {
                Map<String, Object> entry = specific.get(gameId);
                if (entry != null && entry.containsKey(key)) {
                    return entry.get(key);
                }

                entry = specific.get("default");
                if (entry != null && entry.containsKey(key)) {
                    return entry.get(key);
                }
            }
        }

        // Find common adconfig
        Map<String, Map<String, Map<String, Object>>> commonConfig = (Map<String, Map<String, Map<String, Object>>>)
                adConfig.getAdConfig().get("common");
        if (commonConfig != null) {
            Map<String, Map<String, Object>> common = commonConfig.get("interactionADConfig");
            if (common != null) {
                Map<String, Object> entry = common.get(gameId);
                if (entry != null && entry.containsKey(key)) {
                    return entry.get(key);
                }

                entry = common.get("default");
                if (entry != null && entry.containsKey(key)) {
                    return entry.get(key);
                }
            }
        }

        return defaultValue;
    }

    /**
     * The value is turned into a string and re-parsed, so empty text also yields defaultValue.
     * Example: stored 3.0 becomes 3 for Integer via Double. For Long the same text throws, the
     * exception is caught and defaultValue comes back. Boolean gives true only for "true" in any
     * case, and char keeps the first character. Unlisted types fall through to defaultValue.
     */
    public static <T> T getAdConfigValue(String gameId, String key, T defaultValue, Class<T> type) {
        Object result = findAdConfigValue(gameId, key, defaultValue);
        String value = result == null ? "" : result.toString();
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        try {
            if (type.equals(Integer.class) || type.equals(int.class)) {
                return (T) Integer.valueOf(Double.valueOf(value).intValue());

            } else if (type.equals(Long.class) || type.equals(long.class)) {
                return (T) Long.valueOf(value);

            } else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
                return (T) Boolean.valueOf(value);

            } else if (type.equals(Short.class) || type.equals(short.class)) {
                return (T) Short.valueOf(value);

            } else if (type.equals(Float.class) || type.equals(float.class)) {
                return (T) Float.valueOf(value);

            } else if (type.equals(Double.class) || type.equals(double.class)) {
                return (T) Double.valueOf(value);

            } else if (type.equals(Byte.class) || type.equals(byte.class)) {
                return (T) Byte.valueOf(value);

            } else if (type.equals(Character.class) || type.equals(char.class)) {
                return (T) Character.valueOf(value.charAt(0));

            } else if (type.equals(String.class)) {
                return (T) value;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }
}
