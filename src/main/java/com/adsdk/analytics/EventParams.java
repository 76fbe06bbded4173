// Extra key/values carried by one Tracker event.
package com.adsdk.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import sdk.ads.kit.core.common.utils.Logger;

public class EventParams {

    private static final String TAG = EventParams.class.getSimpleName();

    final JSONObject data = new JSONObject();

    public void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            Logger.error(TAG, "Error when trying to put " + key + ": " + e.getMessage());
        }
    }

    /**
     * The keys of a JSON object text are merged in; any other text is kept under "type".
     */
    public void append(String text) {
        try {
            JSONObject object = new JSONObject(text);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, object.get(key));
            }
        } catch (JSONException e) {
            put("type", text);
        }
    }
}
