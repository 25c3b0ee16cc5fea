/*
 * Background task that posts a game's saved data to the reward service as one JSON body: a common
 * block of token, uid, device id and app id, then the game id and the game data parsed into a
 * nested object. The post is asynchronous, and GameDataReportCallback logs its outcome.
 */
package com.cmcm.cmgame.request;

import com.cmcm.cmgame.helper.DeviceUtils;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;

import d.M;

import org.json.JSONObject;

/**
 * Task to report game data to server.
 */
final class GameDataReportTask implements TaskScheduler.Task {
    final String gameId;
    final String gameDataJson;

    GameDataReportTask(String gameId, String gameData) {
        this.gameId = gameId;
        this.gameDataJson = gameData;
    }

    @Override
    public String getTaskName() {
        return "reportTotalPlayTime";
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            JSONObject common = new JSONObject();

            // The token comes from AccountManager, so it is the cached one when no user bean is
            // loaded, or an empty string if none was saved.
            common.put("token", AccountManager.getInstance().getToken2());
            common.put("uid", String.valueOf(GlobalState.getUserId()));
            common.put("device_id", DeviceUtils.getDeviceId(GlobalState.getAppContext()));
            common.put("app_id", GlobalState.getChannel());
            body.put("common", common);
            body.put("game_id", gameId);
            // gameDataJson must be JSON object text; anything else makes JSONObject throw, the
            // catch logs it, and nothing is sent.
            body.put("game_data", new JSONObject(gameDataJson));

            String url = "https://reward.example/xyxjili/gamedata/report";
            M requestBody = M.a(HttpUtils.JSON_TYPE, body.toString());
            HttpUtils.postAsync(url, requestBody, new GameDataReportCallback(this));
        } catch (Exception e) {
            AdLog.e("gamesdk_GameData", "reportTotalPlayTime error", e);
        }
    }
}
