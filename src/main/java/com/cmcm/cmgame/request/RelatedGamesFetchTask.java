/*
 * Background task that asks the recommendation service for games related to a scene and optional
 * game id, posting the JSON body from GameDataRequest.buildSceneJson. A successful non-empty list
 * is cached in LocalDataStore under the game id, or under the scene when the id is empty; failures
 * and empty lists are only logged.
 */
package com.cmcm.cmgame.request;

import android.text.TextUtils;

import com.cmcm.cmgame.cache.LocalDataStore;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.network.response.RelatedGamesResponse;

import java.util.List;
import java.util.Map;

final class RelatedGamesFetchTask implements TaskScheduler.Task {
    final String scene;
    final String gameId;

    RelatedGamesFetchTask(String scene, String gameId) {
        this.scene = scene;
        this.gameId = gameId;
    }

    @Override
    public String getTaskName() {
        return "getGameRecommendRelatedData";
    }

    @Override
    public void run() {
        try {
            String requestBody = GameDataRequest.buildSceneJson(scene, gameId);
            // buildHeaders receives the request body here, while the login requests pass a request
            // id.
            Map<String, String> headers = HttpUtils.buildHeaders(requestBody);
            String url = "http://recommend.example/xyx-personalize/recommend/related_games";
            RelatedGamesResponse response = HttpUtils.postJson(url, headers, null, requestBody,
                    RelatedGamesResponse.class);
            // A null response or an unsuccessful one leaves any earlier cached list in place.
            if (response == null || !response.isSuccessful()) {
                AdLog.w("gamesdk_GameDataRequest", "getGameRecommendRelatedData error and scene: " + scene);
                return;
            }

            List<CmRelatedGameBean> relatedGames = response.getData();
            // An empty or missing list keeps the previous cache instead of clearing it.
            if (relatedGames != null && relatedGames.size() > 0) {
                AdLog.i("gamesdk_GameDataRequest", "getGameRecommendRelatedData success and scene: " + scene);
                // A non-empty gameId becomes the storage key, as it is the cache key that
                // requestRecommendRelatedData looks up.
                if (!TextUtils.isEmpty(gameId)) {
                    LocalDataStore.saveRelatedGames(gameId, relatedGames);
                } else {
                    LocalDataStore.saveRelatedGames(scene, relatedGames);
                }
            }
        } catch (Exception e) {
            AdLog.e("gamesdk_GameDataRequest", "getGameRecommendRelatedData error", e);
        }
    }
}
