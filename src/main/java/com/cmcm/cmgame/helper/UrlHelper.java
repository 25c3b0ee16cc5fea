package com.cmcm.cmgame.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class UrlHelper {

    /**
     * API 22 and below, that is, before API 23.
     */
    public static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT <= 22;
    }

    /**
     * A stored flag takes precedence; without one, this follows the debug setting.
     */
    public static boolean isInGodsVision() {
        return SharedPrefs.getBoolean("in_gods_vision", GlobalState.isDebug());
    }

    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Appends the vconsole flag (when enabled), the channel, the user id and device info
     * as encoded query parameters.
     * @param baseUrl The url to extend
     * @return The full url string, delimited by ?/&.
     */
    public static String buildUrl(String baseUrl) {
        // A parameter already present as the same encoded key=value pair is not added again.
        String url = baseUrl;
        final Context context = GlobalState.getAppContext();

        if (SharedPrefs.isVconsoleEnabled()) {
            url = appendEncodedParam(url, "vconsole", "true");
        }

        url = appendEncodedParam(url, "cn", GlobalState.getChannel());
        url = appendEncodedParam(url, "uid", Long.toString(GlobalState.getUserId()));
        url = appendEncodedParam(url, "xaid", DeviceUtils.getXaid(context));
        url = appendEncodedParam(url, "brand", DeviceUtils.getBrand());
        url = appendEncodedParam(url, "model", DeviceUtils.getModel());
        url = appendEncodedParam(url, "api_level", Integer.toString(DeviceUtils.getApiLevel()));
        return url;
    }

    /**
     * Checks only that the url is non-empty and at least five characters long; the format is not
     * checked.
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && url.length() >= 5;
    }

    /// Appends a query parameter unless the url already contains it
    public static String appendParam(String url, String param) {
        // A plain substring test on the whole url, so "cn=ab" is skipped when the url already has
        // "cn=abc". The same key with a different value is appended again.
        if (!url.contains(param)) {
            url += (url.contains("?") ? "&" : "?") + param;
        }

        return url;
    }

    public static String appendEncodedParam(String url, String key, String value) {
        return appendParam(url, Uri.encode(key) + "=" + Uri.encode(value));
    }

}
