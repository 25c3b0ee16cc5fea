// Stand-in for an ad SDK's entry point: remembers the setup; loads fail until it has an app id. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig sConfig;

    private TTAdSdk() {
    }

    /**
     * Only keeps the config and ignores the context, so nothing is set up here; the library does
     * its setup work at this call.
     */
    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static boolean isReady() {
        return sConfig != null && !TextUtils.isEmpty(sConfig.appId);
    }
}
