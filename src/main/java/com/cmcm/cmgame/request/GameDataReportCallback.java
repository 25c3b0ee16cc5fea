/*
 * Completion handler for the game-data report request that only logs: the response text at debug
 * level on success, the error on failure. Its messages carry the reportTotalPlayTime label also
 * used by the play-time report.
 */
package com.cmcm.cmgame.request;

import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.log.AdLog;

/**
 * Callback for game data report.
 */
class GameDataReportCallback implements HttpUtils.HttpCallback {
    final GameDataReportTask owner;

    GameDataReportCallback(GameDataReportTask task) {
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
