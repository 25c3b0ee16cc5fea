/*
 * Static entry points that queue game-data network work on TaskScheduler: game info, style-3 tabs,
 * ad config, related games, play-time reports and the support config. Each method prepares its
 * inputs and submits a task object, so callers return at once and the fetching happens inside
 * those tasks. Endpoint URLs are fixed from the client ID when the class loads, and buildSceneJson
 * assembles a scene request body.
 */
package com.cmcm.cmgame.request;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import com.cmcm.cmgame.data.GameInfoRepository;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.helper.DeviceUtils;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.SharedPrefs;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GameDataRequest {
    /**
     * These are evaluated once, at class load, so a client ID set later does not change the URLs.
     */
    static final String gameInfoUrl = GlobalState.getClientId() + "/xyx_sdk/config/get_game_info";
    static final String style3TabsUrl = GlobalState.getClientId() + "/xyx_sdk/config/get_style3_tabs";
    static final String supportUrl = GlobalState.getClientId() + "/xyx_sdk/config/support";

    static CountDownLatch initLatch;

    static boolean gameInfoLoaded = false;
    static boolean style3TabsLoaded = false;

    /**
     * Builds the JSON by hand from common params, the scene, optional scene_params, a fixed count
     * of 8 and the device ID. Example: scene "a" with gameId "g" gives
     * {"common":…,"scene":"a","scene_params":{"last_played_game":"g"},"count":8,"x":"<device
     * id>"}; an empty gameId drops scene_params.
     */
    static String buildSceneJson(String scene, String gameId) {
        StringBuilder sb = new StringBuilder();
        CommonParams commonData = new CommonParams();
        sb.append("{\"common\":").append(commonData.build()).append(",");
        sb.append("\"scene\":\"").append(scene).append("\",");
        if (!TextUtils.isEmpty(gameId)) {
            JsonObject sceneParams = new JsonObject();
            sceneParams.addProperty("last_played_game", gameId);
            sb.append("\"scene_params\":").append(sceneParams.toString()).append(",");
        }
        sb.append("\"count\":8,");
        sb.append("\"x\":\"").append(DeviceUtils.getDeviceId(GlobalState.getAppContext())).append("\"}");
        return sb.toString();
    }

    static void requestGameInfo() {
        TaskScheduler.submit(new GameDataFetchTask());
    }

    static void requestStyle3Tabs() {
        TaskScheduler.submit(new ClassifyTabsFetchTask());
    }

    public static void initGameData(boolean forceRefresh) {
        // Each call replaces any previous latch with a fresh two-count one before the refresh task
        // is queued.
        initLatch = new CountDownLatch(2);
        TaskScheduler.submit(new GameListRefreshTask(forceRefresh));
    }

    public static void reportTotalPlayTime(String gameId, String gameData) {
        if (!GlobalState.isInteractionEnabled()) {
            AdLog.debug("gamesdk_GameData", "reportTotalPlayTime => Ignore for setting");
            return;
        }

        TaskScheduler.submit(new GameDataReportTask(gameId, gameData));
    }

    public static void requestAdConfig(String gameId, boolean isFirstRequest) {
        String url = "";
        // The first request uses the "default" path segment, and later requests put the game ID in
        // its place.
        if (isFirstRequest) {
            url = "https://config-server.example/gamesdk/" + "default" + "/" + "cmgamesdk_ad_config" + ".json";
        } else {
            url = "https://config-server.example/gamesdk/" + gameId + "/" + "cmgamesdk_ad_config" + ".json";
        }
        TaskScheduler.submit(new AdConfigFetchTask(url));
    }

    public static void requestRecommendRelatedData(
            final String scene,
            final String gameId
    ) {
        List<CmRelatedGameBean> relatedGame = null;
        // The cache lookup is keyed by game ID when one is present, otherwise by scene; a
        // non-empty cached list means no request is made.
        if (!TextUtils.isEmpty(gameId)) {
            relatedGame = GameInfoRepository.getRelatedGames(gameId);
        } else {
            relatedGame = GameInfoRepository.getRelatedGames(scene);
        }

        if (relatedGame != null && relatedGame.size() > 0) {
            if (SharedPrefs.isLogEnabled()) {
                AdLog.info(
                        "gamesdk_GameDataRequest",
                        "getGameRecommendRelatedData scene: " + scene + " gameId: " + gameId
                );
            }
            return;
        }

        TaskScheduler.submit(new RelatedGamesFetchTask(scene, gameId));
    }

    public static void requestGameList(String gameId, int currentPlayTime) {
        TaskScheduler.submit(new PlayTimeReportTask(gameId, currentPlayTime));
    }

    public static void requestConfigSupport() {
        // Rejects an empty URL or one without an http: or https: prefix, which is the case
        // whenever the client ID lacks a scheme.
        if (TextUtils.isEmpty(supportUrl) || (!supportUrl.startsWith("http:") && !supportUrl.startsWith("https:"))) {
            AdLog.error("gamesdk_GameDataRequest", "getConfigSupport error and url: " + supportUrl);
            return;
        }

        TaskScheduler.submit(new SupportConfigTask());
    }
}
