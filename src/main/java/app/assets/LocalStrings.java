/*
 * Supplies the parental lock dialog texts, read from a JSON file in app-private storage and cached
 * in a static map. Each of the ten known keys has a built-in English default, used when the file
 * lacks that key. getLocalizedString triggers the load on first use and returns "" for any other
 * key.
 */
package app.assets;

import android.content.Context;

import sdk.ads.kit.core.common.utils.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class LocalStrings {

    private static HashMap<String, String> strings;

    private static final String TAG = "b";

    public static String getLocalizedString(Context context, String key) {

        ensureLoaded(context);

        if (strings.containsKey(key)) {
            return strings.get(key);
        } else {
            return "";
        }
    }

    /**
     * The map is rebuilt only when it is null or empty. Each load puts all ten keys, so it loads
     * once per process and later changes to the file are not seen.
     */
    private static void ensureLoaded(Context context) {
        if (strings == null || strings.isEmpty()) {
            strings = new HashMap<String, String>();
            JSONObject obj = readStringsFile(context);

            // A missing or unreadable file gives null, so every key falls back to its default.
            if (obj == null) {
                obj = new JSONObject();
            }

            // The embedded line break in these defaults puts each title on two lines.
            strings.put("parentalLockDialogTitleActivate", obj.optString("parentalLockDialogTitleActivate", "Activate\nParental Lock?"));
            strings.put("parentalLockDialogTitleDeActivate", obj.optString("parentalLockDialogTitleDeActivate", "Deactivate\nParental Lock?"));

            strings.put("parentalLockDialogTitleForGooglePlay", obj.optString("parentalLockDialogTitleForGooglePlay", "Parental Lock"));
            strings.put("parentalLockDialogWrongSelection", obj.optString("parentalLockDialogWrongSelection", "Wrong selection..."));
            strings.put("parentalLockDialogWrongSelectionTryAgain", obj.optString("parentalLockDialogWrongSelectionTryAgain", "TRY AGAIN"));
            strings.put("parentalLockDialogLockActivatedTitle", obj.optString("parentalLockDialogLockActivatedTitle", "LOCK ACTIVATED"));
            strings.put("parentalLockDialogLockDeactivatedTitle", obj.optString("parentalLockDialogLockDeactivatedTitle", "LOCK DEACTIVATED"));
            strings.put("parentalLockDialogMessageParentalLockActivationNew", obj.optString("parentalLockDialogMessageParentalLockActivationNew", "To block external links solve the equation"));
            strings.put("parentalLockDialogMessageParentalLockDeactivationNew", obj.optString("parentalLockDialogMessageParentalLockDeactivationNew" , "To enable external links solve the equation"));
            strings.put("parentalLockDialogMessageGooglePlayGateNew", obj.optString("parentalLockDialogMessageGooglePlayGateNew", "Solve the equation to access content"));
        }
    }

    /**
     * Reads "StringsFile" from the app's private files, joins its lines without separators and
     * parses the result as one JSON object. Any failure is logged and returns null.
     */
    public static JSONObject readStringsFile(Context context) {

        JSONObject obj = null;

        try {
            StringBuilder builder = new StringBuilder();

            FileInputStream fi = context.openFileInput("StringsFile");

            InputStreamReader inputStreamReader = new InputStreamReader(fi);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = null;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            inputStreamReader.close();
            obj = new JSONObject(builder.toString());

        } catch (Exception e) {
            Logger.logError(TAG, "Error when trying to load strings file: " + e.getMessage());
        }

        return obj;
    }
}
