// Process-wide SDK settings: build type, logging switch, ad server address and the sdk type sent in request params.
package sdk.ads.kit.core.common.utils;

import org.json.JSONObject;

public final class SdkConfig {

    public static final int BUILD_TYPE_STANDARD = 0;
    public static final int BUILD_TYPE_EXTENDED = 1;
    public static final int BUILD_TYPE_CUSTOM = 2;

    public static final String HTML_BANNER = "html_banner";

    public static int buildType = BUILD_TYPE_STANDARD;
    public static boolean logsEnabled;

    /** The ad server's address; the host app sets it. */
    public static String serverUrl;

    private SdkConfig() {
    }

    /**
     * Takes logs_enabled and build_type from the server's build config; a null config changes nothing.
     */
    public static void apply(JSONObject buildConfig) {
        if (buildConfig == null) {
            return;
        }
        logsEnabled = buildConfig.optBoolean("logs_enabled", logsEnabled);
        buildType = buildConfig.optInt("build_type", buildType);
    }
}
