/*
 * Loads the ad slot configuration, preferring a previously saved JSON file in the cache directory
 * and falling back to a JSON asset bundled with the app. Both sources are parsed with Gson into
 * the same bean, and read or parse failures are logged and return null rather than throwing.
 */
package com.cmcm.cmgame.config;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.helper.AssetUtils;
import com.cmcm.cmgame.helper.CacheFileUtils;
import com.cmcm.cmgame.helper.GlobalState;
import com.cmcm.cmgame.helper.PathUtils;
import com.cmcm.cmgame.log.AdLog;

import java.io.File;

/**
 * 广告位配置加载
 */
public class AdConfigLoader {
    public static CmGameAdConfig loadAdConfig() {
        CmGameAdConfig savedData = loadSavedAdConfig();
        // A saved copy that parses but holds no ad entries is treated as missing, so the bundled
        // asset is used instead.
        if (savedData != null && savedData.getAdConfig() != null && savedData.getAdConfig().size() > 0) {
            AdLog.info("gamesdk_AdPool", "getAdConfig from saved data");
            return savedData;
        }

        String content = AssetUtils.readAsset(GlobalState.getAppContext(), "cmgamesdk_ad_config.json");
        if (TextUtils.isEmpty(content)) {
            AdLog.info("gamesdk_AdPool", "getAdConfig asset file data not found");
            return null;
        }

        try {
            CmGameAdConfig model = new Gson().fromJson(content, CmGameAdConfig.class);
            AdLog.info("gamesdk_AdPool", "getAdConfig assets data " + model);
            return model;
        } catch (Exception e) {
            AdLog.error("gamesdk_AdPool", "getAdConfig parse assets data error", e);
            return null;
        }
    }

    private static CmGameAdConfig loadSavedAdConfig() {
        File savePath = CacheFileUtils.getCacheDir(GlobalState.getAppContext());
        if (savePath == null) {
            return null;
        }

        // The separator is added only when it is absent, so the file name joins cleanly onto the
        // cache path.
        String file = PathUtils.withTrailingSeparator(savePath.getPath()) + "cmgamenet_ad_config.json";
        String content = CacheFileUtils.readFile(file);
        if (TextUtils.isEmpty(content)) {
            AdLog.info("gamesdk_AdPool", "external data empty");
            return null;
        }

        // A parse failure returns null, which sends loadAdConfig on to the bundled asset.
        try {
            return new Gson().fromJson(content, CmGameAdConfig.class);
        } catch (Exception e) {
            AdLog.error("gamesdk_AdPool", "parse external data error", e);
            return null;
        }
    }
}
