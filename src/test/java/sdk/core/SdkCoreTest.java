// SdkCore.initialize against the ad server stand-in: the whole job, sessions, the receiver and the error paths.
package sdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sdk.core.SdkTestSupport.*;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import app.ui.dialog.ParentalLockSettings;
import com.dorlebex.sdk.api.receivers.SdkReceiver;
import dorlebex.db.DatabaseHelper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import sdk.action.ContentAction;
import sdk.ads.kit.core.common.SdkEvent.Type;
import sdk.ads.kit.core.common.utils.*;
import sdk.bridge.FileDownloader;
import server.AdServerStub;

/**
 * Swaps the Urls shadow in for every WebView in this class, so each load and cache clear is
 * counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkCoreTest.Urls.class)
public class SdkCoreTest {

    @Implements(WebView.class)
    public static class Urls extends ShadowWebView {
        /**
         * Static counters shared by all WebViews. They outlive a test, so setUp clears them each
         * time.
         */
        static final List<String> loaded = new ArrayList<>();
        static int cleared;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // Passes the call on to the parent shadow so its own record of the last loaded address
            // still works.
            super.loadUrl(url);
        }

        @Override
        @Implementation
        protected void clearCache(boolean includeDiskFiles) {
            // Counted whatever the includeDiskFiles argument is.
            cleared++;
            super.clearCache(includeDiskFiles);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * SDK event types in the order they arrive, filled by the listener registered in setUp before
     * any initialize call.
     */
    private final List<Type> events = new ArrayList<>();
    private AdServerStub server;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        Urls.loaded.clear();
        Urls.cleared = 0;
        // The controller is kept so the second test can pause, stop and destroy the Activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        SdkCore.registerSdkEvents(e -> events.add(e.getType()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject sent(String action) {
        // Returns the first SEND_EVENT request whose action matches, or null. The waitFor
        // conditions treat null as "not sent yet".
        for (JSONObject e : requests(server, "SEND_EVENT")) {
            if (action.equals(e.optString("action"))) return e;
        }
        return null;
    }

    private int receivers() {
        // Counts receivers that match a package-added intent, both those declared in the manifest
        // and those registered at runtime. That is why the count is 2 after initialize and 1 after
        // the Activity is destroyed.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))).size();
    }

    // The whole job: validation, events, saved properties, banner page (a new version clears the web cache), global style,
    // session, receiver (+ manifest's copy).
    @Test
    public void initializeAgainstServer() throws Exception {
        // An edited copy of the server's properties is written to the temporary folder, so the
        // shared data file is left unchanged.
        String props = Files.readString(Path.of("stubs/server/data/app_properties.json")).replace("Default\": 0", "Default\": 1");
        Files.writeString(tmp.getRoot().toPath().resolve("app_properties.json"), props);
        server = new AdServerStub(0, tmp.getRoot());
        server.start();
        SdkConfig.serverUrl = server.getBaseUrl();
        // An older html_version is stored first, so the one the server sends differs. This makes
        // one cache clear expected below.
        DatabaseHelper.getInstance(activity).getAppProperties().insertAppProperties(
                new JsonContainer(new JSONObject().put("html_version", "https://127.0.0.1/wrapper/old.html")));

        SdkCore.initialize(activity, "12345", "tok-1");
        // Waits for all three because they finish along separate paths of initialization.
        waitFor(() -> events.contains(Type.INIT_SDK) && sent("SDK Init") != null
                && ParentalLockSettings.isLockActive(activity));

        JSONObject v = requests(server, "VALIDATE_SDK").get(0);
        // Both fields are joined so one assertion checks them together.
        assertEquals("12345 tok-1", v.getString("publisher_id") + " " + v.getString("security_token"));
        for (String[] ev : new String[][] {{"Session Start", "Session"}, {"SDK Init", "SDK"}}) {
            JSONObject e = sent(ev[0]);
            // On fresh state, both the session event and the init event carry session 1.
            assertEquals(ev[1] + " 12345 1", e.getString("category") + " " + e.get("DeveloperID") + " " + e.get("SessionID"));
        }
        assertEquals(List.of(Type.INIT_SDK), events);
        assertTrue(SdkCore.isInitialized());
        assertEquals("12345", SdkCore.getPublisherId());
        assertEquals("0.8.8.5", SdkCore.getVersion());

        // Builds the expected properties the same way the served copy is built, with the server's
        // real port put in place of the PORT placeholder.
        JSONObject expected = new JSONObject(props.replace(":PORT/", ":" + server.getPort() + "/"));
        JSONObject stored = DatabaseHelper.getInstance(activity).getAppProperties().loadAppProperties().getJsonObject();
        for (String key : new String[] {"download_url", "html_version", "build_config", "panel_style", "global_params_style"}) {
            // Stored values are strings, so each expected value, including nested JSON, is
            // compared as text.
            assertEquals(expected.get(key).toString(), stored.get(key));
        }
        for (String[] url : new String[][] {{"downloadUrl", "files/"}, {"backupUrl", "backup/"}}) {
            // FileDownloader keeps its addresses in static fields, read here by reflection: the
            // server base plus "files/" and "backup/".
            assertEquals(server.getBaseUrl() + url[1], ReflectionHelpers.getStaticField(FileDownloader.class, url[0]));
        }
        assertTrue(Urls.loaded.contains("https://127.0.0.1/wrapper/index.html"));
        // Exactly one clear, because the stored page version changed from the older value to the
        // server's.
        assertEquals(1, Urls.cleared);
        assertEquals(1, activity.getSharedPreferences("events_shared_preferences", 0).getLong("last_session_id", 0));
        assertEquals(2, receivers());
        // Nothing was logged under the SDK's log tag during initialization.
        assertTrue(ShadowLog.getLogsForTag("NIMBUS SDK").isEmpty());
        // The manifest's receiver component is disabled, yet it still counts in receivers().
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, SdkReceiver.class)));
    }

    // Second initialize: session 2, "SDK Already Initiated", the same page version keeps the cache;
    // destroy unregisters (Robolectric keeps the manifest's copy).
    @Test
    public void secondInitializeThenDestroy() throws Exception {
        server = startServer();
        SdkCore.initialize(activity, "12345", "t");
        waitFor(() -> SdkCore.isInitialized());
        SdkCore.initialize(activity, "12345", "t");
        // The second call adds a second event type and sends the already-initiated event.
        waitFor(() -> events.size() == 2 && sent("SDK Already Initiated") != null);
        // The page version stored by the first call matches the server's, so the cache is not
        // cleared.
        assertEquals(0, Urls.cleared);
        // Each initialize starts a new session, so the second one is session 2 both in the event
        // and in the saved preference.
        assertEquals(2, sent("SDK Already Initiated").getLong("SessionID"));
        assertEquals(2, activity.getSharedPreferences("events_shared_preferences", 0).getLong("last_session_id", 0));
        // Destroying the Activity unregisters the runtime receiver and leaves only the manifest's
        // one.
        controller.pause().stop().destroy();
        assertEquals(1, receivers());
    }

    // Bad parameters throw before any request; no or a refused answer, bad stored properties and the demo id.
    @Test
    public void errorPaths() throws Exception {
        server = startServer();
        // Each row holds a publisher id, a token and the word the error message must begin with. A
        // 49-character token is rejected, while the 48-character one used below passes.
        String[][] bad = {{"abc", "t", "publisher"}, {null, "t", "publisher"}, {"1", "x".repeat(49), "Security"}};
        for (String[] b : bad) {
            // Bad parameters throw synchronously, before any request is sent.
            RuntimeException e = assertThrows(RuntimeException.class, () -> SdkCore.initialize(activity, b[0], b[1]));
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid " + b[2]));
        }

        // An empty token passes the local checks, but the server's refusal gives the
        // no-server-result failure after exactly one validation request.
        SdkCore.initialize(activity, "12345", "");
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of(Type.INIT_SDK_FAIL_NO_SERVER_RESULT), events);
        assertEquals(1, requests(server, "VALIDATE_SDK").size());
        assertFalse(SdkCore.isInitialized());

        server.stop();
        events.clear();
        SdkCore.initialize(activity, "5", "x".repeat(48));
        // The demo-id notice is shown as a toast synchronously, before the request fails against
        // the stopped server.
        assertEquals("Notice ! You are using Demo PUBLISHER ID ! " + activity.getPackageName(), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of(Type.INIT_SDK_FAIL_NO_SERVER_RESULT), events);
        assertFalse(SdkCore.isInitialized());

        events.clear();
        DatabaseHelper.getInstance(activity).getAppProperties().insertAppProperties(
                new JsonContainer(new JSONObject().put("panel_style", "x")));
        SdkCore.initialize(activity, "12345", "t");
        // Invalid stored panel_style fails during the call itself, so the event is checked with no
        // wait.
        assertEquals(List.of(Type.INIT_SDK_FAIL_VALIDATION_EXCEPTION), events);

        // fromValue rejects the value 8 with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ContentAction.fromValue(8));
    }
}
