/*
 * Gson-mapped holder for SDK settings: each field is read from the JSON key named in its
 * @SerializedName, and the nested types group ad slot ids, game-list ad switches and account data.
 * Field initializers supply the defaults, and these stay in place when a key is absent, because
 * Gson builds these classes through their no-argument constructors. A key that is present with a
 * JSON null replaces an object default with null. Getter names do not always follow the keys, so
 * check the annotation when matching a getter to server data.
 */
package com.cmcm.cmgame.config;

import com.google.gson.annotations.SerializedName;

/**
 * 存储sdk相关配置
 */
public class SdkConfig {
    /**
     * Both ids default to the empty string and can also be set in code through setAppId and
     * setAppHost.
     */
    @SerializedName("appid")
    private String appId = "";

    @SerializedName("apphost")
    private String appHost = "";

    @SerializedName("defaultGameList")
    private boolean defaultGameList = true;

    @SerializedName("quitGameConfirmFlag")
    private boolean quitConfirmFlag = true;

    /**
     * Nested objects default to fresh empty instances, so their getters return non-null unless the
     * JSON sets the key to null or a setter passes null.
     */
    @SerializedName("account_info")
    private AccountInfo accountInfo = new AccountInfo();

    @SerializedName("tt_info")
    private TtConfig ttInfo = new TtConfig();

    @SerializedName("gdt_info")
    private GdtConfig gdtInfo = new GdtConfig();

    @SerializedName("game_list_ad")
    private GameListAdConfig gameListAd = new GameListAdConfig();

    /**
     * Among the switches, mute, screenOn, showVip and enabled default to false; every other
     * boolean defaults to true.
     */
    @SerializedName("mute")
    private boolean mute = false;

    @SerializedName("screenOn")
    private boolean screenOn = false;

    /**
     * Exposed as isQuitConfirmRecommend; the annotation, not the field name, decides which JSON
     * key is read, so keep the key exactly as written.
     */
    @SerializedName("quitGameConfirmRecommand")
    private boolean quitConfirmRecommend = true;

    /**
     * Plain or HTML text; the quit dialog shows it only when it is non-empty and at most 60
     * characters long.
     */
    @SerializedName("quitGameConfirmTip")
    private String quitConfirmTip = "";

    @SerializedName("rewarded")
    private boolean rewarded = true;

    @SerializedName("showVip")
    private boolean showVip = false;

    /**
     * The three ad positions default to -1 when their key is absent, and getRewardAdPosition,
     * getBannerAdPosition and getExitAdPosition return them unchanged.
     */
    @SerializedName("rv_ad_p")
    private int rewardVideoPosition = -1;

    @SerializedName("bn_ad_p")
    private int bannerPosition = -1;

    @SerializedName("exi_ad_p")
    private int exitPosition = -1;

    @SerializedName("showBaoQuLogo")
    private boolean showBaoQuLogo = true;

    @SerializedName("showGameMenu")
    private boolean showGameMenu = true;

    @SerializedName("h5_pay")
    private boolean h5Pay = true;

    @SerializedName("show_login")
    private boolean showLogin = true;

