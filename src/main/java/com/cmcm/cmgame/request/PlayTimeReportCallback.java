/*
 * Logs the outcome of the play-time report post, the response text on success and the error on
 * failure, with no retry or other reaction to the result.
 */
package com.cmcm.cmgame.request;

import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.log.AdLog;

/**
 * Callback for playtime report.
 */
class PlayTimeReportCallback implements HttpUtils.HttpCallback {
    final PlayTimeReportTask owner;

    PlayTimeReportCallback(PlayTimeReportTask task) {
        this.owner = task;
    }

    @Override
    public void onSuccess(String response) {
        AdLog.d("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + response);
    }

    @Override
    public void onFailure(Throwable error) {
        AdLog.e("gamesdk_GameData", "reportTotalPlayTime onFailure: ", error);
    }
}
