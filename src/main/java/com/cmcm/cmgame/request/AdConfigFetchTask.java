/*
 * Background task that downloads ad configuration JSON from the URL it was built with, parses it
 * with Gson into CmGameAdConfig, flags it as remote and stores it through LocalDataStore. The raw
 * response text is also written to cmgamenet_ad_config.json in the cache directory, and any
 * exception is logged and swallowed so run returns normally.
 */
package com.cmcm.cmgame.request;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.cmcm.cmgame.cache.LocalDataStore;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.helper.CacheFileUtils;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.HttpUtils;
import com.cmcm.cmgame.helper.PathUtils;
import com.cmcm.cmgame.helper.TaskScheduler;
import com.cmcm.cmgame.log.AdLog;

import java.io.File;

final class AdConfigFetchTask implements TaskScheduler.Task {
    final String configUrl;

    AdConfigFetchTask(String url) {
        this.configUrl = url;
    }

    @Override
    public String getTaskName() {
        return "getGameAdConfigData";
    }

    @Override
    public void run() {
        try {
            String jsonResult = HttpUtils.getString(configUrl, null, null);
            AdLog.i("gamesdk_GameData", "getGameAdConfigData got response:" + jsonResult.length());
            // An empty response leaves the stored config and the file untouched.
            if (!TextUtils.isEmpty(jsonResult)) {
                CmGameAdConfig netAdConfig = new Gson().fromJson(jsonResult, CmGameAdConfig.class);
                netAdConfig.setFromRemote(true);
                LocalDataStore.saveAdConfig(netAdConfig);
                File cacheDir = CacheFileUtils.getCacheDirectory(GlobalState.getAppContext());
                // Without a cache directory the config is still stored in LocalDataStore; only the
                // file copy is skipped.
                if (cacheDir != null) {
                    CacheFileUtils.writeFile(
                            PathUtils.withTrailingSeparator(cacheDir.getPath()) + "cmgamenet_ad_config.json",
                            jsonResult);
                }
            }
        } catch (Exception e) {
            AdLog.e("gamesdk_GameData", "GetGameAdConfigData error", e);
        }
    }
}
