// Static storage helpers: the advertising id kept in preferences, the assets folder and the storage and screen sizes.
package sdk.ads.kit.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import java.io.File;
import java.util.UUID;

public final class StorageUtils {

    private static final String ADVERTISING_ID = "ADVERTISING_ID";

    private StorageUtils() {
    }

    /**
     * The advertising id: without Play services it is a random id made on first call and kept in preferences.
     */
    public static String loadAdvertisingId(Context context) {
        SharedPreferences prefs = PrefsUtil.getPreferences(context);
        String id = prefs.getString(ADVERTISING_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(ADVERTISING_ID, id).apply();
        }
        return id;
    }

    /** filesDir/assets, created when missing. */
    public static File getAssetsFolder(Context context) {
        File folder = new File(context.getFilesDir(), "assets");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static Point getScreenSize(Context context) {
        return ScreenInfo.getScreenSize(context);
    }

    /** Total bytes of the app's internal storage. */
    public static long getStorageSize(Context context) {
        return context.getFilesDir().getTotalSpace();
    }
}
