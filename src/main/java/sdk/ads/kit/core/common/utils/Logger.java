// The SDK's log: every call goes to android.util.Log under the SDK's tag or the caller's.
package sdk.ads.kit.core.common.utils;

import android.util.Log;

/**
 * Each family ends in one android.util.Log level: debug at debug, log and print at info, warn at
 * warn. The error family (error, printError, logError, logErrorMessage) goes through error(tag,
 * message) at error level.
 */
public final class Logger {

    private static final String TAG = "AdSdk";

    private Logger() {
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, text(message));
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, text(message));
    }

    public static void print(String message) {
        Log.i(TAG, text(message));
    }

    public static void warn(String message) {
        Log.w(TAG, text(message));
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, text(message));
    }

    public static void printError(String message) {
        error(TAG, message);
    }

    public static void logError(String message) {
        error(TAG, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logErrorMessage(String message) {
        error(TAG, message);
    }

    // android.util.Log refuses a null message
    private static String text(String message) {
        // A null message is logged as the text "null".
        return String.valueOf(message);
    }
}
