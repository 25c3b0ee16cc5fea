/*
 * Adds "ts" and "sign" to a request's parameters in place. Run it as the last change before
 * sending, because any later change to the map makes the sign stale.
 */
package net.caltano.check;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Signs a request: "ts" is the time in seconds and "sign" the CRC32, in hex, of the parameters
 * sorted by name as name=value pairs joined by "&" and followed by the package name.
 */
public class CRC {

    public static void signRequest(Context context, Map<String, String> params) {
        // The old sign is removed first so it is not signed itself. ts is added before hashing, so
        // the time is covered by the sign.
        params.remove("sign");
        params.put("ts", Long.toString(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        // A TreeMap copy sorts the names. For example, {b=2, a=1} with package p gives the text
        // a=1&b=2&ts=<seconds>&p.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append(context.getPackageName());
        CRC32 crc = new CRC32();
        crc.update(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The sign is unpadded lowercase hex of the 32-bit CRC, so it can be shorter than 8
        // digits.
        params.put("sign", Long.toHexString(crc.getValue()));
    }
}
