// The banner view as a host Activity adds it: content from the stand-in, the panel, the carousel's steps, visibility and colour.
package sdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sdk.core.SdkTestSupport.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ads.banner.asset.AssetBannerView;
import b.d.b.a.panel.ContentPanelLayout;
import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.ads.kit.core.listeners.PanelEventListener;
import sdk.banner.view.HtmlBannerView;
import server.AdServerStub;

/**
 * Runs under Robolectric, so the Activity, WebViews and main looper are simulated. Main-looper
 * work in these tests moves forward only when a test calls idle or idleFor.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    /**
     * Base of the carousel page addresses. The assertions add a number and ".html" to it, so ITEM
     * + "2.html" means the second item.
     */
    private static final String ITEM = "https://127.0.0.1/content/item";
    private AdServerStub server;

    @Before
    public void setUp() throws Exception {
        // Puts the SDK back to a fresh state before a new server starts, so one test's
        // initialization does not carry into the next.
        resetSdk();
        server = startServer();
    }

    @After
    public void tearDown() {
        // Each test gets its own server, and it is stopped here even when the test fails.
        server.stop();
    }

    @Test
    public void hostAddsBannerViewAndPlaysItsPanel() throws Exception {
        // setup() takes the Activity all the way to resumed and visible, so the banner view added
        // below is attached to a window. The second test leaves this out on purpose.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        SdkCore.initialize(activity, "12345", "token");
        // initialize finishes asynchronously, and waitFor polls until the SDK reports that it is
        // initialized.
        waitFor(SdkCore::isInitialized);
        BannerView view = SdkCore.createView(activity);
        layout.addView(view);
        // The panel is the banner view's first child, and the arrow asset is the first child of
        // the panel's arrow layout. The casts fail if that structure changes.
        ContentPanelLayout panel = (ContentPanelLayout) view.getChildAt(0);
        AssetBannerView arrow = (AssetBannerView) panel.arrowLayout.getChildAt(0);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each poll moves the main looper 300 ms forward, so delayed loading work runs. Polling
        // stops once the carousel can play and the arrow asset has loaded.
        waitFor(() -> {
            main.idleFor(Duration.ofMillis(300));
            return panel.carousel.isPlayable() && arrow.getIsAssetLoaded();
        });
        // The content is requested only once, even though the loop above polled many times.
        assertEquals(1, requests(server, "LOAD_SDK_CONTENT").size());

        // Callbacks are appended in order, so one string comparison checks both their order and
        // their count.
        StringBuilder events = new StringBuilder();
        view.setOnPanelViewEventListener(new PanelEventListener() {
            public void onPanelOpened() { events.append("open "); }
            public void onPanelClosed() { events.append("close "); }
        });
        HtmlBannerView back = (HtmlBannerView) panel.carousel.getChildAt(0);
        HtmlBannerView front = (HtmlBannerView) panel.carousel.getChildAt(1);
        // Tapping the arrow layout opens the panel. The arrow is hidden and the layout's third
        // child becomes visible.
        panel.arrowLayout.performClick();
        assertTrue(view.getIsPanelViewExpanded());
        assertEquals(View.INVISIBLE, arrow.getVisibility());
        assertEquals(View.VISIBLE, panel.arrowLayout.getChildAt(2).getVisibility());
        // Traced in 5 s steps: at 0 s the front page holds item 1, at 5 s the back page holds item
        // 2, at 10 s the front takes item 3, and at 15 s the back wraps to item 1.
        assertEquals(ITEM + "1.html", url(front));
        main.idleFor(Duration.ofSeconds(5));
        assertEquals(ITEM + "2.html", url(back));
        main.idleFor(Duration.ofSeconds(5));
        main.idleFor(Duration.ofSeconds(5));
        assertEquals(ITEM + "1.html", url(back));
        // A second tap closes the panel. After another 10 s the front is still on 3 and the back
        // on 1, so the carousel stops stepping while the panel is closed.
        panel.arrowLayout.performClick();
        main.idleFor(Duration.ofSeconds(10));
        assertFalse(view.getIsPanelViewExpanded());
        assertEquals("open close ", events.toString());
        assertEquals(ITEM + "3.html", url(front));
        assertEquals(ITEM + "1.html", url(back));

        // Reopening goes on with item 2 on the back page rather than starting again from item 1.
        panel.arrowLayout.performClick();
        assertEquals(ITEM + "2.html", url(back));
        // The view turns GONE into INVISIBLE. While it is hidden, no script runs on the back page;
        // showing it again runs startAd there.
        view.setVisibility(View.GONE);
        main.idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertNull(shadowOf(back.webView).getLastEvaluatedJavascript());
        view.setVisibility(View.VISIBLE);
        main.idle();
        assertEquals("javascript:startAd();", shadowOf(back.webView).getLastEvaluatedJavascript());

        panel.setPanelColor(Color.RED);
        // A GradientDrawable lists its corner radii as x,y pairs clockwise from top-left. With 4
        // dp converted to c pixels, only the two top corners are rounded.
        GradientDrawable shape = (GradientDrawable) panel.getChildAt(1).getBackground();
        float c = DisplayUtil.dpToPx(activity, 4);
        assertArrayEquals(new float[] {c, c, c, c, 0, 0, 0, 0}, shape.getCornerRadii(), 0);
        assertEquals(Color.RED, shape.getColor().getDefaultColor());
    }

    // First run: the view is made before the stand-in's answer is stored; INIT_SDK brings its panel style.
    @Test
    public void viewMadeBeforeTheAnswerGetsItsPanelStyleOnInit() throws Exception {
        // Makes AsyncTask work run at once on the calling thread, so the stored answer's timing is
        // fixed for this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only create() runs here, so the view is made and added while the Activity is not yet
        // started and has no window.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        SdkCore.initialize(activity, "12345", "token");
        BannerView view = SdkCore.createView(activity);
        layout.addView(view);
        ContentPanelLayout panel = (ContentPanelLayout) view.getChildAt(0);
        AssetBannerView arrow = (AssetBannerView) panel.arrowLayout.getChildAt(0);
        assertFalse(SdkCore.isInitialized());
        waitFor(SdkCore::isInitialized);
        // The view is still detached when initialization completes. Only the lifecycle steps that
        // follow attach it, and then the arrow asset has to load.
        assertFalse(view.isAttachedToWindow());
        controller.start().resume().visible();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return arrow.getIsAssetLoaded();
        });
    }

    private static String url(HtmlBannerView view) {
        // Reads the last address Robolectric recorded as loaded into the page's WebView.
        return shadowOf(view.webView).getLastLoadedUrl();
    }
}
