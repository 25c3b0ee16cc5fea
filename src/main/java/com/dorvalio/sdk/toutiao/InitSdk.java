package com.dorvalio.sdk.toutiao;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * One-time TT SDK setup shared by the native, express and reward slots.
 */
public class InitSdk {
    private static final String TAG = "InitSdk";
    private static boolean mInited;

    public static void init(Context context, final String appName, String adAlert, String appId) {
        try {
            if (!mInited) {
                // The flag is set before building, so an exception (including a null adAlert) still
                // marks setup as done and later calls skip it.
                mInited = true;
                TTAdConfig.Builder builder = new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(false)
                        .appName(appName)
                        .titleBarTheme(0)
                        .supportMultiProcess(false);
                // Any other adAlert value keeps the builder's default network types. "always"
                // passes no types at all.
                switch (adAlert) {
                    case "always":
                        builder.directDownloadNetworkType();
                        break;
                    case "default":
                        builder.directDownloadNetworkType(4);
                        break;
                    case "never":
                        builder.directDownloadNetworkType(4, 3, 5, 1);
                        break;
                    default:
                        break;
                }
                //初始化TTSDK
                TTAdSdk.init(context, builder.build());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