    public String getAppHost() {
        return appHost;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public int getBannerAdPosition() {
        return bannerPosition;
    }

    public int getExitAdPosition() {
        return exitPosition;
    }

    public GameListAdConfig getGameListAd() {
        return gameListAd;
    }

    public GdtConfig getGdtInfo() {
        return gdtInfo;
    }

    public String getQuitConfirmTip() {
        return quitConfirmTip;
    }

    public int getRewardAdPosition() {
        return rewardVideoPosition;
    }

    public TtConfig getTtInfo() {
        return ttInfo;
    }

    public boolean isDefaultGameList() {
        return defaultGameList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isH5Pay() {
        return h5Pay;
    }

    public boolean isQuitConfirmFlag() {
        return quitConfirmFlag;
    }

    public boolean isQuitConfirmRecommend() {
        return quitConfirmRecommend;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isShowBaoQuLogo() {
        return showBaoQuLogo;
    }

    public boolean isShowGameMenu() {
        return showGameMenu;
    }

    public boolean isShowLogin() {
        return showLogin;
    }

    public boolean isShowVip() {
        return showVip;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setTtInfo(TtConfig ttInfo) {
        this.ttInfo = ttInfo;
    }

    private boolean enabled;

    /**
     * Switches for ads inside the hot, new and more game lists, read through isHotShow, isNewShow
     * and isMoreShow; each defaults to true.
     */
    public static final class GameListAdConfig {
        @SerializedName("hot_game_list_ad_show")
        private boolean hotShowEnabled = true;

        @SerializedName("new_game_list_ad_show")
        private boolean newShowEnabled = true;

        @SerializedName("more_game_list_ad_show")
        private boolean moreShowEnabled = true;

        /**
         * Integer read from more_game_list_ad_internal through getMoreInternal; it is 3 when the
         * key is absent.
         */
        @SerializedName("more_game_list_ad_internal")
        private int moreInternal = 3;

        public boolean isHotShow() {
            return hotShowEnabled;
        }

        public int getMoreInternal() {
            return moreInternal;
        }

        public boolean isMoreShow() {
            return moreShowEnabled;
        }

        public boolean isNewShow() {
            return newShowEnabled;
        }
    }

    /**
     * Ad slot ids under the tt_info key. The string ids default to the empty string, so a missing
     * key shows up as empty rather than null.
     */
    public static final class TtConfig {
        @SerializedName("reward_video_id")
        private String rewardVideoId = "";

        @SerializedName("banner_id")
        private String bannerId = "";

        @SerializedName("inter_id")
        private String interId = "";

        @SerializedName("inter_end_id")
        private String interEndId = "";

        @SerializedName("full_video_id")
        private String fullVideoId = "";

        @SerializedName("native_banner_id")
        private String nativeBannerId = "";

        @SerializedName("loading_native_id")
        private String loadingNativeId = "";

        @SerializedName("express_banner_id")
        private String expressBannerId = "";

        @SerializedName("express_interaction_id")
        private String expressInteractionId = "";

        @SerializedName("gamelist_express_interaction_id")
        private String gamelistExpressInteractionId = "";

        @SerializedName("gamelist_feed_id")
        private String gamelistFeedId = "";

        @SerializedName("gamelist_express_feed_id")
        private String gamelistExpressFeedId = "";

        @SerializedName("gameload_exadid")
        private String gameloadExadId = "";

        /**
         * The ExpressSlotConfig fields have no initializer, so they stay null when their key is
         * absent, and their getters then return null.
         */
        @SerializedName("game_list_express_feed_config")
        private ExpressSlotConfig gameListExpressFeedConfig;

        /**
         * Of the two game-end ids, only the express one has a setter; both default to the empty
         * string.
         */
        @SerializedName("game_end_feed_ad_id")
        private String gameEndFeedAdId = "";

        @SerializedName("game_end_express_feed_ad_id")
        private String gameEndExpressFeedAdId = "";

        @SerializedName("game_quit_express_feed_config")
        private ExpressSlotConfig gameQuitExpressFeedConfig;

        @SerializedName("express_banner_config")
        private ExpressSlotConfig expressBannerConfig;

        @SerializedName("express_interaction_config")
        private ExpressSlotConfig expressInteractionConfig;

        public String getExpressInteractionId() {
            return expressInteractionId;
        }

        public String getFullVideoId() {
            return fullVideoId;
        }

        public ExpressSlotConfig getGameListExpressFeedConfig() {
            return gameListExpressFeedConfig;
        }

        public ExpressSlotConfig getExpressInteractionConfig() {
            return expressInteractionConfig;
        }

        public String getGamelistExpressInteractionId() {
            return gamelistExpressInteractionId;
        }

        public String getGamelistExpressFeedId() {
            return gamelistExpressFeedId;
        }

        public String getGamelistFeedId() {
            return gamelistFeedId;
        }

        public String getGameloadExadId() {
            return gameloadExadId;
        }

        public ExpressSlotConfig getGameQuitExpressFeedConfig() {
            return gameQuitExpressFeedConfig;
        }

        public ExpressSlotConfig getExpressBannerConfig() {
            return expressBannerConfig;
        }

        public String getExpressBannerId() {
            return expressBannerId;
        }

        public String getInterId() {
            return interId;
        }

        public String getLoadingNativeId() {
            return loadingNativeId;
        }

        public String getNativeBannerId() {
            return nativeBannerId;
        }

        public String getRewardVideoId() {
            return rewardVideoId;
        }

        public void setExpressInteractionId(String expressInteractionId) {
            this.expressInteractionId = expressInteractionId;
        }

        public void setFullVideoId(String fullVideoId) {
            this.fullVideoId = fullVideoId;
        }

        public void setGamelistExpressInteractionId(String gamelistExpressInteractionId) {
            this.gamelistExpressInteractionId = gamelistExpressInteractionId;
        }

        public void setRewardVideoId(String rewardVideoId) {
            this.rewardVideoId = rewardVideoId;
        }

        public void setGamelistExpressFeedId(String gamelistExpressFeedId) {
            this.gamelistExpressFeedId = gamelistExpressFeedId;
        }

        public void setGameloadExadId(String gameloadExadId) {
            this.gameloadExadId = gameloadExadId;
        }

        public String getGameEndExpressFeedAdId() {
            return gameEndExpressFeedAdId;
        }

        public String getGameEndFeedAdId() {
            return gameEndFeedAdId;
        }

        public void setGameEndExpressFeedAdId(String gameEndExpressFeedAdId) {
            this.gameEndExpressFeedAdId = gameEndExpressFeedAdId;
        }
    }

    /**
     * Ad ids under the gdt_info key; each defaults to the empty string.
     */
    public static final class GdtConfig {
        @SerializedName("app_id")
        private String appId = "";

        @SerializedName("reward_video_id")
        private String rewardVideoId = "";

        @SerializedName("banner_id")
        private String bannerId = "";

        @SerializedName("inter_id")
        private String interId = "";

        public String getBannerId() {
            return bannerId;
        }

        public String getInterId() {
            return interId;
        }

        public String getRewardVideoId() {
            return rewardVideoId;
        }
    }


    /**
     * Account data under account_info; uid defaults to 0 and both tokens default to the empty
     * string.
     */
    public static final class AccountInfo {
        @SerializedName("uid")
        private long uid = 0;

        @SerializedName("token")
        private String token = "";

        @SerializedName("gameToken")
        private String gameToken = "";
    }

    public static final class ExpressSlotConfig {
        public int getSlotWidth() {
            throw null;
        }

        public int getSlotHeight() {
            throw null;
        }
    }
}
