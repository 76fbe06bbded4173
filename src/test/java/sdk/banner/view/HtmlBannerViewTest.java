// Tests of the HTML banner and its "DorlebexAndroid" JavaScript bridge, the test playing the page.
package sdk.banner.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sdk.core.SdkTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.dialog.ParentalLockSettings;
import com.adsdk.sdk.api.common.AdEvent;
import com.adsdk.sdk.api.dialogs.InfoDialog;
import dorlebex.db.DatabaseHelper;
import java.lang.reflect.Proxy;
import java.util.*;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.ads.kit.core.ui.html.BannerFactory;
import sdk.core.SdkCore;
import server.AdServerStub;

/**
 * Each test gets a fresh stub server and a reset SDK, plus a banner from BannerFactory whose
 * listener is a recording proxy and whose style id is 'st'.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlBannerViewTest {
    AdServerStub server;
    Activity activity;
    HtmlBannerView view;
    /**
     * Collects proxied listener calls and, while this test is registered, EventBus events in one
     * ordered list.
     */
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = BannerFactory.create(activity, true);
        view.setHtmlWebViewListener(rec(BannerListener.class));
        // sent() keeps only events with this style id, so other events on the server are ignored.
        view.setStyleID("st");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    <T> T rec(Class<T> type) {
        // Records each call as the method name plus Arrays.toString of its arguments, for example
        // 'onAdReady[true, {"a":1}]', or the bare name when there are none, and returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> {
                    calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return null;
                });
    }

    @Subscribe
    public void onAdEvent(AdEvent e) {
        // Active only between register and unregister in bridgeCallsReachListenersOnMainLooper; it
        // records the event type and widget type.
        calls.add(e.getEventType() + " " + e.getWidgetType());
    }

    List<JSONObject> sent(String type) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : requests(server, "SEND_EVENT")) {
            // Matches on type prefix, so an empty type selects every event of this style.
            if ("st".equals(e.optString("styleId")) && e.optString("type").startsWith(type)) {
                found.add(e);
            }
        }
        return found;
    }

    void idle() throws Exception {
        waitFor(() -> true);
    }

    @Test
    public void pageCallsReachStandInAndListener() throws Exception {
        SdkCore.initialize(activity, "12345", "tok");
        waitFor(SdkCore::isInitialized);
        view.loadUrl("https://127.0.0.1/wrapper/index.html");
        ShadowWebView web = shadowOf(view.webView);
        assertEquals("https://127.0.0.1/wrapper/index.html", web.getLastLoadedUrl());
        // The object the page sees as DorlebexAndroid is the banner view itself, so calling it
        // plays the page's JavaScript.
        HtmlBannerView page = (HtmlBannerView) web.getJavascriptInterface("DorlebexAndroid");
        page.sendEvent("event", "Cat", "Act", "Lbl", "{\"k\":\"v\"}");
        page.onViewReady();
        waitFor(() -> sent("event").size() == 1);
        JSONObject e = sent("event").get(0);
        // The developer id comes from initialize, and the params JSON string arrives as an object
        // whose k is v.
        assertEquals("12345 Cat Act Lbl v", e.get("DeveloperID") + " " + e.get("category") + " " + e.get("action")
                + " " + e.get("label") + " " + e.getJSONObject("params").get("k"));
        // onViewReady is forwarded to the listener; sendEvent does not notify it.
        assertEquals(Arrays.asList("onViewReady"), calls);
    }

    @Test
    public void getParamsCarriesSdkAppScreenSessionAndDeviceFields() throws Exception {
        NetworkInfo net = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The active network is made to look like mobile LTE, and the device id is set before
        // getParams collects them.
        ReflectionHelpers.setField(net, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(net, "mSubtypeName", "LTE");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        SdkCore.initialize(activity, "12345", "tok");
        view.setWidgetType("wt");
        JSONObject p = new JSONObject(view.getParams());
        assertEquals("12345", p.get("publisher_id"));
        assertEquals("tok", p.get("security_token"));
        assertEquals(activity.getPackageName(), p.get("app_name"));
        assertEquals("0.8.8.5", p.get("sdk_version"));
        assertEquals("android", p.get("os"));
        assertEquals(35, p.get("api_level"));
        assertEquals(320, p.get("screen_width"));
        assertEquals(470, p.get("screen_height"));
        assertEquals(DisplayUtil.getSessionId(), p.get("session_id"));
        assertEquals("wt", p.get("widget_type"));
        assertEquals("dev1", p.get("device_id"));
        // These fields depend on the device, so only their presence is checked.
        for (String k : "network_type carrier battery_level language signature storage_size manufacturer model time_zone density screen_layout network_info disk_space memory".split(" ")) {
            assertTrue(k, p.has(k));
        }
    }

    @Test
    public void loadUrlRefusesHttpReloadsAndReportsPageLoads() throws Exception {
        ShadowWebView web = shadowOf(view.webView);
        view.setSdkInitListener(() -> calls.add("init"));
        // Runs one pair of page callbacks before any load, and the SDK init listener follows it.
        web.performSuccessfulPageLoadClientCallbacks();
        view.loadUrl("http://127.0.0.1/a.html");
        // An http address is refused, and nothing is handed to the WebView.
        assertNull(web.getLastLoadedUrl());
        view.loadUrl("https://127.0.0.1/b.html");
        assertEquals("https://127.0.0.1/b.html", web.getLastLoadedUrl());
        view.loadUrl("file:///android_asset/c.html");
        // reload loads the last accepted address again.
        view.reload();
        assertEquals("file:///android_asset/c.html", web.getLastLoadedUrl());
        idle();
        // Three pairs of page callbacks, with init reported once, after the first pair.
        assertEquals(Arrays.asList("onPageStarted", "onPageFinished", "init", "onPageStarted", "onPageFinished",
                "onPageStarted", "onPageFinished"), calls);
    }

    @Test
    public void eventsSendOneEachWithTheirFields() throws Exception {
        view.sendEvent("event", null, "Act", "L", null);
        view.sendEvent("event", "Cat", null, "L", null);
        view.sendEvent("event", "Cat", "Act", null, "{\"k\":1}");
        view.onSendImpressionEvent("item7", "banner", "j1", "3");
        view.onSendConversionEvent("w1", "interstitial", "j2", "2", "5", "100");
        // Five calls but three events: the calls with a null category or a null action send
        // nothing, while a null label still sends.
        waitFor(() -> sent("").size() == 3);
        // The extra wait lets any late event arrive before the count is checked again.
        Thread.sleep(300);
        idle();
        assertEquals(3, sent("").size());
        assertEquals(1, sent("event").get(0).getJSONObject("params").get("k"));
        JSONObject i = sent("Impression").get(0);
        assertEquals("item7 j1 3", i.get("itemId") + " " + i.get("journalId") + " " + i.get("index"));
        JSONObject c = sent("Conversion").get(0);
        // The conversion arguments map in order to widgetId, conversionWidgetType, journalId,
        // index, currencyType and currencyAmount.
        assertEquals("w1 interstitial j2 2 5 100", c.get("widgetId") + " " + c.get("conversionWidgetType") + " "
                + c.get("journalId") + " " + c.get("index") + " " + c.get("currencyType") + " " + c.get("currencyAmount"));
    }

    void expectJs(String js) throws Exception {
        idle();
        // The view answers the page by evaluating a javascript: call, read here from the shadow
        // WebView.
        assertEquals("javascript:" + js, shadowOf(view.webView).getLastEvaluatedJavascript());
    }

    void expectLocal(String key, String value) throws Exception {
        view.getLocalParameter("cb", key);
        // The reply has this exact form, including the two spaces before the closing parenthesis,
        // for example cb("g","1"  );.
        expectJs("cb(\"" + key + "\",\"" + value + "\"  );");
    }

    @Test
    public void localParametersAndLockStatusReturnThroughCallback() throws Exception {
        view.loadUrl("https://127.0.0.1/1.html");
        view.setWidgetType("w1");
        // GLOBAL stores for all, WIDGET for the current widget type and URL for the loaded page.
        view.onStoreLocalParameter("{\"g\":\"1\",\"k\":\"g\"}", "true", "GLOBAL");
        view.onStoreLocalParameter("{\"k\":\"w\"}", "true", "WIDGET");
        view.onStoreLocalParameter("{\"u\":\"x\"}", "true", "URL");
        // With "false" an existing global key keeps its value, so g stays 1, while the new key n
        // is still stored as 3.
        view.onStoreLocalParameter("{\"g\":\"2\",\"n\":\"3\"}", "false", "GLOBAL");
        view.onStoreLocalParameter("{\"n\":\"4\"}", "true", "NONE");
        // A NONE or null scope stores nothing, so n remains 3.
        view.onStoreLocalParameter("{\"n\":\"4\"}", "true", null);
        idle();
        expectLocal("g", "1");
        expectLocal("n", "3");
        // The w1 widget value k=w wins over the global k=g; after switching to w2 the global value
        // shows again.
        expectLocal("k", "w");
        expectLocal("u", "x");
        expectLocal("none", "");
        view.setWidgetType("w2");
        expectLocal("k", "g");
        view.loadUrl("https://127.0.0.1/2.html");
        // Loading another page drops the URL-scoped values, and a missing key answers with an
        // empty string.
        expectLocal("u", "");
        view.getParentalLockStatus("pl");
        // The lock status is passed as a quoted string, 'false' or 'true'.
        expectJs("pl('false');");
        ParentalLockSettings.setLockActive(activity, true);
        view.getParentalLockStatus("pl");
        expectJs("pl('true');");
    }

    @Test
    public void bridgeCallsReachListenersOnMainLooper() throws Exception {
        EventBus.getDefault().register(this);
        for (String type : new String[]{"interstitial_rewarded", "interstitial", "banner"}) {
            view.setWidgetType(type);
            // Each close click calls onCloseClicked; the two interstitial types also post
            // INTERSTITIAL_AD_CLOSE with their widget type, while the banner posts nothing.
            view.onInvokeCloseClick();
            idle();
        }
        EventBus.getDefault().unregister(this);
        view.onRewarded();
        view.onRewardedVideoStarted();
        view.onAdStateChanged(0);
        view.notifyIsAdReady(true, "{\"a\":1}");
        view.notifyIsVastAdReady(false);
        view.notifyIsVastAdReady(true, "{\"v\":2}");
        view.toggleWidgetState(true);
        view.onViewReady();
        view.onDone();
        view.loadBanner(new JSONObject(), rec(HtmlBannerView.LoadListener.class));
        view.invokeJavaBannerLoad(true, null);
        view.invokeJavaBannerLoad(false, "E1");
        view.setShowListener(rec(HtmlBannerView.ShowListener.class));
        view.invokeJavaBannerShow(true, null);
        view.invokeJavaBannerShow(false, "E2");
        // Only the five close entries exist before idling; the other bridge calls reach the
        // listeners through work posted to the main looper.
        assertEquals(5, calls.size());
        idle();
        // State 0 arrives as AD_PLAYING, the one-argument VAST call passes null as its data, and
        // onLoadCleared follows the load error before the show listener's calls.
        assertEquals(Arrays.asList("onCloseClicked", "INTERSTITIAL_AD_CLOSE WIDGET_TYPE_INTERSTITIAL_REWARDED",
                "onCloseClicked", "INTERSTITIAL_AD_CLOSE WIDGET_TYPE_INTERSTITIAL", "onCloseClicked",
                "onRewarded", "onRewardedVideoStarted", "onAdStateChanged[AD_PLAYING]", "onAdReady[true, {\"a\":1}]",
                "onVastAdReady[false, null]", "onVastAdReady[true, {\"v\":2}]", "onWidgetStateChanged[true]",
                "onViewReady", "onDone", "onLoaded", "onLoadError[E1]", "onLoadCleared", "onShow", "onShowError[E2]"), calls);
    }

    String opened() throws Exception {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Each opened link must be a view intent, and its address is returned.
        return intent.getDataString();
    }

    @Test
    public void linksOpenStoreOrAddressAndKeepInstallRecord() throws Exception {
        // A store item opens as a market link; simulateClick's row type 1 does the same for its
        // data, while type 2 opens the address as given.
        view.forwardToGooglePlay("adv", "1", "com.game", "w", "s", "0");
        assertEquals("market://details?id=com.game", opened());
        view.simulateClick("[[\"id\",\"type\",\"data\"],[\"9\",1,\"com.app\"]]", 2);
        assertEquals("market://details?id=com.app", opened());
        view.simulateClick("[[\"id\",\"type\",\"data\"],[\"9\",2,\"https://127.0.0.1/x\"]]", 2);
        assertEquals("https://127.0.0.1/x", opened());
        String play = "https://play.google.com/store/apps/details?id=com.pkg";
        // Play store page links are intercepted and opened, and they leave an install record for
        // the package named in the id parameter.
        assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, play));
        assertEquals(play, opened());
        assertEquals("com.pkg", DatabaseHelper.getInstance(activity).getInstallEvents().loadRecord("com.pkg").getPackageName());
        // sendURLEvent opens its address from a second banner built with false.
        new HtmlBannerView(activity, false).sendURLEvent("https://127.0.0.1/y");
        assertEquals("https://127.0.0.1/y", opened());
    }

    static String text(View v) {
        // Collects every TextView text in a view tree depth-first, each followed by '|'.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    @Test
    public void aboutAndParentalClicksShowTheirDialogs() throws Exception {
        view.onInvokeAboutClick();
        idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof InfoDialog && about.isShowing());
        // The about dialog is an InfoDialog whose texts include the SDK version.
        assertTrue(text(about.getWindow().getDecorView()).contains("0.8.8.5"));
        view.onInvokeParentalClick();
        idle();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock != about && lock.isShowing());
        // The parental click opens a second dialog that shows an equation.
        assertTrue(text(lock.getWindow().getDecorView()).contains(" = ?"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void resizeSetsPxSizeAndOrientationRequests() throws Exception {
        DisplayUtil.preInitiate(activity);
        activity.setContentView(view);
        view.resize(100, 50);
        idle();
        // resize takes dp, so 100 by 50 becomes 200 by 100 px at xhdpi.
        assertEquals(200, view.getLayoutParams().width);
        assertEquals(100, view.getLayoutParams().height);
        view.resize(0, 50);
        idle();
        // A zero width fails and is reported to the listener.
        assertEquals(Arrays.asList("onResizeFailed"), calls);
        view.setHtmlWebViewListener(null);
        // With no listener set, a failed resize records nothing and does not throw.
        view.resize(0, 50);
        idle();
        view.setDeviceOrientation(0);
        idle();
        // Orientation 0 is requested as sensor landscape; the portrait constant passes through
        // unchanged.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        view.setDeviceOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Clears the static metrics DisplayUtil holds after preInitiate, so the xhdpi values do
        // not carry into later tests.
        ReflectionHelpers.setStaticField(DisplayUtil.class, "displayMetrics", null);
    }
}
