/*
 * Turns each call into one log line. Event fields are joined with colons at info level. Caught
 * exceptions go out at warn level and reported errors at error level, each with its stack trace.
 */
package app.stat;

import android.util.Log;

/**
 * Records the game's events and errors. There is no stats server: each one goes to the log
 * under the tag "Stat".
 */
public class StatReporter {
    private static final String TAG = "Stat";

    public static void trackEvent(String event, String label) {
        // String concatenation writes a null label as the text "null".
        Log.i(TAG, event + ":" + label);
    }

    public static void trackEventDetail(String event, String label, String detail) {
        Log.i(TAG, event + ":" + label + ":" + detail);
    }

    public static void sendEvent(String category, String action, String label, String value) {
        Log.i(TAG, category + ":" + action + ":" + label + ":" + value);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }

    public static void reportError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
