package core;

import android.util.Log;

/**
 * Writes the ad code's log lines to logcat. Lines are written only in debug mode, which the
 * "sdk_debug_mode" field of a JSON response can turn on.
 */
public class Logger {

    /**
     * Static and off by default, so nothing is logged until something turns it on.
     */
    public static boolean debugMode;

    public static void log(String message) {
        if (debugMode) {
            Log.d("AdParser", message);
        }
    }
}
