/*
 * Parses the content field of a provider response into ContentItem objects. parse expects a JSON
 * object with success true and a data object whose content_items array holds rows: the first row
 * lists field names, and each later row holds values in the same column order. The header becomes
 * indexMap, which each ContentItem uses to find its fields, and the items are then numbered by
 * their final list position. Style values in data are read and color-checked but not kept.
 */
package content.model;

import android.graphics.Color;

import sdk.ads.kit.core.common.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain data just extracted from a Content provider 'content' field
 */
public class ContentPayload implements Serializable {
    private HashMap<String, Integer> indexMap;
    private ArrayList<ContentItem> items;
    /**
     * Key names inside the data object; parsing looks them up exactly as spelled here.
     */
    private static String cornerRadiusKey = "viewItemCorenrRadiusPx";
    private static String containerBgColorKey = "containerViewBgColor";
    private static String headerColorKey = "headerColor";
    private static String footerColorKey = "footerColor";
    private static String headerTextKey = "headerText";
    private static String poweredByUrlKey = "powerd_by_url";
    private static String dataKey = "data";
    private static String contentItemsKey = "content_items";
    // Only read while parsing; a JSONArray is not Serializable.
    private transient JSONArray rawRows = new JSONArray();


    public ArrayList<ContentItem> getItems() {
        return this.items;
    }

    /**
     * Every failure, from invalid JSON to a bad color string, is caught and logged, so callers
     * must check hasItems instead of expecting an exception. Example: content_items
     * [["id","title"],["7","Foo"],["9","Bar"]] gives indexMap {id=0, title=1} and two items with
     * positions 0 and 1.
     */
    public void parse(String contentFieldPayload) {
        try {
            JSONObject jContentPayload = new JSONObject(contentFieldPayload);
            if (jContentPayload.optBoolean("success")) {
                // Read parameters from data object
                JSONObject jData = jContentPayload.optJSONObject(ContentPayload.dataKey);
                if (jData != null) {
                    String fieldName = null;
                    // Style values are only read here; an invalid color aborts the parsing
                    Color.parseColor(jData.optString("viewItemBgColor", "#ffffffff"));
                    jData.optInt(ContentPayload.cornerRadiusKey, 20);
                    Color.parseColor(jData.optString(containerBgColorKey, "#ffffffff"));

                    // Top Header and footer Colors
                    Color.parseColor(jData.optString(headerColorKey, "#ffffffff"));
                    Color.parseColor(jData.optString(footerColorKey, "#ffffffff"));

                    jData.optString(headerTextKey, "More Cool Stuff");
                    jData.optString(ContentPayload.poweredByUrlKey, "");
                    // Parse the elements
                    if (jData.has(ContentPayload.contentItemsKey)) {
                        // A fresh list is made on each parse that reaches content_items, so
                        // earlier items are dropped; if content_items is absent, the previous
                        // list, or null, stays.
                        this.items = new ArrayList<>();
                        this.rawRows = jData.optJSONArray(ContentPayload.contentItemsKey);
                        // Read the first array, holding the field names
                        if (this.rawRows != null && this.rawRows.length() > 0) {
                            // LinkedHashMap keeps header order; a repeated field name keeps its
                            // last column index.
                            HashMap<String, Integer> indexMap = new LinkedHashMap<>();

                            // getJSONArray throws if the header is not an array, which ends
                            // parsing with an empty item list.
                            JSONArray jFieldParams = this.rawRows.getJSONArray(0);
                            if (jFieldParams != null && jFieldParams.length() > 0) {
                                for (int i = 0; i < jFieldParams.length(); i++) {
                                    fieldName = jFieldParams.getString(i);
                                    indexMap.put(fieldName, i);
                                }
                            }
                            if (indexMap.size() > 0) {
                                this.indexMap = indexMap;

                                // Row 0 is the header, so values start at row 1; a row that is not
                                // an array is logged and skipped without stopping the rest.
                                for (int rowIndex = 1; rowIndex < this.rawRows.length(); rowIndex++) {
                                    try {
                                        JSONArray jFieldValues = this.rawRows.getJSONArray(rowIndex);
                                        ContentItem item = new ContentItem(jFieldValues, indexMap);
                                        this.items.add(item);

                                    } catch (JSONException e) {
                                        Logger.error("Error parsing Content data item!");
                                    }
                                }
                            }
                        }
                        // Set item position fields (zero based array index)
                        for (int i = 0; i < this.items.size(); i++) {
                            // Numbering after the loop keeps positions contiguous even when rows
                            // were skipped; for example, if only rows 1 and 3 parse, they become
                            // positions 0 and 1.
                            this.items.get(i).setPosition(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Error parsing Content data object!\n" + e.getMessage());
        }
    }

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    public void setSubtitle(String subTitle) {
    }

    public void setFooterNote(String footerNote) {
    }

    /**
     * False both before any successful parse, when the list is null, and when every row was
     * skipped.
     */
    public boolean hasItems() {
        return this.items != null && !this.items.isEmpty();
    }
}
