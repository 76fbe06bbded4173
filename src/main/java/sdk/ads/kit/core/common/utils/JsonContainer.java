// The app properties (from the server or the database) as one JSON object with typed getters.
package sdk.ads.kit.core.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonContainer {

    private static final String[] OBJECT_KEYS = {"build_config", "panel_style", "feed_style", "flexi_style",
            "interstitial_style", "global_params_style", "banner_style"};

    private final JSONObject jsonObject;

    public JsonContainer(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * The build config as an object, whether it was kept as an object or as its text; null when absent or not an object.
     */
    public JSONObject getBuildConfig() {
        try {
            return toObject("build_config");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getDownloadUrl() {
        return getText("download_url");
    }

    public String getBackupUrl() {
        return getText("backup_url");
    }

    public String getHtmlVersion() {
        return getText("html_version");
    }

    public String getPanelStyle() {
        return getText("panel_style");
    }

    public String getFeedStyle() {
        return getText("feed_style");
    }

    public String getFlexiStyle() {
        return getText("flexi_style");
    }

    public String getInterstitialStyle() {
        return getText("interstitial_style");
    }

    public String getGlobalParamsStyle() {
        return getText("global_params_style");
    }

    public String getBannerStyle() {
        return getText("banner_style");
    }

    /**
     * Throws IllegalStateException when a present style or build_config is not a JSON object.
     */
    public void validate() {
        for (String key : OBJECT_KEYS) {
            try {
                toObject(key);
            } catch (JSONException e) {
                throw new IllegalStateException("Invalid app property " + key + ": " + e.getMessage());
            }
        }
    }

    private String getText(String key) {
        if (jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key);
    }

    private JSONObject toObject(String key) throws JSONException {
        if (jsonObject.isNull(key)) {
            return null;
        }
        Object value = jsonObject.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return new JSONObject(value.toString());
    }
}
