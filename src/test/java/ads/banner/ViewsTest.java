/*
 * Robolectric tests for the banner views: AssetBannerView loading PNG, GIF and WebP files and
 * falling back on bad input, the fullscreen and poster chrome clients, and LifecycleView's focus
 * reports. Each test gets a freshly set-up Activity and its own temporary folder, and asset files
 * are copied from stubs/server/data so that loads read real files. Load outcomes and focus reports
 * are collected in the shared results list. The Timers shadow swaps WebView.pauseTimers for a
 * flag, so one test can check that detaching a banner leaves the global WebView timers running.
 */
package ads.banner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import ads.banner.asset.AssetBannerView;
import ads.banner.chrome.FullscreenChromeClient;
import ads.banner.chrome.PosterChromeClient;
import ads.banner.lifecycle.LifecycleView;
import b.d.b.a.h.b.AnimatedAssetView;
import sdk.core.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    @Implements(WebView.class)
    public static class Timers extends ShadowWebView {
        /**
         * Static because pauseTimers acts on all WebViews at once; it starts false and only this
         * shadow sets it.
         */
        static boolean paused;

        @Implementation
        protected void pauseTimers() {
            paused = true;
        }
    }

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so copied and written
     * files never leak between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    /**
     * Used as the callback for loadAsset and for LifecycleView, so its order is the order of the
     * reports.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Compared with assertSame, so the test checks that the banner shows this exact object rather
     * than some equal drawable.
     */
    private final ColorDrawable placeholder = new ColorDrawable(1);

    @Before
    public void setUp() {
        // setup() runs the Activity through create, start and resume, so views placed in it are
        // attached to a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private File copy(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // Files.copy fails if the name already exists in the folder, so each name is copied only
        // once per test.
        Files.copy(new File("stubs/server/data", name).toPath(), file.toPath());
        return file;
    }

    private AssetBannerView banner() {
        AssetBannerView banner = new AssetBannerView(activity);
        // Set as the content view so the banner is attached, which the detach checks later rely
        // on.
        activity.setContentView(banner);
        return banner;
    }

    // A host Activity shows a PNG: Picasso fills the image view, the placeholder goes.
    @Test
    public void pngLoadsInHostActivity() throws Exception {
        AssetBannerView banner = banner();
        banner.loadAsset(copy("btn_closed.png"), placeholder, results::add);
        SdkTestSupport.waitFor(() -> {
            // Each poll moves the main looper 50 ms forward so callbacks posted there, such as the
            // image load result, can run.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !results.isEmpty();
        });
        // The ImageView is the banner's first child; it holds the PNG and the placeholder
        // background.
        ImageView image = (ImageView) banner.getChildAt(0);
        assertEquals(List.of(true), results);
        assertTrue(banner.getIsAssetLoaded());
        assertNotNull(image.getDrawable());
        // A null background shows that the placeholder was removed once the image loaded.
        assertNull(image.getBackground());
    }

    // GIF in its own container, WebP through a page with a file origin, missing or other files fall back;
    // a new WebP load removes and destroys the earlier WebView; detach pauses no other WebView's timers.
    @Test
    @Config(shadows = Timers.class)
    public void gifWebpFallbacksAndDetach() throws Exception {
        AssetBannerView banner = banner();
        File webp = tmp.newFile("a.webp");
        // One byte is not a real image; the WebP path is only checked through what is handed to
        // the WebView, so no decoding happens.
        Files.write(webp.toPath(), new byte[] {1});
        ImageView image = (ImageView) banner.getChildAt(0);

        banner.loadAsset(new File(tmp.getRoot(), "none.png"), placeholder, results::add);
        banner.loadAsset(tmp.newFile("a.txt"), placeholder, results::add);
        // A missing file and an unsupported type both report false at once, before anything is
        // waited on.
        assertEquals(List.of(false, false), results);
        assertFalse(banner.getIsAssetLoaded());
        // After failures the placeholder stays as the ImageView background.
        assertSame(placeholder, image.getBackground());

        banner.loadAsset(copy("icon.gif"), placeholder, results::add);
        // The GIF result is not reported during the call, so the count is still 2 until waitFor
        // sees a third entry.
        assertEquals(2, results.size());
        SdkTestSupport.waitFor(() -> results.size() == 3);
        assertTrue(results.get(2) && banner.getIsAssetLoaded());
        assertNull(image.getBackground());
        // The GIF goes into a separate FrameLayout at index 1, not into the ImageView.
        FrameLayout container = (FrameLayout) banner.getChildAt(1);
        AnimatedAssetView gif = (AnimatedAssetView) container.getChildAt(0);
        assertNotNull(gif.getDrawable());

        banner.loadAsset(webp, placeholder, results::add);
        // The WebP result is reported during the call, since index 3 is read right after it with
        // no waiting.
        assertTrue(results.get(3) && banner.getIsAssetLoaded());
        WebView first = (WebView) banner.getChildAt(0);
        banner.loadAsset(webp, placeholder, results::add);
        // A second WebP load must take the earlier WebView out of its parent and destroy it.
        assertTrue(first.getParent() == null && shadowOf(first).wasDestroyCalled());
        WebView web = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("file://" + webp.getPath()));
        // The base URL is the file's own address, so the page has a file origin from which it can
        // reference the local WebP.
        assertEquals("file://" + webp.getPath(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        // Replacing the content view detaches the banner, which runs its cleanup.
        activity.setContentView(new View(activity));
        assertNull(container.getParent());
        assertNull(gif.getDrawable());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // pauseTimers would stop timers in every WebView of the process, so detaching one banner
        // must not call it.
        assertFalse(Timers.paused);
    }

    // Fullscreen custom view: shown in its container with window flags, then hidden and flags cleared.
    @Test
    public void chromeClients() {
        FrameLayout container = new FrameLayout(activity);
        View page = new View(activity);
        View video = new View(activity);
        boolean[] hidden = {false};
        // The second and third arguments are the container that shows the custom view and the page
        // that is hidden while it is shown.
        FullscreenChromeClient client = new FullscreenChromeClient(new View(activity), container, page, new WebView(activity), activity.getWindow());
        client.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(container, video.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        int flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The mask keeps only these two bits, so other window flags set by Robolectric do not
        // affect the check.
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE,
                activity.getWindow().getDecorView().getSystemUiVisibility());

        // Hiding must call the callback given at show time, take the video out and restore flags
        // and system UI to 0.
        client.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & flags);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());

        // The poster is a 10 by 10 bitmap; each call is made on a new client.
        assertEquals(10, new PosterChromeClient().getDefaultVideoPoster().getWidth());
        assertEquals(10, new PosterChromeClient().getDefaultVideoPoster().getHeight());
    }

    // LifecycleView tells its listener of window focus changes and false on detach.
    @Test
    public void lifecycleViewFocus() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        LifecycleView view = new LifecycleView(activity, results::add);
        root.addView(view);
        // Cleared after attaching so only the focus changes below and the final detach are
        // counted.
        results.clear();
        // Sent to the content root, which passes window focus changes down to the child view.
        root.dispatchWindowFocusChanged(true);
        root.dispatchWindowFocusChanged(false);
        root.dispatchWindowFocusChanged(true);
        root.removeView(view);
        // The last false comes from removeView, as the detach report.
        assertEquals(List.of(true, false, true, false), results);
    }
}
