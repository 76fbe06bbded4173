// Tests of the server's styles applied and their assets cached (AssetLoader, ConfigApplier, FileDownloader, LocalStrings).
package app.assets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sdk.core.SdkTestSupport.*;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import app.assets.AssetLoader.StyleLoadTask.StyleType;
import app.ui.dialog.ParentalLockSettings;
import dorlebex.db.AppPropertiesTable;
import dorlebex.db.DatabaseHelper;
import sdk.ads.kit.core.common.utils.JsonContainer;
import sdk.ads.kit.core.common.utils.StorageUtils;
import sdk.bridge.FileDownloader;
import sdk.core.BannerView;
import sdk.core.InterstitialAd;
import sdk.core.SdkCore;
import server.AdServerStub;

/**
 * Each test gets a reset SDK, a fresh stub server and a new Activity; load() turns the
 * asynchronous style load into a synchronous call whose Boolean result the tests assert.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

    private AdServerStub server;
    private Activity activity;
    /**
     * Set only by the load callback, so it stays null when the callback never fires, which
     * errors() uses to tell a skipped callback from a false result.
     */
    private Boolean result;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        // Makes AsyncTask background work run inline on the calling thread, so idling the main
        // looper in load() is all that is left to deliver the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppPropertiesTable table() {
        return DatabaseHelper.getInstance(activity).getAppProperties();
    }

    private JSONObject props() throws Exception {
        // The stub properties name their assets with a ':PORT/' placeholder; with the server on
        // port 40123 it becomes ':40123/', so every asset address points at this run's server.
        return new JSONObject(Files.readString(new File("stubs/server/data/app_properties.json").toPath())
                .replace(":PORT/", ":" + server.getPort() + "/"));
    }

    private void store(JSONObject p) {
        JsonContainer c = new JsonContainer(p);
        table().insertAppProperties(c);
        // The download and backup addresses go to FileDownloader's static setters as well as into
        // the table, so every store() of edited properties keeps both in step.
        FileDownloader.setDownloadUrl(c.getDownloadUrl());
        FileDownloader.setBackupUrl(c.getBackupUrl());
    }

    private Boolean load(StyleType type) {
        // Cleared first so a value left by an earlier load cannot satisfy the next assertion.
        result = null;
        AssetLoader.loadStyleAsync(activity, type, s -> result = s);
        // Drains the main looper so the completion callback has run before result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private File asset(String name) {
        return new File(StorageUtils.getAssetsFolder(activity), name);
    }

    // The whole job: SdkCore stores the server's properties, then the banner style fetches its asset and is saved.
    @Test
    public void bannerStyleAfterInitialize() throws Exception {
        SdkCore.initialize(activity, "1", "token");
        // initialize stores the server's properties in the background, so the style load has to
        // wait until it reports being initialized.
        waitFor(SdkCore::isInitialized);
        assertTrue(load(StyleType.BANNER_STYLE));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/banner.html").toPath()),
                Files.readAllBytes(asset("banner.html").toPath()));
        // The saved style holds the local file name in html_url, not the remote address.
        assertEquals("banner.html", table().loadProperty("DorlebexBannerPresenter").getString("html_url"));
    }

    // Panel: extension candidates in order, webp only where supported; saved only when the five required assets resolve.
    @Test
    public void panelStyle() throws Exception {
        // kArr lists extensions to try in order, each replacing the extension of 'x/b.png', which
        // gives x/b.webp and then x/b.png.
        JSONObject k = new JSONObject("{k:'x/b.png',kArr:['webp','png']}");
        assertEquals(Arrays.asList("x/b.webp", "x/b.png"), AssetLoader.getUrlCandidates(k, "k"));
        int sdk = Build.VERSION.SDK_INT;
        // At API 17 the webp candidate is dropped; SDK_INT is put back afterwards because it is a
        // static field that the rest of the test reads.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        assertEquals(Arrays.asList("x/b.png"), AssetLoader.getUrlCandidates(k, "k"));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);

        JSONObject p = props();
        JSONObject panel = p.getJSONObject("panel_style").getJSONObject("panelFamily");
        // gone.gif does not exist on the stub server, so one required asset cannot resolve.
        panel.put("nextBtnUrlArr", new JSONArray("['webp','png']")).put("dorlebexIcon", "gone.gif");
        store(p);
        assertFalse(load(StyleType.PANEL_STYLE));
        // A failed panel style leaves nothing saved under the banner tag.
        assertNull(table().loadProperty(BannerView.TAG));
        panel.put("dorlebexIcon", "icon.gif");
        store(p);
        assertTrue(load(StyleType.PANEL_STYLE));
        // The stored button name is the png candidate of the two.
        assertEquals("btn_next.png", table().loadProperty(BannerView.TAG).getString("nextBtnUrl"));
        assertTrue(asset("btn_closed.png").exists() && asset("btn_next.png").exists() && asset("icon.gif").exists());
    }

    // Interstitial saved as received; the global style only ever turns the parental lock on.
    @Test
    public void interstitialAndGlobalStyles() throws Exception {
        JSONObject p = props();
        store(p);
        assertTrue(load(StyleType.INTERSTITIAL_STYLE));
        assertEquals("{\"style_id\":1}", table().loadProperty(InterstitialAd.TAG).toString());
        assertTrue(load(StyleType.GLOBAL_PARAMS_STYLE));
        // With the stub properties unchanged, the global style loads but leaves the lock off.
        assertFalse(ParentalLockSettings.isLockActive(activity));
        JSONObject g = p.getJSONObject("global_params_style").getJSONObject("globalStyleParams");
        g.put("enableParentalLockByDefault", 1);
        store(p);
        assertTrue(load(StyleType.GLOBAL_PARAMS_STYLE));
        assertTrue(ParentalLockSettings.isLockActive(activity));
        // Going back to 0 does not switch the lock off again; the flag only ever turns it on.
        g.put("enableParentalLockByDefault", 0);
        store(p);
        assertTrue(load(StyleType.GLOBAL_PARAMS_STYLE));
        assertTrue(ParentalLockSettings.isLockActive(activity));
    }

    // Cache: backup fallback, a changed address replaces the file, http refused and the cached file kept, no (partial) file
    // after failures, reuse without fetching.
    @Test
    public void cacheRules() throws Exception {
        JSONObject p = props();
        JSONObject banner = p.getJSONObject("banner_style").getJSONObject("banner");
        store(p);
        // The primary address now points at an empty path, so the banner file has to come from the
        // backup address.
        FileDownloader.setDownloadUrl(server.getBaseUrl() + "none/");
        assertTrue(load(StyleType.BANNER_STYLE));
        assertTrue(asset("banner.html").exists());

        banner.put("html_url", "btn_lock.png");
        store(p);
        assertTrue(load(StyleType.BANNER_STYLE));
        // Pointing html_url at another file deletes the previously cached asset and saves the new
        // name in the style.
        assertFalse(asset("banner.html").exists());
        assertTrue(asset("btn_lock.png").exists());
        assertEquals("btn_lock.png", table().loadProperty("DorlebexBannerPresenter").getString("html_url"));

        banner.put("html_url", server.getBaseUrl() + "files/banner.html");
        store(p);
        // An absolute http address is refused: the load fails, nothing is fetched and the file
        // cached before stays.
        assertFalse(load(StyleType.BANNER_STYLE));
        assertFalse(asset("banner.html").exists());
        assertTrue(asset("btn_lock.png").exists());

        banner.put("html_url", "gone.html");
        store(p);
        assertFalse(load(StyleType.BANNER_STYLE));
        // A file missing on the server leaves neither the file nor its .part download behind.
        assertFalse(asset("gone.html").exists() || asset("gone.html.part").exists());
        File dir = asset("dir");
        dir.mkdir();
        // Downloading onto an existing directory fails and leaves no .part file either.
        assertFalse(FileDownloader.download("banner.html", dir));
        assertFalse(asset("dir.part").exists());

        banner.put("html_url", "btn_lock.png");
        store(p);
        assertTrue(load(StyleType.BANNER_STYLE));
        // With the file already cached, the load still succeeds after the server is gone, so no
        // fetch is made.
        server.stop();
        assertTrue(load(StyleType.BANNER_STYLE));
    }

    // No stored properties, a missing style, a style with no applier → false; a finishing Activity loads nothing
    // (false, not null) and gets no callback.
    @Test
    public void errors() throws Exception {
        assertFalse(load(StyleType.BANNER_STYLE));
        JSONObject p = props();
        p.remove("banner_style");
        // feed_style and flexi_style are present as JSON strings, but nothing applies them, so
        // both loads return false, like the removed banner_style.
        store(p.put("feed_style", "{\"feed\":{}}").put("flexi_style", "{\"flexi\":{}}"));
        assertFalse(load(StyleType.BANNER_STYLE));
        assertFalse(load(StyleType.FEED_STYLE));
        assertFalse(load(StyleType.FLEXI_STYLE));
        activity.finish();
        // For a finishing Activity, doInBackground returns FALSE directly, while through load()
        // the callback never runs and result stays null.
        assertEquals(Boolean.FALSE, new AssetLoader.StyleLoadTask(activity, StyleType.INTERSTITIAL_STYLE, null).doInBackground());
        assertNull(load(StyleType.INTERSTITIAL_STYLE));
        assertNull(table().loadProperty(InterstitialAd.TAG));
    }

    // Built-in English texts, a StringsFile overrides the keys it has, an unknown key gives "".
    @Test
    public void localStrings() throws Exception {
        // LocalStrings caches its map in a static field; clearing it forces the next call to read
        // the built-in texts and any StringsFile again.
        ReflectionHelpers.setStaticField(LocalStrings.class, "strings", null);
        assertEquals("Parental Lock", LocalStrings.getLocalizedString(activity, "parentalLockDialogTitleForGooglePlay"));
        // Mode 0 is MODE_PRIVATE, which overwrites the app-private StringsFile.
        try (FileOutputStream out = activity.openFileOutput("StringsFile", 0)) {
            out.write("{\"parentalLockDialogTitleForGooglePlay\":\"Lock\"}".getBytes());
        }
        ReflectionHelpers.setStaticField(LocalStrings.class, "strings", null);
        assertEquals("Lock", LocalStrings.getLocalizedString(activity, "parentalLockDialogTitleForGooglePlay"));
        // A key the StringsFile lacks still falls back to the built-in English text.
        assertEquals("TRY AGAIN", LocalStrings.getLocalizedString(activity, "parentalLockDialogWrongSelectionTryAgain"));
        assertEquals("", LocalStrings.getLocalizedString(activity, "nope"));
    }
}
