// The SDK's shared preferences file.
package sdk.ads.kit.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Comments for PrefsUtil below.
 */
public final class PrefsUtil {

    /**
     * Callers that go through getPreferences, such as StorageUtils for the stored advertising id,
     * share this one file.
     */
    private static final String PREFS_NAME = "sdk_preferences";

    private PrefsUtil() {
    }

    static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; each call names the same file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply() makes the new value visible at once in memory and writes it to disk in the
        // background.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
