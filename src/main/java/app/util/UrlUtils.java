/*
 * Turns a URL into a file name by hashing it, so every name has the same length and no path
 * characters.
 */
package app.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names for files fetched from a URL.
 */
public class UrlUtils {

    /**
     * The URL's MD5 in hex: the same URL always gives the same safe file name.
     */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // The digest is read as a positive number and padded to 32 hex digits, so leading zero
            // bytes still appear as zeros.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Used only if MD5 or UTF-8 is unavailable: the decimal hash code, which can be
            // negative and can match other URLs.
            return String.valueOf(url.hashCode());
        }
    }
}
