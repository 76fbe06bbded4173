// Sends the SDK validation request and turns the server's answer into a Response.
package sdk.ads.kit.core.network;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ads.kit.core.common.utils.JsonContainer;
import sdk.ads.kit.core.common.utils.Logger;
import sdk.ads.kit.core.common.utils.RequestParams;
import sdk.bridge.BridgeClient;
import sdk.bridge.BridgeCommand;
import sdk.core.SdkCore;

/**
 * Comments for BridgeManager below.
 */
public class BridgeManager {

    private static final String TAG = BridgeManager.class.getSimpleName();

    /**
     * Created lazily by getInstance; the three static values below are shared by every caller and
     * set only through init.
     */
    private static BridgeManager instance;
    private static String publisherId;
    private static String token;
    private static boolean testMode;

    /**
     * Call before validate: until then publisherId and token are null, and those keys are left out
     * of the request. The context is not used, and a second call replaces all three values.
     */
    public static void init(Context context, String publisherId, String token, boolean testMode) {
        BridgeManager.publisherId = publisherId;
        BridgeManager.token = token;
        BridgeManager.testMode = testMode;
    }

    /**
     * The context is not used; the first call creates the shared instance and later calls return
     * it.
     */
    public static BridgeManager getInstance(Context context) {
        if (instance == null) {
            instance = new BridgeManager();
        }
        return instance;
    }

    /**
     * Sends VALIDATE_SDK. An answer {"success":true,"data":{...}} gives onInitSuccess with the
     * data as app properties; no answer or any other answer gives onInitFailure.
     */
    public void validate(Activity activity, final ResponseListener<JsonContainer> listener) throws JSONException {
        RequestParams.Builder builder = new RequestParams.Builder();
        builder.setPublisherId(publisherId);
        builder.setSecurityToken(token);
        builder.setAppName(activity.getPackageName());
        builder.setSdkVersion(SdkCore.getVersion());
        builder.setOs("android");
        builder.setApiLevel(Build.VERSION.SDK_INT);
        // RequestParams has no test_mode setter, so its JSON text is parsed back and the boolean
        // added, giving for example {"publisher_id":"p1",...,"test_mode":false}.
        JSONObject params = new JSONObject(builder.build().toString());
        params.put("test_mode", testMode);

        // BridgeClient hands back null on any request failure, so this callback must treat null as
        // a failed validation.
        BridgeClient.send(BridgeCommand.VALIDATE_SDK, params, new BridgeClient.Callback() {
            @Override
            public void onResult(String response) {
                JSONObject data = null;
                if (response != null) {
                    try {
                        JSONObject answer = new JSONObject(response);
                        // optBoolean is false when success is missing or not a boolean, so
                        // {"success":true} without a data object also ends in onInitFailure.
                        if (answer.optBoolean("success")) {
                            data = answer.optJSONObject("data");
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON leaves data null, so the listener still gets
                        // onInitFailure instead of no call at all.
                        Logger.error(TAG, "Error when trying to parse the validation answer: " + e.getMessage());
                    }
                }
                if (data != null) {
                    // The data object becomes the app properties inside a JsonContainer, with
                    // status SUCCESS.
                    listener.onInitSuccess(new Response<JsonContainer>(Response.Status.SUCCESS, new JsonContainer(data)));
                } else {
                    listener.onInitFailure();
                }
            }
        });
    }
}
