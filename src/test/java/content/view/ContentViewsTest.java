/*
 * Checks the carousel's custom views on a Robolectric xhdpi screen, where one dp is two pixels:
 * ToggleIconView sizing and click, DividerLayout child placement, ImageContainerLayout logo sizes
 * and the ViewAnimations end states. Each test has a new Activity and a calls list that listeners
 * append to. Time moves only when idle advances the paused main looper, so callbacks are checked
 * before and after a chosen delay.
 */
package content.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.animation.ViewAnimations;
import content.view.drawable.LogoDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ContentViewsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Activity and an empty
     * calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ToggleIconView toggle(File file) {
        // The alternate file does not exist, so only the primary can supply the size.
        ToggleIconView view = new ToggleIconView(activity, file, new File("none.png"), new ToggleIconView.ActionListener() {
            public void onClicked() { calls.add("clicked"); }
            public void onAnimationEnd() { calls.add("end"); }
        }, false);
        activity.setContentView(view);
        // Running the looper once lets layout measure the view before its size is read.
        idle(0);
        return view;
    }

    // In a host Activity the toggle icon sizes from its primary file, not the alternate (x2 at xhdpi), and a click shakes it, then tells the end.
    @Test
    public void toggleIconSizeAndClick() {
        ToggleIconView view = toggle(new File("stubs/server/data/btn_closed.png"));
        assertEquals(64, view.getMeasuredWidth());
        assertEquals(64, view.getMeasuredHeight());
        // The click is reported at once; the end callback comes only when the shake finishes,
        // within 800 ms.
        view.performClick();
        assertEquals(List.of("clicked"), calls);
        idle(800);
        assertEquals(List.of("clicked", "end"), calls);

        view = toggle(new File("none.png"));
        // With no readable file at all, the view measures 356 by 256.
        assertEquals(356, view.getMeasuredWidth());
        assertEquals(256, view.getMeasuredHeight());
    }

    // Divider: child 0 full width x 3/4 base size, child 1 a 20 dp knob 30 dp from the right; logo sizes.
    @Test
    public void dividerAndImageContainerLayout() {
        DividerLayout divider = new DividerLayout(activity);
        View content = new View(activity);
        View knob = new View(activity);
        divider.addView(content);
        divider.addView(knob);
        divider.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        divider.layout(0, 0, 500, 999);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Integer division comes before the 0.75 factor: a smaller screen side of 640 gives 64,
        // then 48.
        int height = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / 10 * 0.75f);
        assertEquals(height, divider.getMeasuredHeight());
        assertEquals(500, content.getRight());
        assertEquals(height, content.getBottom());
        // The knob is 40 px (20 dp) square, with its left edge 60 px (30 dp) in from the 500 px
        // right edge and 20 px down from the top.
        assertEquals(440, knob.getLeft());
        assertEquals(20, knob.getTop());
        assertEquals(40, knob.getWidth());
        assertEquals(40, knob.getHeight());

        ImageView logo = (ImageView) new ImageContainerLayout(activity, 40, 30, 0).getChildAt(0);
        assertTrue(logo.getDrawable() instanceof LogoDrawable);
        // Explicit sizes are used as given.
        assertEquals(40, logo.getLayoutParams().width);
        assertEquals(30, logo.getLayoutParams().height);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        logo = (ImageView) new ImageContainerLayout(activity, -1, 30, 0).getChildAt(0);
        // A width of -1 makes the logo a square of 0.058 of the smaller real screen side, ignoring
        // the given height; a side of 640 gives 37.
        assertEquals((int) (0.058 * Math.min(size.x, size.y)), logo.getLayoutParams().width);
        assertEquals(logo.getLayoutParams().width, logo.getLayoutParams().height);
    }

    private Animator.AnimatorListener ends(String name) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                calls.add(name);
            }
        };
    }

    // Every animation reaches its end state and tells its callback or listener.
    @Test
    public void animationsEndAndCallBack() {
        View[] v = new View[6];
        for (int i = 0; i < v.length; i++) {
            v[i] = new View(activity);
            // Every view starts away from its rest state, so each end value shows that its
            // animation ran to completion.
            v[i].setScaleX(0.5f);
        }
        v[1].setTranslationY(9);
        v[5].setRotationX(9);
        ViewAnimations.pulse(v[0], 100, new ViewAnimations.StartEndCallback() {
            public void onStart() { calls.add("pulseStart"); }
            public void onEnd() { calls.add("pulse"); }
        });
        ViewAnimations.bounceDrop(v[1], ends("drop"));
        ViewAnimations.tapFeedback(v[2], () -> calls.add("tap"));
        ViewAnimations.zoomIn(v[3], new int[] {7, 8}, ends("zoomIn"));
        ViewAnimations.zoomOut(v[4], new int[] {7, 8}, ends("zoomOut"));
        ViewAnimations.shake(v[5], ends("shake"));
        // Only pulse reports a start, and it does so synchronously, before any time passes.
        assertEquals(List.of("pulseStart"), calls);
        idle(1000);
        // After one second all have ended; the order of the end callbacks follows the animation
        // lengths, with the drop last.
        assertEquals(List.of("pulseStart", "tap", "pulse", "zoomIn", "zoomOut", "shake", "drop"), calls);
        assertEquals(1f, v[0].getScaleX(), 0);
        assertEquals(0f, v[1].getTranslationY(), 0);
        assertEquals(1f, v[2].getScaleX(), 0);
        assertEquals(1f, v[3].getScaleX(), 0);
        // zoomIn pivots on the first value of the pair it was given.
        assertEquals(7f, v[3].getPivotX(), 0);
        // zoomOut ends with the view scaled down to nothing.
        assertEquals(0f, v[4].getScaleY(), 0);
        assertEquals(0f, v[5].getRotationX(), 0);
    }
}
