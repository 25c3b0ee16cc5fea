/*
 * Task that triggers the game-info and style-3 tab fetches, blocks on GameDataRequest.initLatch,
 * which the fetch tasks count down, then sends a local action_refresh_game_list broadcast when
 * forced or when either fetch stored new data.
 */
package com.cmcm.cmgame.request;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;

final class GameListRefreshTask implements TaskScheduler.Task {
    final boolean forceRefresh;

    GameListRefreshTask(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public String getTaskName() {
        return "GetNetworkData";
    }

    @Override
    public void run() {
        try {
            GameDataRequest.requestGameInfo();
            GameDataRequest.requestStyle3Tabs();
            // This worker thread waits here; an interrupt jumps to the catch and skips the
            // broadcast.
            GameDataRequest.initLatch.await();
            if (forceRefresh || GameDataRequest.gameInfoLoaded || GameDataRequest.style3TabsLoaded) {
                AdLog.i("gamesdk_GameData", "requestGameListConfig");
                LocalBroadcastManager.getInstance(GlobalState.getAppContext())
                        .sendBroadcast(new Intent("action_refresh_game_list"));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
