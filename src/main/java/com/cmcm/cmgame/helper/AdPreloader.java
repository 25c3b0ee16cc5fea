/*
 * Preloads and releases ads through the feed and reward loader singletons. preloadFeedAds uses the
 * feed loader when AdConfigProvider returns a config URL and the reward loader otherwise, while
 * releaseAds releases both.
 */
package com.cmcm.cmgame.helper;

import android.text.TextUtils;

import com.cmcm.cmgame.FeedAdLoader;
import com.cmcm.cmgame.RewardAdLoader;
import com.cmcm.cmgame.config.AdConfigProvider;
import com.cmcm.cmgame.log.AdLog;

public class AdPreloader {
    public static void preloadFeedAds(int adSize) {
        // A size of zero or less is only logged.
        if(adSize <= 0) {
            AdLog.debug("gamesdk_adHelper", "preLoadGameListFeedAd adSize: " + adSize);
            return;
        }
        String configUrl = AdConfigProvider.getConfigUrl();
        if (!TextUtils.isEmpty(configUrl)) {
            FeedAdLoader.getInstance().preload(adSize);
        } else {
            RewardAdLoader.getInstance().preload(adSize);
        }
    }

    public static void releaseAds() {
        FeedAdLoader.getInstance().release();
        RewardAdLoader.getInstance().release();
    }
}
