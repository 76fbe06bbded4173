/*
 * Builds one content entry from a row of a tabular JSON payload, where a map from field name to
 * column index tells which array slot holds each value. The constructor reads only the fields the
 * map names, normalizes thumbnail URLs, turns the numeric type into a ContentAction and picks a
 * background color, falling back to a color chosen by action. The extras object from the ext
 * column backs the HTML and top-bar getters. Custom writeObject and readObject carry the JSON
 * members as text so the item survives Java serialization.
 */
package content.model;

import android.graphics.Color;

import sdk.action.ContentAction;
import sdk.action.HtmlType;
import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.ads.kit.core.common.utils.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data structure for handling Content provider data
 */
public class ContentItem implements Serializable {
    private String id;
    private String title;
    private String thumbUrl;
    public String secThumbUrl;
    /**
     * Stays NONE when there is no type column or its value cannot be mapped.
     */
    private ContentAction action = ContentAction.NONE;
    private String data;
    private boolean promoted;
    private String advertiserId;
    private String impressionUrl = null;
    // JSON values are not Serializable: writeObject and readObject keep them as their text.
    private transient JSONArray rawFields = new JSONArray();
    private transient JSONObject extras = new JSONObject();
    /**
     * Holds -1 until a color is found; the constructor uses -1 as its not-set test.
     */
    private int bgColor = -1;
    /**
     * Zero-based index in the parsed list, assigned by ContentPayload after all rows are read.
     */
    private int position;

    public ContentItem(){
        Color.parseColor("#484848");
    }

    /**
     * jFieldValues is one value row and indexMap maps each header name to its column. A null row
     * leaves every field at its default. indexMap must be non-null whenever the row is, because
     * each lookup calls containsKey on it.
     */
    public ContentItem(JSONArray jFieldValues, HashMap<String, Integer> indexMap) {
        Color.parseColor("#484848");
        if (jFieldValues != null) {
            this.rawFields = jFieldValues;
            if (indexMap.containsKey("id")) {
                this.id = jFieldValues.optString(indexMap.get("id"), "");
            }

            if (indexMap.containsKey("thumb")) {
                // optString yields "" for an absent slot, so normalizeUrl always receives a
                // non-null string.
                this.thumbUrl = DisplayUtil.normalizeUrl(jFieldValues.optString(indexMap.get("thumb"), ""));
            }
            if (indexMap.containsKey("sec_thumb")) {
                this.secThumbUrl = DisplayUtil.normalizeUrl(jFieldValues.optString(indexMap.get("sec_thumb"), ""));
            }

            if (indexMap.containsKey("type")) {
                try {
                    // optInt gives -1 for an absent or non-numeric slot; any exception thrown by
                    // fromValue is logged and the action drops back to NONE.
                    this.action = ContentAction.fromValue(jFieldValues.optInt(indexMap.get("type"), -1));
                } catch (Exception e) {
                    Logger.warn("Error parsing single content item Action : \n" + e.getMessage());
                    this.action = ContentAction.NONE;
                }
            }

            if (indexMap.containsKey("data")) {
                this.data = jFieldValues.optString(indexMap.get("data"), "");
            }
            if (indexMap.containsKey("title")) {
                this.title = jFieldValues.optString(indexMap.get("title"), "");
            }
            if (indexMap.containsKey("lang")) {
                jFieldValues.optString(indexMap.get("lang"), "");
            }
            if (indexMap.containsKey("advertiser_id")) {
                // Defaults to "0" when the column exists but the slot is missing.
                this.advertiserId = jFieldValues.optString(indexMap.get("advertiser_id"), "0");
            }
            if (indexMap.containsKey("promoted")) {
                // Only a value equal to 1 counts as promoted; 0, 2 or a missing slot give false.
                this.promoted = jFieldValues.optInt(indexMap.get("promoted"), 0) == 1;
            }

            if (indexMap.containsKey("bg_color")) {
                String value = jFieldValues.optString(indexMap.get("bg_color"), "#ffffff");
                if (value != null) {
                    try {
                        // Opaque white "#ffffff" parses to 0xFFFFFFFF, which is -1 as an int.
                        // White, which is also the default for a missing slot, is therefore
                        // treated like no color and replaced below for the listed actions. An
                        // unparsable value is ignored and likewise leaves -1.
                        bgColor = Color.parseColor(value);
                    } catch (Exception e) {
                    }
                }
            }

            // Fall back to a color derived from the action type
            if (this.bgColor == -1 && this.action != null) {
                try {
                    // Only these action types get a fallback color; any other action keeps -1.
                    if (this.action == ContentAction.EXTERNAL_BROWSER_URL || this.action == ContentAction.WEB_GAME_URL) {
                        this.bgColor = Color.parseColor("#b0d63a");
                    } else if (this.action == ContentAction.WEBSITE_URL) {
                        this.bgColor = Color.parseColor("#f8a850");
                    } else if (this.action == ContentAction.GOOGLE_PLAY_APPLICATION || this.action == ContentAction.PROMOTED_PLAY_APPLICATION) {
                        this.bgColor = Color.parseColor("#4aaed3");

                    }
                } catch (Exception e) {
                }
            }

            if (indexMap.containsKey("img_ratio")) {
                jFieldValues.optDouble(indexMap.get("img_ratio"));
            }
            if (indexMap.containsKey("ext")) {
                // optJSONObject returns null when the slot is not an object, which replaces the
                // empty default; the extras getters check for null.
                this.extras = jFieldValues.optJSONObject(indexMap.get("ext"));
            }
            if (indexMap.containsKey("impUrl")) {
                // Stays null unless the slot holds a value.
                this.impressionUrl = jFieldValues.optString(indexMap.get("impUrl"), null);
            }
        }
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public ContentAction getAction() {
        return action;
    }

    public void setAction(ContentAction action){ this.action = action;}

    public void setId(String id) {
        this.id = id;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public JSONArray getRawFields() {
        return rawFields;
    }

    /**
     * True when extras exist but lack the key; false when the key says so or when extras is null.
     */
    public boolean isUseNativeTopBar() {
        if (this.extras != null) {
            return this.extras.optBoolean("useNativeTopBar", true);
        }
        return false;
    }

    public JSONObject getExtras() {
        return this.extras;
    }

    public String getHtmlUrl() {
        if (this.extras != null) {
            return this.extras.optString("html_url", null);
        }
        return null;
    }

    /**
     * A missing html_type reads as NONE's own value, so the default is fromValue(toValue(NONE));
     * with no extras, NONE is returned directly.
     */
    public HtmlType getHtmlType() {
        HtmlType ret = HtmlType.NONE;
        if (this.extras != null) {
            int type = this.extras.optInt("html_type", HtmlType.toValue(ret));
            return HtmlType.fromValue(type);
        }
        return ret;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPromoted() {
        return promoted;
    }

    /**
     * Writes rawFields then extras as strings, keeping null as null; readObject must read them in
     * this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(rawFields == null ? null : rawFields.toString());
        out.writeObject(extras == null ? null : extras.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String fields = (String) in.readObject();
        String extrasText = (String) in.readObject();
        try {
            // Malformed JSON text is rethrown as IOException, so deserialization fails instead of
            // yielding a half-built item.
            rawFields = fields == null ? null : new JSONArray(fields);
            extras = extrasText == null ? null : new JSONObject(extrasText);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

}
