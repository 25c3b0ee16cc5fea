/*
 * Background task that posts a game's play time to the reward service as JSON: a common block of
 * token, uid, device id and app id, plus gameid and gametime. It sends asynchronously with
 * PlayTimeReportCallback logging the result, and any exception while building the body is logged
 * and the report dropped.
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
 * Task to report play time to server.
 */
final class PlayTimeReportTask implements TaskScheduler.Task {
    final String gameId;
    final int playTime;

    PlayTimeReportTask(String gameId, int playTime) {
        this.gameId = gameId;
        this.playTime = playTime;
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

            common.put("token", AccountManager.getInstance().getToken2());
            common.put("uid", String.valueOf(GlobalState.getUserId()));
            common.put("device_id", DeviceUtils.getDeviceId(GlobalState.getAppContext()));
            common.put("app_id", GlobalState.getChannel());
            body.put("common", common);
            // Keys here are gameid and gametime, without the underscore that GameDataReportTask
            // uses for game_id.
            body.put("gameid", gameId);
            // Sent as a JSON number rather than a string, in whatever unit the caller passed.
            body.put("gametime", playTime);

            String url = "https://reward.example/xyxjili/gametime_report";
            M requestBody = M.a(HttpUtils.JSON_TYPE, body.toString());
            HttpUtils.postAsync(url, requestBody, new PlayTimeReportCallback(this));
        } catch (Exception e) {
            AdLog.e("gamesdk_GameData", "reportTotalPlayTime error", e);
        }
    }
}
