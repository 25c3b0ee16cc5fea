/*
 * Background task that fetches the classify-tab layout, compares it with the copy in
 * LocalDataStore and replaces the local copy only when they differ. Comparison is by the Gson JSON
 * of both objects, so any field change counts. On a change it saves to LocalDataStore, writes the
 * JSON to cmgamenet_classify_info_1.json in the cache directory and sets
 * GameDataRequest.style3TabsLoaded. The finally block counts down GameDataRequest.initLatch, which
 * GameListRefreshTask waits on, so a failed request does not leave that waiter blocked.
 */
package com.cmcm.cmgame.request;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.cmcm.cmgame.cache.LocalDataStore;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.helper.CacheFileUtils;
import com.cmcm.cmgame.helper.DeviceUtils;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.PathUtils;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;
import com.cmcm.cmgame.network.response.ClassifyTabsResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class ClassifyTabsFetchTask implements TaskScheduler.Task {
    @Override
    public String getTaskName() {
        return "getGameClassifyData";
    }

    @Override
    public void run() {
        try {
            // 3 is only the initial capacity; the map grows to hold the five or six entries.
            Map<String, Object> params = new HashMap<>(3);
            params.put("app_id", GlobalState.getChannel());
            params.put("ver", "1.2.2_20200513120439");
            params.put("uid", Long.toString(GlobalState.getUserId()));
            params.put("platform", "android");
            params.put("x", DeviceUtils.getDeviceId(GlobalState.getAppContext()));
            if (GlobalState.isPayGameShowEnabled()) {
                params.put("support", "iap");
            }
            ClassifyTabsResponse response = HttpUtils.getJson(GameDataRequest.style3TabsUrl, params, ClassifyTabsResponse.class);
            // Both early returns still pass through the finally block, so the latch is counted
            // down even when the request fails.
            if (response == null) {
                AdLog.w("gamesdk_GameData", "Request " + GameDataRequest.style3TabsUrl + " error");
                return;
            }
            if (!response.isSuccessful()) {
                AdLog.w("gamesdk_GameData", "Request " + GameDataRequest.style3TabsUrl + " error and ret:"
                        + response.getRespCommon().getRet());
                return;
            }

            CmGameClassifyTabsInfo localTabsInfo = LocalDataStore.getClassifyTabsInfo();
            CmGameClassifyTabsInfo netTabsInfo = response.getData();
            String localDataStr = new Gson().toJson(localTabsInfo);
            String netDataStr = new Gson().toJson(netTabsInfo);
            // Gson renders a null object as the text null, so when neither local nor net info
            // exists the strings match and nothing is saved; any single field difference counts as
            // a change.
            if (!TextUtils.equals(localDataStr, netDataStr)) {
                AdLog.i("gamesdk_GameData", "getGameClassifyData success and net data is not equal to local data");
                netTabsInfo.setFromRemote(true);
                LocalDataStore.saveClassifyTabsInfo(netTabsInfo);
                File cacheDir = CacheFileUtils.getCacheDirectory(GlobalState.getAppContext());
                if (cacheDir != null) {
                    CacheFileUtils.writeFile(
                            PathUtils.withTrailingSeparator(cacheDir.getPath()) + "cmgamenet_classify_info_1.json",
                            new Gson().toJson(netTabsInfo));
                }
                // Set only on a real change, so unless forced GameListRefreshTask skips its
                // broadcast when neither fetch changed anything.
                GameDataRequest.style3TabsLoaded = true;
            } else {
                AdLog.i("gamesdk_GameData", "getGameClassifyData success and net data is equal to local data");
            }
        } catch (Exception e) {
            AdLog.e("gamesdk_GameData", "GetGameClassifyData error", e);
        } finally {
            // Runs once per task run whatever the outcome, releasing GameListRefreshTask's await.
            GameDataRequest.initLatch.countDown();
        }
    }
}
