// Test support: the ad server stand-in on a free port, a fresh SDK state between tests, and waiting on the main looper.
package sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dorlebex.db.DatabaseHelper;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import sdk.ads.kit.core.common.utils.SdkConfig;
import server.AdServerStub;

public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Starts the stand-in on a free 127.0.0.1 port and points the SDK at it. */
    public static AdServerStub startServer() throws Exception {
        AdServerStub server = new AdServerStub(0, new File("stubs/server/data"));
        server.start();
        SdkConfig.serverUrl = server.getBaseUrl();
        return server;
    }

    /** Clears SdkCore's and the database's process-wide state, which outlives a test in Robolectric's sandbox. */
    public static void resetSdk() throws Exception {
        SdkCore.initialized = false;
        SdkCore.testMode = false;
        Field field = SdkCore.class.getDeclaredField("sdkEventSubscriber");
        field.setAccessible(true);
        Object subscriber = field.get(null);
        if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
        field.set(null, null);
        Field database = DatabaseHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** The requests the stand-in received with this command, in order. */
    public static List<JSONObject> requests(AdServerStub server, String command) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : server.getRequests()) {
            if (command.equals(request.optString("command"))) {
                found.add(request.optJSONObject("params"));
            }
        }
        return found;
    }
}
