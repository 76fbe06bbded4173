// Builds the SDK's own log events and sends events to the ad server.
package sdk.ads.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ads.kit.core.common.utils.Logger;
import sdk.bridge.BridgeClient;
import sdk.bridge.BridgeCommand;

/**
 * The process-wide instance holds the ids set by init; logEvent drops events above logLevel and
 * otherwise sends them as JSON through the bridge's SEND_EVENT command.
 */
public class EventManager {

    private static final String TAG = EventManager.class.getSimpleName();

    /**
     * Events with a level above logLevel are not sent.
     */
    public static int logLevel = 1;
    public static int defaultLevel = 1;

    private static EventManager instance;

    private String developerId;
    private long sessionId;

    public static EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Keeps DeveloperID, SessionID and log_level from params.
     */
    public void init(Context context, JSONObject params) {
        // A missing DeveloperID stays null and a missing SessionID becomes 0. An absent log_level
        // keeps the current level, and since logLevel is static the new level applies to every
        // caller.
        developerId = params.optString("DeveloperID", null);
        sessionId = params.optLong("SessionID");
        logLevel = params.optInt("log_level", logLevel);
    }

    public void logEvent(Context context, String widgetType, String styleId, int level,
                         String category, String action, String label) {
        // With logLevel 1, events of level 0 or 1 are sent and level 2 is dropped.
        if (level > logLevel) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null developer id or style
            // leaves that key out.
            event.put("DeveloperID", developerId);
            event.put("SessionID", sessionId);
            event.put("widgetType", widgetType);
            event.put("styleId", styleId);
            event.put("level", level);
            event.put("category", category);
            event.put("action", action);
            event.put("label", label);
            event.put("time", System.currentTimeMillis());
            send(event);
        } catch (JSONException e) {
            // A failed build is only logged, and the event is not sent.
            Logger.error(TAG, "Error when trying to build event: " + e.getMessage());
        }
    }

    public void send(JSONObject event) {
        BridgeClient.send(BridgeCommand.SEND_EVENT, event, null);
    }
}
