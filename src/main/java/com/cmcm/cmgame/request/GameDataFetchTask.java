/*
 * Background task that fetches the SDK game catalog, compares it with the CmGameSdkInfo held by
 * LocalDataStore and keeps the server copy only when it differs. Both objects are turned into JSON
 * with Gson and compared as text. A new copy is flagged remote, saved, written as JSON to
 * cmgamenetinfo.json in the cache directory, and recorded in GameDataRequest.gameInfoLoaded. The
 * finally block counts down GameDataRequest.initLatch on every path so GameListRefreshTask, which
 * awaits it, can continue.
 */
package com.cmcm.cmgame.request;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.cmcm.cmgame.cache.LocalDataStore;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.helper.CacheFileUtils;
import com.cmcm.cmgame.helper.DeviceUtils;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.PathUtils;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.network.response.GameSdkInfoResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class GameDataFetchTask implements TaskScheduler.Task {
    @Override
    public String getTaskName() {
        return "getGameData";
    }

    @Override
    public void run() {
        try {
            // The HashMap size is a starting capacity only; the six entries fit once it resizes.
            Map<String, Object> params = new HashMap<>(3);
            params.put("app_id", GlobalState.getChannel());
            params.put("ver", "1.2.2_20200513120439");
            params.put("uid", Long.toString(GlobalState.getUserId()));
            params.put("platform", "android");
            params.put("x", DeviceUtils.getDeviceId(GlobalState.getAppContext()));
            if (GlobalState.isPayGameShowEnabled()) {
                params.put("support", "iap");
            }
            GameSdkInfoResponse response = HttpUtils.getJson(GameDataRequest.gameInfoUrl, params, GameSdkInfoResponse.class);
            // A null response or a non-success ret ends the run early and the local catalog stays
            // as it was.
            if (response == null) {
                AdLog.w("gamesdk_GameData", "Request " + GameDataRequest.gameInfoUrl + " error");
                return;
            }
            if (!response.isSuccessful()) {
                AdLog.w("gamesdk_GameData", "Request " + GameDataRequest.gameInfoUrl + " error and ret:"
                        + response.getRespCommon().getRet());
                return;
            }

            CmGameSdkInfo cmGameSdkInfo = LocalDataStore.getSdkInfo();
            CmGameSdkInfo netGameSdkInfo = response.getData();
            String localDataStr = new Gson().toJson(cmGameSdkInfo);
            String netDataStr = new Gson().toJson(netGameSdkInfo);
            // Equal JSON, including null on both sides, skips every write; a single changed field
            // anywhere makes the texts differ and triggers the save.
            if (!TextUtils.equals(localDataStr, netDataStr)) {
                AdLog.i("gamesdk_GameData", "getGameData success and net data is not equal to local data");
                netGameSdkInfo.setFromRemote(true);
                LocalDataStore.saveSdkInfo(netGameSdkInfo);
                File cacheDir = CacheFileUtils.getCacheDirectory(GlobalState.getAppContext());
                if (cacheDir != null) {
                    CacheFileUtils.writeFile(
                            PathUtils.withTrailingSeparator(cacheDir.getPath()) + "cmgamenetinfo.json",
                            new Gson().toJson(netGameSdkInfo));
                }
                // Read by GameListRefreshTask after the latch opens to decide whether to
                // broadcast.
                GameDataRequest.gameInfoLoaded = true;
            } else {
                AdLog.i("gamesdk_GameData", "getGameData success and net data is equal to local data");
            }
        } catch (Exception e) {
            AdLog.e("gamesdk_GameData", "GetGameData error", e);
        } finally {
            GameDataRequest.initLatch.countDown();
        }
    }
}
