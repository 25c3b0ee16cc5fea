/*
 * Runs on TaskScheduler to load the ad config through AdConfigHelper.getAdConfig, from the cache
 * or the loader, and passes it to the stored callback.
 */
package com.cmcm.cmgame.helper;

import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;

final class AdConfigTask implements TaskScheduler.Task{
    final AdConfigHelper.AdConfigCallback callback;

    AdConfigTask(AdConfigHelper.AdConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getName() { return null; }

    @Override
    public void run() {
        CmGameAdConfig config = AdConfigHelper.getAdConfig();
        callback.onConfigLoaded(config);
    }
}
