// Key/values a page stores and reads back, kept in preferences per scope (StoreType).
package sdk.ads.kit.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalParameters {

    private static final String PREFS_NAME = "sdk_local_parameters";

    private LocalParameters() {
    }

    /**
     * Adds the keys of jsonData (a JSON object's text) to the scope; overWrite "true" replaces existing keys,
     * otherwise only new keys are added.
     */
    public static void store(Context context, String widgetType, String url, String jsonData, String overWrite,
                             StoreType storeType) {
        String scope = scopeKey(storeType, widgetType, url);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean replace = "true".equalsIgnoreCase(overWrite);
        try {
            JSONObject stored = new JSONObject(prefs.getString(scope, "{}"));
            JSONObject data = new JSONObject(jsonData);
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (replace || !stored.has(key)) {
                    stored.put(key, data.get(key));
                }
            }
            prefs.edit().putString(scope, stored.toString()).apply();
        } catch (JSONException e) {
            Logger.error("Error when trying to store local parameters: " + e.getMessage());
        }
    }

    /**
     * The parameter's value from the URL scope, then WIDGET, then GLOBAL; "" when none has it.
     */
    public static String load(Context context, String widgetType, String url, String parameter) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        StoreType[] order = {StoreType.URL, StoreType.WIDGET, StoreType.GLOBAL};
        for (StoreType storeType : order) {
            try {
                JSONObject stored = new JSONObject(prefs.getString(scopeKey(storeType, widgetType, url), "{}"));
                if (stored.has(parameter)) {
                    return stored.optString(parameter);
                }
            } catch (JSONException e) {
                Logger.error("Error when trying to load local parameters: " + e.getMessage());
            }
        }
        return "";
    }

    private static String scopeKey(StoreType storeType, String widgetType, String url) {
        switch (storeType) {
            case WIDGET:
                return "widget:" + widgetType;
            case URL:
                return "url:" + url;
            default:
                return "global";
        }
    }
}
