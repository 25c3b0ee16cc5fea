/*
 * Holds process-wide SDK state in static fields: the application and context, user token, channel,
 * config, ad manager, host listeners and feature flags. Other classes read these through the
 * getters; AdConfigHelper, for example, uses the channel and the interaction listener. The login
 * and pay-game checks each combine a local flag with a remote ad-config switch. Member callbacks
 * sit in a list guarded by its own lock, and notifyMemberCallbacks drops those that report
 * themselves finished.
 */
package com.cmcm.cmgame.helper;

import android.app.Application;
import android.content.Context;

import com.cmcm.cmgame.AdManager;
import com.cmcm.cmgame.BannerListener;
import com.cmcm.cmgame.GameCallback;
import com.cmcm.cmgame.GameListener;
import com.cmcm.cmgame.InteractionListener;
import com.cmcm.cmgame.PayCallback;
import com.cmcm.cmgame.SdkListener;
import com.cmcm.cmgame.StatusListener;
import com.cmcm.cmgame.config.SdkConfig;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.membership.MemberCallback;
import com.cmcm.cmgame.membership.MembershipManager;
import com.cmcm.cmgame.request.AccountManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GlobalState {

    /**
     * Empty, not null, until a token is set.
     */
    private static String userToken = "";
    /**
     * The defaults, not null, until a config is set.
     */
    private static SdkConfig sdkConfig = new SdkConfig();
    private static GameListener gameListener;
    private static StatusListener statusListener;
    private static InteractionListener interactionListener;
    private static BannerListener bannerListener;
    private static SdkListener sdkListener;
    private static GameCallback gameCallback;

    private static boolean debug;
    private static String clientId;
    private static String channel;
    private static Application application;
    private static Context appContext;
    /**
     * Starts as a DefaultAdManager; setAdManager can replace it, including with null.
     */
    private static AdManager adManager = new DefaultAdManager();
    private static PayCallback payCallback;
    /**
     * Every access in this class synchronizes on the list itself; the list may hold the same
     * callback more than once.
     */
    private static final List<MemberCallback> memberCallbacks = new LinkedList<MemberCallback>();
    private static MembershipManager membershipManager;

    /**
     * Flag defaults: ads, payGame, interaction, member mode and debug mode start false, while game
     * list, fullscreen and login check start true.
     */
    private static boolean adsEnabled = false;
    private static boolean pageOpen = false;
    private static boolean adLoadingFlag = false;
    private static boolean customStateEnabled;
    private static boolean gameListEnabled = true;
    // 是否展示游戏广场付费页面
    private static boolean payGameEnabled = false;
    private static boolean interactionEnabled = false;
    private static boolean memberModeEnabled = false;
    private static boolean debugMode = false;

    private static boolean fullscreenEnabled = true;

    /// 是否进行登录态校验
    private static boolean loginCheckEnabled = true;

    /**
     * The application and appContext stay null until set; GameLauncher and PermissionHelper read
     * the context.
     */
    public static void setApplication(Application application) {
        GlobalState.application = application;
    }

    public static void setAppContext(Context appContext) {
        GlobalState.appContext = appContext;
    }

    public static void setUserToken(String token) {
        userToken = token;
    }

    /**
     * Replacing the default with null makes getSdkConfig return null.
     */
    public static void setSdkConfig(SdkConfig sdkConfig) {
        GlobalState.sdkConfig = sdkConfig;
    }

    public static void setClientId(String clientId) {
        GlobalState.clientId = clientId;
    }

    /**
     * AdConfigHelper uses this value to pick the channel section of the ad config.
     */
    public static void setChannel(String channel) {
        GlobalState.channel = channel;
    }

    public static void setAdManager(AdManager adManager) {
        GlobalState.adManager = adManager;
    }

    public static void setAdsEnabled(boolean adsEnabled) {
        GlobalState.adsEnabled = adsEnabled;
    }

    public static void setDebug(boolean debug) {
        GlobalState.debug = debug;
    }

    public static void setFullscreenEnabled(boolean fullscreenEnabled) {
        GlobalState.fullscreenEnabled = fullscreenEnabled;
    }

    public static void setGameListener(GameListener gameListener) {
        GlobalState.gameListener = gameListener;
    }

    public static void setStatusListener(StatusListener statusListener) {
        GlobalState.statusListener = statusListener;
    }

    /**
     * AdConfigHelper.showInteractionAd forwards to this listener; while it is null, interstitial
     * requests are dropped.
     */
    public static void setInteractionListener(InteractionListener interactionListener) {
        GlobalState.interactionListener = interactionListener;
    }

    public static void setBannerListener(BannerListener bannerListener) {
        GlobalState.bannerListener = bannerListener;
    }

    public static void setGameCallback(GameCallback gameCallback) {
        GlobalState.gameCallback = gameCallback;
    }

    public static void setCustomStateEnabled(boolean enabled) {
        customStateEnabled = enabled;
    }

    public static void setGameListEnabled(boolean enabled) {
        gameListEnabled = enabled;
    }

    public static void setLoginCheckEnabled(boolean enabled) {
        loginCheckEnabled = enabled;
    }

    public static void setPageOpen(boolean pageOpen) {
        GlobalState.pageOpen = pageOpen;
    }

    public static void setSdkListener(SdkListener listener) {
        sdkListener = listener;
    }

    public static void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    public static void setPayGameEnabled(boolean enabled) {
        payGameEnabled = enabled;
    }

    public static void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }

    public static void setMemberModeEnabled(boolean enabled) {
        memberModeEnabled = enabled;
    }

    /**
     * Null is ignored; adding the same callback twice gets it notified twice.
     */
    public static void addMemberCallback(MemberCallback callback) {
        synchronized (memberCallbacks) {
            if (callback != null) {
                memberCallbacks.add(callback);
            }
        }
    }

    /**
     * Removes one occurrence, the first match in the list.
     */
    public static void removeMemberCallback(MemberCallback callback) {
        if (callback != null) {
            synchronized (memberCallbacks) {
                memberCallbacks.remove(callback);
            }
        }
    }

    /**
     * Iterates over a copy, so finished callbacks can be removed from the live list mid-loop. The
     * lock is held while callbacks run. Java locks are reentrant, so a callback may add or remove
     * on the same thread, and anything it adds is first notified on the next call. A callback that
     * throws is logged and skipped and is not removed that round.
     */
    public static void notifyMemberCallbacks(boolean success, boolean isVip, int memberType, long endTime) {
        synchronized (memberCallbacks) {
            for (Iterator<MemberCallback> it = new LinkedList<MemberCallback>(memberCallbacks).iterator(); it.hasNext(); ) {
                try {
                    MemberCallback callback = it.next();
                    callback.onMemberStatusChanged(success, isVip, memberType, endTime);
                    if (callback.isFinished()) {
                        memberCallbacks.remove(callback);
                    }
                } catch (Exception e) {
                    AdLog.error("gamesdk", "inform callback error", e);
                }
            }
        }
    }

    /**
     * Separate from the flag set by setDebug; isDebug and isDebugMode report them independently.
     */
    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static MembershipManager getMembershipManager() { return membershipManager; }

    /**
     * Returns a fixed string constant.
     */
    public static String getSdkVersion() {
        return "20200513120439";
    }

    public static String getUserToken() {
        return userToken;
    }

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static String getClientId() {
        return clientId;
    }

    /**
     * Read from AccountManager on each call rather than stored here.
     */
    public static long getUserId() {
        return AccountManager.getInstance().getUid2();
    }

    public static String getChannel() {
        return channel;
    }

    public static AdManager getAdManager() {
        return adManager;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static GameListener getGameListener() {
        return gameListener;
    }

    public static BannerListener getBannerListener() {
        return bannerListener;
    }

    public static StatusListener getStatusListener() {
        return statusListener;
    }

    public static InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public static PayCallback getPayCallback() {
        return payCallback;
    }

    public static SdkListener getSdkListener() {
        return sdkListener;
    }

    public static GameCallback getGameCallback() {
        return gameCallback;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static boolean isFullscreenEnabled() {
        return fullscreenEnabled;
    }

    public static boolean isAdLoadingFlag() {
        return adLoadingFlag;
    }

    public static boolean isPageOpen() {
        return pageOpen;
    }

    public static boolean isCustomStateEnabled() {
        return customStateEnabled;
    }

    public static boolean isGameListEnabled() {
        return gameListEnabled;
    }

    /**
     * Both must hold: the local flag and the "login" switch. The switch is looked up in the ""
     * entry, then in "default", and is true when absent. Example: a local true with a remote false
     * gives false.
     */
    public static boolean isLoginCheckPassed() {
        final Boolean config = AdConfigHelper.getAdConfigValue("", "login", true, boolean.class);
        return loginCheckEnabled && config;
    }

    /**
     * Same pattern with pay_game_show_switch; since payGameEnabled starts false, this stays false
     * until setPayGameEnabled(true) is called, whatever the remote value.
     */
    public static boolean isPayGameShowEnabled() {
        final Boolean config = AdConfigHelper.getAdConfigValue("", "pay_game_show_switch", true, boolean.class);
        return payGameEnabled && config;
    }

    public static boolean isInteractionEnabled() {
        return interactionEnabled;
    }

    public static boolean isMemberModeEnabled() {
        return memberModeEnabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

}
