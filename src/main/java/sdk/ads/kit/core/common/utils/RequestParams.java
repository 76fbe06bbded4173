// The device, app and SDK facts sent with a request, built field by field; toString() is the JSON text.
package sdk.ads.kit.core.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only Builder can create one, because the constructor is private, so every instance wraps a
 * builder's JSON object.
 */
public class RequestParams {

    /**
     * This is the builder's own object, passed over as-is by build(), so setters called on that
     * Builder afterwards also change what this instance prints.
     */
    private final JSONObject params;

    private RequestParams(JSONObject params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // BridgeManager parses this text back into a JSONObject when it needs to add a key that
        // Builder has no setter for.
        return params.toString();
    }

    /**
     * Each setter returns the same Builder so calls can be chained; setting one key twice keeps
     * the last value, since JSONObject.put replaces it.
     */
    public static class Builder {

        private final JSONObject params = new JSONObject();

        /**
         * On Android, put with a null value removes the key instead of storing null, so an unset
         * publisher id or token is simply left out of the JSON.
         */
        private Builder put(String key, Object value) {
            try {
                params.put(key, value);
            } catch (JSONException e) {
                Logger.error("Error when trying to set request param " + key + ": " + e.getMessage());
            }
            return this;
        }

        public Builder setPublisherId(String publisherId) {
            return put("publisher_id", publisherId);
        }

        public Builder setSecurityToken(String securityToken) {
            return put("security_token", securityToken);
        }

        public Builder setAppName(String appName) {
            return put("app_name", appName);
        }

        public Builder setSdkPlatform(String sdkPlatform) {
            return put("sdk_platform", sdkPlatform);
        }

        public Builder setSdkVersion(String sdkVersion) {
            return put("sdk_version", sdkVersion);
        }

        public Builder setApiLevel(int apiLevel) {
            // Int, long and float values are stored as JSON numbers, not text, so for example
            // api_level 33 prints as 33 rather than "33".
            return put("api_level", apiLevel);
        }

        public Builder setOs(String os) {
            return put("os", os);
        }

        public Builder setSdkType(String sdkType) {
            return put("sdk_type", sdkType);
        }

        public Builder setNetworkType(String networkType) {
            return put("network_type", networkType);
        }

        public Builder setCarrier(String carrier) {
            return put("carrier", carrier);
        }

        public Builder setBatteryLevel(int batteryLevel) {
            return put("battery_level", batteryLevel);
        }

        public Builder setLanguage(String language) {
            return put("language", language);
        }

        public Builder setSignature(String signature) {
            return put("signature", signature);
        }

        public Builder setStorageSize(long storageSize) {
            return put("storage_size", storageSize);
        }

        public Builder setManufacturer(String manufacturer) {
            return put("manufacturer", manufacturer);
        }

        public Builder setModel(String model) {
            return put("model", model);
        }

        public Builder setTimeZone(String timeZone) {
            return put("time_zone", timeZone);
        }

        public Builder setDensity(float density) {
            // A float that is NaN or infinite fails in put and is logged, leaving density out of
            // the request.
            return put("density", density);
        }

        public Builder setScreenLayout(int screenLayout) {
            return put("screen_layout", screenLayout);
        }

        public Builder setNetworkInfo(String networkInfo) {
            return put("network_info", networkInfo);
        }

        public Builder setDiskSpace(long diskSpace) {
            return put("disk_space", diskSpace);
        }

        public Builder setDeviceId(String deviceId) {
            return put("device_id", deviceId);
        }

        public Builder setMemory(long memory) {
            return put("memory", memory);
        }

        public Builder setScreenHeight(int screenHeight) {
            return put("screen_height", screenHeight);
        }

        public Builder setScreenWidth(int screenWidth) {
            return put("screen_width", screenWidth);
        }

        public Builder setWidgetType(String widgetType) {
            return put("widget_type", widgetType);
        }

        public Builder setSessionId(String sessionId) {
            return put("session_id", sessionId);
        }

        /**
         * Further setters on this Builder after build() still reach the returned object, since
         * both hold one JSONObject.
         */
        public RequestParams build() {
            return new RequestParams(params);
        }
    }
}
