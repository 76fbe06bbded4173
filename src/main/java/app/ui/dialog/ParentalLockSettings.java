// Parental lock: its stored on/off state and the equation dialog that gates content or flips the lock.
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.assets.LocalStrings;
import sdk.ads.kit.core.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Static helpers that keep the parental lock's on/off flag in SharedPreferences and show the
 * equation dialog that reads and changes it.
 */
public class ParentalLockSettings {

    /**
     * Name of the private preferences file that holds only the lock flag.
     */
    private static final String PREFS_NAME = "ParentalLockSettings";

    /**
     * The flag defaults to false, so the lock counts as off until setLockActive has stored a
     * value.
     */
    private static final String KEY_LOCK_ACTIVE = "lockActive";

    /**
     * onPassed is used in gate mode and onResult in toggle mode; onResult receives the state
     * before the flip, so true means the lock was just switched off.
     */
    public interface DialogListener {
        void onPassed();

        void onResult(boolean isUnlockingOperation);
    }

    /**
     * Reads the stored flag on each call rather than caching it, so it reflects the latest
     * setLockActive.
     */
    public static boolean isLockActive(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_LOCK_ACTIVE, false);
    }

    /**
     * apply() writes to disk in the background, but SharedPreferences updates its in-memory copy
     * at once, so an isLockActive call right after already sees the new value.
     */
    public static void setLockActive(Context context, boolean on) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOCK_ACTIVE, on).apply();
    }

    /**
     * Returns the same stored flag as isLockActive.
     */
    public static boolean isLockEnabled(Context context) {
        return isLockActive(context);
    }

    /**
     * Shows the equation dialog sized to the given fractions of the display. With gate set, the
     * right answer lets the user through (onPassed); otherwise it flips the lock (onResult with the
     * state it had). Either way the dialog then closes.
     */
    public static Dialog showLockDialog(Context context, boolean gate, float widthPct, float heightPct, DialogListener listener) {
        // The constructor has already shown the dialog, so a caller that sets a dismiss listener
        // on the returned dialog does so after it is on screen.
        return new LockDialog(context, gate, widthPct, heightPct, listener).dialog;
    }

    /**
     * Holds the views of one dialog and the current right answer, and is itself the click listener
     * for the four answer slots and the close button.
     */
    private static class LockDialog implements View.OnClickListener {

        private final Context context;
        private final boolean gate;
        private final DialogListener listener;
        private final Dialog dialog;
        private final Random random = new Random();
        private final TextView mainValue;
        private final TextView[] slots;
        private final View footer;
        private final TextView leftLabel;
        private final TextView rightLabel;
        private final View closeButton;
        /**
         * Set by newEquation and compared in onClick; it changes each time a new equation is
         * drawn.
         */
        private int answer;

        LockDialog(Context context, boolean gate, float widthPct, float heightPct, DialogListener listener) {
            this.context = context;
            this.gate = gate;
            this.listener = listener;

            // Pixel size is the display size times the fractions, truncated; for example a
            // 1080x1920 display with 0.5 and 0.5 gives 540x960.
            Point displaySize = DisplayUtil.getDisplaySize(context);
            int width = (int) (displaySize.x * widthPct);
            int height = (int) (displaySize.y * heightPct);

            // The factory's ids always refer to its latest tree, so the views are looked up at once.
            View root = OverlayViewFactory.createOverlayView(context, width);
            TextView title = root.findViewById(OverlayViewFactory.titleId);
            TextView subtitle = root.findViewById(OverlayViewFactory.subtitleId);
            mainValue = root.findViewById(OverlayViewFactory.mainValueId);
            // newEquation fills these in index order, so the array length must match the number of
            // values it builds (four).
            slots = new TextView[]{
                    root.findViewById(OverlayViewFactory.slot1Id),
                    root.findViewById(OverlayViewFactory.slot2Id),
                    root.findViewById(OverlayViewFactory.slot3Id),
                    root.findViewById(OverlayViewFactory.slot4Id)};
            footer = root.findViewById(OverlayViewFactory.footerId);
            leftLabel = root.findViewById(OverlayViewFactory.leftLabelId);
            rightLabel = root.findViewById(OverlayViewFactory.rightLabelId);
            closeButton = root.findViewById(OverlayViewFactory.closeButtonId);

            // Gate mode takes precedence over the lock state; otherwise the texts follow the state
            // read at construction and do not change after a flip.
            if (gate) {
                title.setText(LocalStrings.getLocalizedString(context, "parentalLockDialogTitleForGooglePlay"));
                subtitle.setText(LocalStrings.getLocalizedString(context, "parentalLockDialogMessageGooglePlayGateNew"));
            } else if (isLockActive(context)) {
                title.setText(LocalStrings.getLocalizedString(context, "parentalLockDialogTitleDeActivate"));
                subtitle.setText(LocalStrings.getLocalizedString(context, "parentalLockDialogMessageParentalLockDeactivationNew"));
            } else {
                title.setText(LocalStrings.getLocalizedString(context, "parentalLockDialogTitleActivate"));
                subtitle.setText(LocalStrings.getLocalizedString(context, "parentalLockDialogMessageParentalLockActivationNew"));
            }

            // Slots and close button share one listener; onClick tells the close button apart by
            // identity, and every other view is treated as a slot.
            for (TextView slot : slots) {
                slot.setOnClickListener(this);
            }
            closeButton.setOnClickListener(this);
            // The first equation is set before the dialog is shown, so it never appears with empty
            // slots.
            newEquation();

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            // The transparent window background leaves only the root view's own drawing visible
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // The computed size is applied once the window has been shown.
            dialog.getWindow().setLayout(width, height);
        }

        /**
         * "a + b = ?" with a and b from 1 to 9. The slots get the answer and three other positive
         * numbers at most 5 away from it, in random order.
         */
        private void newEquation() {
            // a and b each lie in 1..9, so the answer lies in 2..18.
            int a = 1 + random.nextInt(9);
            int b = 1 + random.nextInt(9);
            answer = a + b;
            mainValue.setText(a + " + " + b + " = ?");

            List<Integer> values = new ArrayList<>();
            values.add(answer);
            // Candidates lie in answer-5..answer+5 and must be positive and new. The loop always
            // ends: for the smallest answer, 2, the range still yields six usable values (1 and 3
            // to 7), and three are needed.
            while (values.size() < slots.length) {
                int wrong = answer + random.nextInt(11) - 5;
                if (wrong > 0 && !values.contains(wrong)) {
                    values.add(wrong);
                }
            }
            // Shuffling with the same Random puts the right answer at a random slot.
            Collections.shuffle(values, random);

            for (int i = 0; i < slots.length; i++) {
                slots[i].setText(String.valueOf(values.get(i)));
            }
        }

        @Override
        public void onClick(View view) {
            // Closing calls neither listener method; in gate mode the caller's dismiss listener is
            // what reports the failure.
            if (view == closeButton) {
                dialog.dismiss();
                return;
            }

            // Slot texts are always numbers written by newEquation, so parsing does not fail for
            // slot clicks.
            int value = Integer.parseInt(((TextView) view).getText().toString());
            if (value == answer) {
                // In gate mode only onPassed is called, and the stored lock state is left as it
                // is.
                if (gate) {
                    listener.onPassed();
                } else {
                    // The old state is read first because it chooses the label and is passed to
                    // onResult; for example, with the lock on, wasOn is true, the lock is turned
                    // off and onResult(true) follows.
                    boolean wasOn = isLockActive(context);
                    setLockActive(context, !wasOn);
                    leftLabel.setText(LocalStrings.getLocalizedString(context,
                            wasOn ? "parentalLockDialogLockDeactivatedTitle" : "parentalLockDialogLockActivatedTitle"));
                    rightLabel.setText("");
                    footer.setVisibility(View.VISIBLE);
                    listener.onResult(wasOn);
                }
                // Dismissing after the listener call means any dismiss listener runs after
                // onPassed or onResult has set its own state.
                dialog.dismiss();
            } else {
                // A wrong pick keeps the dialog open with an error and a fresh equation, with no
                // limit on attempts.
                leftLabel.setText(LocalStrings.getLocalizedString(context, "parentalLockDialogWrongSelection"));
                rightLabel.setText(LocalStrings.getLocalizedString(context, "parentalLockDialogWrongSelectionTryAgain"));
                footer.setVisibility(View.VISIBLE);
                newEquation();
            }
        }
    }
}
