/*
 * Drives the parental lock dialog that gates external links, and the install tracking that follows
 * a store link, through the same calls a host app and banner make. The test class is itself the
 * dialog, password and open listener, and each callback appends a string to calls, so assertions
 * compare the exact sequence. Helpers read the latest dialog's views by the OverlayViewFactory
 * ids, solve its 'a + b = ?' equation and click a right or wrong slot, idling the main looper
 * after each click. installs() picks the Install events out of the stub server's SEND_EVENT
 * requests.
 */
package app.ui.dialog;

import static app.ui.dialog.OverlayViewFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.assets.LocalStrings;
import com.adsdk.sdk.api.common.LinkHandler;
import com.adsdk.sdk.api.links.LinkOpener;
import com.dorlebex.sdk.api.receivers.SdkReceiver;
import content.model.ContentItem;
import content.model.TrackingEvent;
import dorlebex.db.DatabaseHelper;
import dorlebex.db.InstallEventTable;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import sdk.action.ContentAction;
import sdk.banner.view.HtmlBannerView;
import sdk.core.SdkCore;
import sdk.core.SdkTestSupport;
import server.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class ParentalLockSettingsTest implements ParentalLockSettings.DialogListener, LinkHandler.PasswordCallback, LinkHandler.OpenCallback {
    private final List<String> calls = new ArrayList<>();
    private AdServerStub server;
    private Activity a;

    public void onPassed() { calls.add("passed"); }
    public void onResult(boolean u) { calls.add("result " + u); }
    public void onUnlocked() { calls.add("unlocked"); }
    public void onPasswordResult(boolean p) { calls.add("pw " + p); }
    public void onComplete() { calls.add("done"); }

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        SdkTestSupport.resetSdk();
        // LocalStrings keeps its texts in a static field; it is cleared so a StringsFile read in
        // an earlier test cannot change the dialog texts here.
        Field strings = LocalStrings.class.getDeclaredField("strings");
        strings.setAccessible(true);
        strings.set(null, null);
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(int id) {
        // Reads from the most recently shown dialog, whether or not it is still showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Click handlers may post work, so the main looper is drained before the next read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(boolean right) {
        // The equation reads like '3 + 4 = ?'; split on spaces, tokens 0 and 2 give the answer 7.
        String[] eq = text(mainValueId).split(" ");
        int answer = Integer.parseInt(eq[0]) + Integer.parseInt(eq[2]);
        Set<Integer> values = new HashSet<>();
        // Each of the four slots must show a different number, one of them the answer, and all of
        // them above zero.
        for (int id : new int[]{slot1Id, slot2Id, slot3Id, slot4Id}) {
            assertTrue(values.add(Integer.parseInt(text(id))));
        }
        assertTrue(values.contains(answer) && Collections.min(values) > 0);
        for (int id : new int[]{slot1Id, slot2Id, slot3Id, slot4Id}) {
            // Clicks the first slot whose correctness matches right: with answer 7, true clicks
            // the slot showing 7 and false clicks the first slot showing anything else.
            if ((Integer.parseInt(text(id)) == answer) == right) {
                click(id);
                return;
            }
        }
    }

    private List<JSONObject> installs() {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : SdkTestSupport.requests(server, "SEND_EVENT")) {
            if ("Install".equals(e.optString("action"))) found.add(e);
        }
        return found;
    }

    // The host turns the lock on, the banner's store link passes the gate, the install is then reported.
    @Test
    public void lockGateAndInstallTrackingAsTheHostRunsThem() throws Exception {
        // Initialize first so install events can be reported; the first solved dialog switches the
        // lock on.
        SdkCore.initialize(a, "12345", "token");
        ParentalLockSettings.showLockDialog(a, false, 0.5f, 0.5f, this);
        pick(true);
        HtmlBannerView banner = new HtmlBannerView(a, false);
        banner.setInFocusActivityContext(a);
        WebView web = (WebView) banner.getChildAt(0);
        String url = "https://play.google.com/store/apps/details?id=com.game";
        // The banner's WebView client intercepts the store link and, with the lock on, shows the
        // gate instead of opening it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        assertEquals("Parental Lock", text(titleId));
        pick(true);
        // The store address is started only after the gate is solved.
        assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
        // The package broadcast yields exactly one Install event, labelled with the package the
        // link named.
        SdkTestSupport.waitFor(() -> installs().size() == 1);
        assertEquals("com.game", installs().get(0).optString("label"));
    }

    // Texts, wrong answers, activation, deactivation and the close button.
    @Test
    public void lockDialogFlipsTheLockOnlyOnTheRightAnswer() {
        Dialog d = ParentalLockSettings.showLockDialog(a, false, 0.5f, 0.5f, this);
        assertEquals("Activate\nParental Lock?", text(titleId));
        assertEquals("To block external links solve the equation", text(subtitleId));
        Set<String> equations = new HashSet<>();
        // Four wrong answers in a row: every equation uses single digits 1 to 9, and at least once
        // a wrong answer brings a different equation.
        for (int i = 0; i < 4; i++) {
            assertTrue(text(mainValueId).matches("[1-9] \\+ [1-9] = \\?"));
            equations.add(text(mainValueId));
            pick(false);
        }
        assertTrue(equations.size() > 1);
        assertEquals("Wrong selection...", text(leftLabelId));
        assertEquals("TRY AGAIN", text(rightLabelId));
        assertEquals(View.VISIBLE, d.findViewById(footerId).getVisibility());
        // Wrong answers keep the dialog open, leave the lock off and call no listener.
        assertTrue(d.isShowing() && !ParentalLockSettings.isLockActive(a) && calls.isEmpty());
        // The right answer switches the lock and closes the dialog; the next open offers the
        // opposite switch.
        pick(true);
        assertTrue(ParentalLockSettings.isLockActive(a) && !d.isShowing());
        assertEquals("LOCK ACTIVATED", text(leftLabelId));
        d = ParentalLockSettings.showLockDialog(a, false, 0.5f, 0.5f, this);
        assertEquals("Deactivate\nParental Lock?", text(titleId));
        assertEquals("To enable external links solve the equation", text(subtitleId));
        pick(true);
        assertFalse(ParentalLockSettings.isLockActive(a) || d.isShowing());
        assertEquals("LOCK DEACTIVATED", text(leftLabelId));
        d = ParentalLockSettings.showLockDialog(a, false, 0.5f, 0.5f, this);
        click(closeButtonId);
        assertFalse(ParentalLockSettings.isLockActive(a) || d.isShowing());
        // Activation reports result false and deactivation result true; wrong answers and the
        // close button report nothing.
        assertEquals(Arrays.asList("result false", "result true"), calls);
    }

    // A StringsFile replaces the texts it names; the others keep their English default.
    @Test
    public void stringsFileReplacesTheTextsItNames() throws Exception {
        try (FileOutputStream out = a.openFileOutput("StringsFile", 0)) {
            // The value follows a line break in the JSON, which still parses; only the title key
            // is given.
            out.write("{\"parentalLockDialogTitleActivate\":\n\"Kindersicherung?\"}".getBytes("UTF-8"));
        }
        ParentalLockSettings.showLockDialog(a, false, 0.5f, 0.5f, this);
        assertEquals("Kindersicherung?", text(titleId));
        assertEquals("To block external links solve the equation", text(subtitleId));
    }

    // Lock off opens at once; lock on: solved opens, dismissed opens nothing; LinkOpener and openContent gate too.
    @Test
    public void gateLetsLinksThroughOnlyWhenSolved() {
        // With the lock off, no dialog appears and the callback reports unlocked at once.
        LinkHandler.checkPassword(a, this);
        assertNull(ShadowDialog.getLatestDialog());
        ParentalLockSettings.setLockActive(a, true);
        LinkHandler.checkPassword(a, this);
        assertEquals("Parental Lock", text(titleId));
        assertEquals("Solve the equation to access content", text(subtitleId));
        // A wrong answer reports nothing; the right one then reports password true.
        pick(false);
        pick(true);
        LinkHandler.checkPassword(a, this);
        // Closing the gate opened by checkPassword reports password false.
        click(closeButtonId);
        LinkOpener.getInstance(a).open(a, "https://example.com/page", this);
        click(closeButtonId);
        // Closing the gate opened through LinkOpener starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        ContentItem item = new ContentItem();
        item.setAction(ContentAction.GOOGLE_PLAY_APPLICATION);
        item.setData("com.game");
        // openContent for a store item waits for the gate; once it is solved, the market link
        // opens and the lock stays on.
        LinkHandler.openContent(a, item, "banner", "s1", 0, false, this);
        pick(true);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.game", started.getDataString());
        assertTrue(ParentalLockSettings.isLockActive(a));
        assertEquals(Arrays.asList("unlocked", "pw true", "pw false", "done", "done"), calls);
    }

    // Store items opened from the banner's page keep an install record: their installs are reported with the item's index.
    @Test
    public void playItemsOpenedFromTheBannerAreReportedOnInstall() throws Exception {
        HtmlBannerView banner = new HtmlBannerView(a, false);
        banner.setInFocusActivityContext(a);
        // Both links carry a position index: 3 given directly, and 2 as simulateClick's second
        // argument for the store row.
        banner.forwardToGooglePlay("adv", "1", "com.promo", "banner", "s1", "3");
        banner.simulateClick("[[\"id\",\"type\",\"data\"],[\"9\",1,\"com.app\"]]", 2);
        shadowOf(Looper.getMainLooper()).idle();
        for (String p : new String[]{"com.promo", "com.app"}) {
            // The receiver is called directly with package-added intents for both packages.
            new SdkReceiver().onReceive(a, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + p)));
        }
        // Each install is reported with the position index its link carried.
        SdkTestSupport.waitFor(() -> installs().size() == 2);
        Map<String, Integer> index = new HashMap<>();
        for (JSONObject e : installs()) {
            index.put(e.optString("label"), e.getJSONObject("params").getInt("positionIndex"));
        }
        assertEquals(Integer.valueOf(3), index.get("com.promo"));
        assertEquals(Integer.valueOf(2), index.get("com.app"));
    }

    // One event per recorded install; the record is dropped; unrecorded packages send nothing.
    @Test
    public void installIsTrackedOnceAndOnlyForARecordedPackage() throws Exception {
        TrackingEvent record = new TrackingEvent();
        record.setPackageName("com.game");
        record.setWidgetType("banner");
        InstallEventTable table = DatabaseHelper.getInstance(a).getInstallEvents();
        table.insertRecord(record);
        // com.other has no record and sends nothing; the second com.game finds its record already
        // dropped.
        for (String p : new String[]{"com.other", "com.game", "com.game"}) {
            new SdkReceiver().onReceive(a, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + p)));
        }
        assertNull(table.loadRecord("com.game"));
        SdkTestSupport.waitFor(() -> !installs().isEmpty());
        // Waits past the first event so that a duplicate, had one been sent, would be counted.
        Thread.sleep(300);
        assertEquals(1, installs().size());
        assertEquals("com.game", installs().get(0).optString("label"));
        assertEquals("banner", installs().get(0).optString("widgetType"));
    }
}
