/*
 * Holds compile-time settings as static constants: display names, ad app and slot ids, and the
 * server URLs. Only SERVER is read at run time, from a system property when the class loads, and
 * every URL below is built from it at that moment.
 */
package net.caltano.conf;

/**
 * The build's fixed settings: the game's names, its variant, the ad ids it starts with (the
 * server may replace the ad ids through AdsConfig) and the server's URLs.
 */
public class AppConfig {
    /**
     * gameName and variant hold the same value but are separate constants, so either can change
     * alone.
     */
    public static final String gameName = "qjpig";
    public static final String variant = "qjpig";
    public static final String luckName = "福气值";
    public static final String currencyName = "金币";
    /**
     * A compile-time constant, so every check on it is fixed in the build.
     */
    public static final boolean isAdEnabled = true;

    public static final String wxAppId = "wx_app";
    public static final String gdtAppId = "qq_app";
    public static final String gdtAppIdAlt = "qq_app";
    public static final String baiduAppId = "baidu_app";
    public static final String toutiaoAppId = "toutiao_app";
    public static final String toutiaoKey = "toutiao_key";
    public static final String toutiaoSlotId = "toutiao_reward_slot";
    /**
     * Comma-separated with no spaces, so splitting on "," gives the entries; for example,
     * rewardSlots gives "toutiao_reward" and "gdt_reward".
     */
    public static final String rewardSlots = "toutiao_reward,gdt_reward";
    public static final String extraSlots = "toutiao_feed";
    public static final String adSourceOrder = "toutiao,gdt";
    public static final String feedSlotId = "feed_slot";
    public static final String splashKey = "splash_key";
    public static final String splashSlotId = "splash_slot";
    public static final String interstitialAppId = "interstitial_app";
    public static final String interstitialSlotId = "interstitial_slot";
    public static final String nativeSlotId = "native_slot";
    public static final String rewardAppIdAlt = "reward_app";
    public static final String bannerKey = "banner_key";
    public static final String bannerAppId = "banner_app";
    public static final String bannerSlotId = "banner_slot";
    public static final String drawAppId = "draw_app";
    public static final String drawSlotId = "draw_slot";
    public static final String drawSlotAlt = "draw_slot_alt";

    /**
     * The server's address comes from one setting: the system property "pig.server", by default
     * this machine.
     */
    public static final String SERVER = System.getProperty("pig.server", "http://127.0.0.1:8080");
    public static final String ALIPAY_AUTH_URL = SERVER + "/user/alipay_auth/";
    public static final String DEEPLINK_API_URL = SERVER + "/app/deeplink/";
    /**
     * The %s is filled in with String.format, and the same goes for URL_FORMAT.
     */
    public static final String STAT_SCRIPT_URL = SERVER + "/static/stat.js?app=%s";
    public static final String URL_FORMAT = SERVER + "/ads/%s/";
    public static final String UPDATE_URL = SERVER + "/app/update/";
    public static final String GAMES_URL = SERVER + "/games/";

    /**
     * Index 0 is null, so a level number can index the array directly. Levels 1 to 20 have names,
     * and any higher level is out of range.
     */
    private static final String[] NAMES = {null, "小猪仔", "粉粉猪", "花花猪", "胖胖猪", "书生猪", "厨师猪",
            "渔夫猪", "农夫猪", "画家猪", "歌手猪", "医生猪", "警察猪", "老师猪", "博士猪", "将军猪", "船长猪",
            "宇航猪", "国王猪", "神仙猪", "财神猪"};

    /**
     * The level names, indexed by level; index 0 is no level.
     */
    public static String[] getNames() {
        // The shared array itself is returned, so a caller that writes into it changes the names
        // for everyone.
        return NAMES;
    }
}
