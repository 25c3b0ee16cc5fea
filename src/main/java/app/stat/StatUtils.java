/*
 * Gathers device and install facts into static fields and getters. init must run first: it keeps
 * the application context that the telephony, operator and MAC getters need. It also reads the
 * version code and the "channel" meta-data, loads or creates the install id, and reads the IMSI
 * and line number when phone-state permission is granted. Getters that take a Context work without
 * init. Before init, the others return "", and getUid returns null.
 */
package app.stat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.util.Locale;
import java.util.UUID;

/**
 * The device and install facts that requests and stats carry. init reads them once at start-up.
 */
public class StatUtils {
    /**
     * Stays "" until init finds a "channel" entry in the application's meta-data; a missing key
     * also gives "".
     */
    public static String channel = "";
    public static int versionCode;
    /**
     * imsi and phoneNumber stay "" without phone-state permission. With it, a null answer from the
     * system becomes the text "null" through String.valueOf.
     */
    public static String imsi = "";
    public static String phoneNumber = "";
    private static Context appContext;
    /**
     * A random UUID kept in the private "stat" preferences under "uid", so it stays the same
     * across restarts.
     */
    private static String uid;
    /**
     * Filled on the first getUserAgent call and reused after that.
     */
    private static String userAgent;

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void init(Context context) {
        // The application context is kept, so this static field never holds an activity.
        appContext = context.getApplicationContext();
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
            if (info.applicationInfo.metaData != null) {
                channel = info.applicationInfo.metaData.getString("channel", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            StatReporter.logException(e);
        }
        SharedPreferences preferences = appContext.getSharedPreferences("stat", Context.MODE_PRIVATE);
        uid = preferences.getString("uid", null);
        // First run on this install: a new UUID is saved with apply. apply writes in the
        // background, while the id is usable in memory at once.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).apply();
        }
        if (hasPhoneState()) {
            TelephonyManager manager = telephony();
            // If getSubscriberId throws, both fields keep "". If only getLine1Number throws, imsi
            // is set and phoneNumber keeps "".
            try {
                imsi = String.valueOf(manager.getSubscriberId());
                phoneNumber = String.valueOf(manager.getLine1Number());
            } catch (SecurityException e) {
                StatReporter.logException(e);
            }
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static boolean hasPhoneState() {
        // appContext is null until init, so every telephony getter answers "" before then.
        return appContext != null && appContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The install's own id, made once and kept.
     */
    public static String getUid() {
        return uid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber() {
        try {
            // A null serial becomes "null" through String.valueOf; a SecurityException gives "".
            return hasPhoneState() ? String.valueOf(telephony().getSimSerialNumber()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        try {
            return hasPhoneState() ? String.valueOf(telephony().getDeviceId()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOperatorName() {
        // Needs only init, not the phone-state permission.
        return appContext == null ? "" : String.valueOf(telephony().getNetworkOperatorName());
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        if (appContext == null) {
            return "";
        }
        WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // Returns "" when there is no Wi-Fi service; otherwise it returns the address as the
        // system reports it.
        return manager == null ? "" : String.valueOf(manager.getConnectionInfo().getMacAddress());
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Raw pixels, width first; for example, "1080x1920" for a portrait screen of that size.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getUserAgent(Context context) {
        // Computed once. A RuntimeException from WebSettings falls back to the http.agent system
        // property, or "" when that is unset.
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network, or a network that is not connected all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The install's id, channel and version as a query string.
     */
    public static String getStatParams() {
        // uid and channel are URL-encoded, so a space or "&" in them cannot break the query. The
        // version is a number and needs no encoding; for example, version code 12 gives
        // "version=12".
        return "uid=" + Uri.encode(getUid()) + "&channel=" + Uri.encode(channel) + "&version=" + versionCode;
    }
}
