// Builds tracking events (events, impressions, conversions) and hands them to EventManager.
package com.adsdk.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ads.analytics.EventManager;
import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.ads.kit.core.common.utils.Logger;
import sdk.ads.kit.core.common.utils.StorageUtils;
import sdk.core.SdkCore;

/**
 * One shared instance turns calls into JSON events and passes each one to EventManager.
 */
public class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();

    public static final String EVENT_TYPE = "event";
    public static final String ERROR_TYPE = "error";

    private static Tracker instance;

    /**
     * The instance is created on the first call; the context is not stored.
     */
    public static Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    /**
     * The event starts with the common fields from newEvent, then adds params and the three
     * labels; a JSONException is logged and the event is not sent.
     */
    public void trackEvent(Context context, String widgetType, String styleId, String type, EventParams params,
                           String category, String action, String label) {
        try {
            JSONObject event = newEvent(context, type, widgetType, styleId);
            // Null params leave the "params" key out of the event.
            if (params != null) {
                event.put("params", params.data);
            }
            // org.json's put with a null value removes the key, so a null category, action or
            // label is simply absent from the event.
            event.put("category", category);
            event.put("action", action);
            event.put("label", label);
            EventManager.getInstance(context).send(event);
        } catch (JSONException e) {
            Logger.error(TAG, "Error when trying to track event: " + e.getMessage());
        }
    }

    /**
     * The name argument becomes the event's "type" field.
     */
    public void trackImpression(Context context, String widgetType, String styleId, String name, String publisherId,
                                String journalId, String itemId, int index) {
        try {
            JSONObject event = newEvent(context, name, widgetType, styleId);
            event.put("publisherId", publisherId);
            event.put("journalId", journalId);
            event.put("itemId", itemId);
            event.put("index", index);
            EventManager.getInstance(context).send(event);
        } catch (JSONException e) {
            Logger.error(TAG, "Error when trying to track impression: " + e.getMessage());
        }
    }

    /**
     * The type is fixed to "Conversion", and the widget, currency and index fields are added after
     * the common ones.
     */
    public void trackConversion(Context context, String widgetType, String styleId, EventParams params,
                                String conversionWidgetType, String journalId, String widgetId, int index,
                                int currencyType, int currencyAmount) {
        try {
            JSONObject event = newEvent(context, "Conversion", widgetType, styleId);
            event.put("params", params.data);
            event.put("conversionWidgetType", conversionWidgetType);
            event.put("journalId", journalId);
            event.put("widgetId", widgetId);
            event.put("index", index);
            event.put("currencyType", currencyType);
            event.put("currencyAmount", currencyAmount);
            EventManager.getInstance(context).send(event);
        } catch (JSONException e) {
            Logger.error(TAG, "Error when trying to track conversion: " + e.getMessage());
        }
    }

    /**
     * The fields every event carries.
     */
    private JSONObject newEvent(Context context, String type, String widgetType, String styleId) throws JSONException {
        // Common fields are written first, so a key of the same name put later by a caller
        // replaces them.
        JSONObject event = new JSONObject();
        event.put("type", type);
        event.put("widgetType", widgetType);
        event.put("styleId", styleId);
        event.put("DeveloperID", SdkCore.getPublisherId());
        event.put("sessionId", DisplayUtil.getSessionId());
        event.put("advertisingId", StorageUtils.loadAdvertisingId(context));
        // Wall-clock milliseconds taken when the event is built, not when it is sent.
        event.put("time", System.currentTimeMillis());
        return event;
    }
}
