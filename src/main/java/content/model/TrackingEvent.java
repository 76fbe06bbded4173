/*
 * Holds one tracking event as a JSON object whose keys are set and read through typed accessors,
 * and serializes it with toJson. Setters swallow JSONException, and getters fall back to per-key
 * defaults when a key is absent.
 */
package content.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvent {
    private JSONObject data = new JSONObject();

    public TrackingEvent() {
        this.data = new JSONObject();
    }

    /**
     * Invalid JSON is ignored and the empty object from the field initializer stays, so new
     * TrackingEvent("oops").toJson() returns "{}".
     */
    public TrackingEvent(String json) {
        try {
            this.data = new JSONObject(json);
        } catch (JSONException e) {
        }
    }

    public void setPositionIndex(int pos) {
        try {
            this.data.put("positionIndex", pos);
        } catch (JSONException e) {
        }
    }

    public int getPositionIndex() {
        // Returns 0 when no position was set.
        return this.data.optInt("positionIndex");
    }

    /**
     * Passing null removes the key, so the getter then returns its default.
     */
    public void setAdvertisingId(String advId) {
        try {
            this.data.put("advertisingId", advId);
        } catch (JSONException e) {
        }
    }

    public String getAdvertisingId() {
        return this.data.optString("advertisingId", "");
    }

    public void setContentType(String contentType) {
        try {
            this.data.put("contentType", contentType);
        } catch (JSONException e) {
        }
    }

    public String getContentType() {
        return this.data.optString("contentType", "");
    }

    public void setPackageName(String pkgName) {
        try {
            this.data.put("packageName", pkgName);
        } catch (JSONException e) {
        }
    }

    public String getPackageName() {
        return this.data.optString("packageName", "");
    }

    public void setName(String name) {
        try {
            this.data.put("name", name);
        } catch (JSONException e) {
        }
    }

    public String getName() {
        return this.data.optString("name", "");
    }

    public void setTimeStamp(String timeStamp) {
        try {
            this.data.put("timeStamp", timeStamp);
        } catch (JSONException e) {
        }
    }

    public String getTimeStamp() {
        // A missing time stamp reads as "-1", unlike the other string getters, which return "" or
        // null.
        return this.data.optString("timeStamp", "-1");
    }

    public void setStyleId(String styleId) {
        try {
            this.data.put("styleId", styleId);
        } catch (JSONException e) {
        }
    }

    public String getStyleId() {
        // Returns null rather than "" when unset, as getWidgetType does too.
        return this.data.optString("styleId", null);
    }

    public void setWidgetType(String type) {
        try {
            this.data.put("widgetType", type);
        } catch (JSONException e) {
        }
    }

    public String getWidgetType() {
        return this.data.optString("widgetType", null);
    }

    /**
     * Only the keys that were set appear in the output.
     */
    public String toJson() {
        return this.data.toString();
    }
}
