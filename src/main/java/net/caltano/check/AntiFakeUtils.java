/*
 * Adds the Android ID, brand, model, build fingerprint and an emulator flag to a parameter map
 * that the caller sends on. Any keys already in the map are overwritten.
 */
package net.caltano.check;

import android.content.Context;
import android.os.Build;

import app.stat.StatUtils;

import java.util.Map;

/**
 * Adds what tells a real device from an emulator or a copied install to a request's parameters.
 */
public class AntiFakeUtils {

    public static void collectDeviceInfo(Context context, Map<String, String> params) {
        // String.valueOf turns a missing Android ID into the text "null" rather than a null map
        // value.
        params.put("android_id", String.valueOf(StatUtils.getAndroidId(context)));
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("fingerprint", Build.FINGERPRINT);
        params.put("emulator", Boolean.toString(isEmulator()));
    }

    private static boolean isEmulator() {
        // One known emulator marker in the fingerprint, model or hardware is enough, so any device
        // whose build values contain such a marker is flagged too.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
