/*
 * Tests the interstitial and rewarded ad flow under Robolectric against a local ad server. ad()
 * initializes the SDK once per test and builds an ad whose listeners write callback names into
 * calls and events into events. Both lists are shared by every ad in a test. page() drives the
 * ad's web page by hand in a fixed order: it waits for the wrapper page to load, fires
 * onPageFinished, waits for the loadBanner script, then reports a load result. The tests call
 * show, close, reward and destroy, and check the recorded lists and whether the view sits under
 * the Activity's content frame.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adsdk.sdk.api.common.AdEvent;
import com.adsdk.sdk.api.common.Events;
import com.adsdk.sdk.api.common.enums.WidgetType;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.InterstitialView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import sdk.banner.view.HtmlBannerView;
import server.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private AdServerStub server;
    private Activity activity;
    /**
     * Shared by every ad that ad() builds in a test, so the assertions compare the whole sequence
     * across ads.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<AdEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = SdkTestSupport.startServer();
        // A fully set-up Activity provides the android.R.id.content frame that shown() compares
        // against.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // An ad of the initialized SDK, its listeners recorded.
    private InterstitialAd ad(InterstitialAd.AdType type) throws Exception {
        // Only the first ad in a test initializes the SDK; later ads reuse that initialization.
        if (!SdkCore.isInitialized()) {
            SdkCore.initialize(activity, "12345", "token");
            SdkTestSupport.waitFor(SdkCore::isInitialized);
        }
        InterstitialAd ad = new InterstitialAd(activity, type);
        ad.setListener(new BaseInterstitial.InterstitialListener() {
            public void onAdLoaded() { calls.add("loaded"); }
            public void onAdClosed() { calls.add("closed"); }
            public void onRewarded() { calls.add("rewarded"); }
        });
        ad.setEventListener(events::add);
        return ad;
    }

    private static InterstitialView view(InterstitialAd ad) throws Exception {
        // interstitialView is private to BaseInterstitial, so it is read by reflection.
        // getDeclaredField throws if the field is renamed, and the cast expects an
        // InterstitialView.
        Field f = BaseInterstitial.class.getDeclaredField("interstitialView");
        f.setAccessible(true);
        return (InterstitialView) f.get(ad);
    }

    // Waits for the wrapper page, plays its finish and its load report with the stored style.
    private HtmlBannerView page(InterstitialAd ad, boolean success) throws Exception {
        // The ad's page is the first child of its interstitial view.
        HtmlBannerView page = (HtmlBannerView) view(ad).getChildAt(0);
        ShadowWebView web = shadowOf(page.webView);
        // Steps must go in this order. The load address has to be seen before onPageFinished is
        // fired by hand, and that must come before the loadBanner script carrying the stored style
        // is awaited.
        SdkTestSupport.waitFor(() -> "https://127.0.0.1/wrapper/index.html".equals(web.getLastLoadedUrl()));
        web.getWebViewClient().onPageFinished(page.webView, web.getLastLoadedUrl());
        SdkTestSupport.waitFor(() -> "javascript:loadBanner({\"style_id\":1});".equals(web.getLastEvaluatedJavascript()));
        // A success sends no error text; a failure sends an error code.
        page.invokeJavaBannerLoad(success, success ? null : "no_fill");
        SdkTestSupport.waitFor(() -> true);
        return page;
    }

    private boolean shown(InterstitialAd ad) throws Exception {
        // Compares by identity with the content frame, so a view that is detached or placed
        // anywhere else counts as not shown.
        return view(ad).getParent() == activity.findViewById(android.R.id.content);
    }

    // The README's use: load, isReady, show over the content, page close → closed + AdEvent.
    @Test
    public void loadsShowsAndCloses() throws Exception {
        InterstitialAd ad = ad(InterstitialAd.AdType.INTERSTITIAL);
        // The ad is not ready before its page reports success, and ready right after.
        assertFalse(ad.isReady());
        HtmlBannerView page = page(ad, true);
        assertTrue(ad.isReady());
        assertEquals(Arrays.asList("loaded"), calls);
        ad.show();
        // show() must evaluate showBanner on the page before the view is checked under the content
        // frame.
        SdkTestSupport.waitFor(() -> "javascript:showBanner();".equals(shadowOf(page.webView).getLastEvaluatedJavascript()));
        assertTrue(shown(ad));
        // The close click on the page removes the view, adds "closed" after "loaded", and sends
        // one close event tagged with the interstitial widget type.
        page.onInvokeCloseClick();
        SdkTestSupport.waitFor(() -> !shown(ad));
        assertEquals(Arrays.asList("loaded", "closed"), calls);
        assertEquals(1, events.size());
        assertEquals(Events.EventType.INTERSTITIAL_AD_CLOSE, events.get(0).getEventType());
        assertEquals(WidgetType.WIDGET_TYPE_INTERSTITIAL, events.get(0).getWidgetType());
    }

    // Rewarded: show before load shows on load, reward passed on, close event only to its own type.
    @Test
    public void rewardedShowsWhenLoadedAndRewards() throws Exception {
        List<AdEvent> others = new ArrayList<>();
        // An ad of the other type whose listener writes into its own list. That list stays empty,
        // so the close event reaches only listeners of the same type.
        new InterstitialAd(activity, InterstitialAd.AdType.INTERSTITIAL).setEventListener(others::add);
        InterstitialAd ad = ad(InterstitialAd.AdType.REWARDED_VIDEO);
        // Calling show() before loading does not attach the view. A successful load report
        // attaches it at once, with no second show() call.
        ad.show();
        assertFalse(shown(ad));
        HtmlBannerView page = page(ad, true);
        assertTrue(shown(ad));
        // The reward is passed on before the close, so "rewarded" sits between "loaded" and
        // "closed".
        page.onRewarded();
        page.onInvokeCloseClick();
        SdkTestSupport.waitFor(() -> !shown(ad));
        assertEquals(Arrays.asList("loaded", "rewarded", "closed"), calls);
        assertEquals(1, events.size());
        assertEquals(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED, events.get(0).getWidgetType());
        assertTrue(others.isEmpty());
    }

    // destroy removes and destroys the view; later page reports reach no listener.
    @Test
    public void destroyEndsTheAd() throws Exception {
        InterstitialAd ad = ad(InterstitialAd.AdType.INTERSTITIAL);
        HtmlBannerView page = page(ad, true);
        ad.show();
        SdkTestSupport.waitFor(() -> shown(ad));
        ShadowWebView web = shadowOf(page.webView);
        // destroy detaches the view, destroys its WebView and clears the page's webView field.
        ad.destroy();
        assertFalse(shown(ad));
        assertTrue(web.wasDestroyCalled());
        assertNull(page.webView);
        // Reports arriving after destroy must not throw, even with webView null, and must reach no
        // listener. calls stays at "loaded" and events stays empty.
        page.invokeJavaBannerLoad(true, null);
        page.onRewarded();
        page.onInvokeCloseClick();
        SdkTestSupport.waitFor(() -> true);
        assertEquals(Arrays.asList("loaded"), calls);
        assertTrue(events.isEmpty());
    }

    // First run: made before the stand-in's answer is stored, the ad finds no page; show() after INIT_SDK loads and shows it.
    @Test
    public void adMadeBeforeTheAnswerLoadsAndShowsOnShow() throws Exception {
        // Runs AsyncTask work synchronously so the ad is built before any stored answer exists.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        InterstitialAd ad = new InterstitialAd(activity, InterstitialAd.AdType.INTERSTITIAL);
        SdkCore.initialize(activity, "12345", "token");
        SdkTestSupport.waitFor(SdkCore::isInitialized);
        // show() after initialization starts the load itself, so page() finds the wrapper page and
        // the view appears.
        ad.show();
        page(ad, true);
        assertTrue(shown(ad));
    }

    // A load error clears readiness and show shows nothing; once destroyed, neither show nor a queued
    // load report shows the ad; show while finishing, or of a subclass that made no view, does nothing.
    @Test
    public void loadErrorDestroyedAdAndFinishingActivityShowNothing() throws Exception {
        // All three ads share calls and events. The assertions here only check readiness and
        // whether each view is shown.
        InterstitialAd failed = ad(InterstitialAd.AdType.INTERSTITIAL);
        InterstitialAd ready = ad(InterstitialAd.AdType.INTERSTITIAL);
        InterstitialAd gone = ad(InterstitialAd.AdType.INTERSTITIAL);
        HtmlBannerView failedPage = page(failed, true);
        // A failure report after a success clears readiness, and the waitFor below waits for that.
        failedPage.invokeJavaBannerLoad(false, "no_fill");
        page(ready, true);
        page(gone, true);
        SdkTestSupport.waitFor(() -> !failed.isReady());
        failed.show();
        SdkTestSupport.waitFor(() -> true);
        assertFalse(shown(failed));
        // A late success on the failed ad is followed straight away by destroy, so the queued
        // report must not show it.
        failedPage.invokeJavaBannerLoad(true, null);
        failed.destroy();
        gone.destroy();
        gone.show();
        SdkTestSupport.waitFor(() -> true);
        assertFalse(shown(failed));
        assertFalse(shown(gone));
        // Once the Activity is finishing, show() does nothing, but the ad keeps its ready state.
        activity.finish();
        ready.show();
        SdkTestSupport.waitFor(() -> true);
        assertFalse(shown(ready));
        assertTrue(ready.isReady());
        // A subclass that overrides initAd and prepare to do nothing never makes a view; calling
        // show() on it must return without throwing.
        new InterstitialAd(activity, InterstitialAd.AdType.INTERSTITIAL) {
            @Override
            protected void initAd(Activity context, AdType adType) {}

            @Override
            protected void prepare() {}
        }.show();
    }
}
