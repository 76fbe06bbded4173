/*
 * Builds an Android overlay view tree in code and returns its outermost layer: a translucent black
 * RelativeLayout holding a vertically centred frame with a margined container. Inside the
 * container are a close button, a header with an image and a title, a divider, a subtitle and a
 * content area. The content area stacks a row with one large value over a row of four circular
 * value slots, and places a footer with two labels over them. The footer is set invisible before
 * the tree is returned. Each view other code needs gets an id from DisplayUtil.generateViewId, and
 * that id is stored in a static field so the view can be found in the returned tree. Every call
 * overwrites these statics, so they match only the most recently built tree.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.core.common.view.frame.ContainerFrameLayout;
import content.view.ImageContainerLayout;

/**
 * Holds no instance state; the static id fields are its only state, and only createOverlayView
 * writes them.
 */
class OverlayViewFactory {

    // ids set on the views built by createOverlayView
    static int containerId;

    static int titleId;

    static int subtitleId;

    static int listId;

    static int footerId;

    static int contentId;

    static int closeButtonId;

    /**
     * Both footer labels stay hidden while the footer is invisible.
     */
    static int leftLabelId;

    static int rightLabelId;

    static int rootFrameId;

    static int mainValueId;

    /**
     * The four slot ids go to the circular TextViews from left to right across the second row.
     */
    static int slot1Id;

    static int slot2Id;

    static int slot3Id;

    static int slot4Id;

    /**
     * width is used as a pixel size: width / 17 sizes the close button and width / 5 gives each
     * circle's side. With width 1080, the close button gets 63 px and each circle 216 px; integer
     * division drops any remainder.
     */
    public static View createOverlayView(Context context, int width) {
        //main content
        RelativeLayout mainLayout = new RelativeLayout(context);
        // The colour string is ARGB with alpha 0x50 (80 of 255), so the black layer is about 31%
        // opaque and the content behind it stays visible.
        mainLayout.setBackgroundColor(Color.parseColor("#50000000"));
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These params go to rootFrame, so the dialog spans the full width and is centred
        // vertically on the dimmed layer.
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        //root frame layout
        FrameLayout rootFrame = new FrameLayout(context);
        rootFrameId = DisplayUtil.generateViewId();
        rootFrame.setId(rootFrameId);
        mainLayout.addView(rootFrame, mainParams);

        //main container
        FrameLayout rootContainer = new ContainerFrameLayout(context);
        containerId = DisplayUtil.generateViewId();
        rootContainer.setId(containerId);
        // A 10 dp margin on every side keeps the container off the frame's edges.
        final int rootMargin = DisplayUtil.dpToPx(context, 10f);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(rootMargin, rootMargin, rootMargin, rootMargin);
        rootFrame.addView(rootContainer, containerParams);

        //content layout
        RelativeLayout contentLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootContainer.addView(contentLayout, contentParams);

        //main layout
        LinearLayout mainVerticalLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // mainVerticalLayout has no placement rules, so it sits at the top left of contentLayout.
        // It is added before the close button, and because RelativeLayout draws later children on
        // top, the button overlaps the content.
        contentLayout.addView(mainVerticalLayout, layoutParams);
        mainVerticalLayout.setOrientation(LinearLayout.VERTICAL);
        mainVerticalLayout.setGravity(Gravity.CENTER);

        //close button
        RelativeLayout closeImg;
        // The close button is a square of width / 17 pixels, tinted white.
        int size = width / 17;
        closeImg = new ImageContainerLayout(context, size, size, Color.parseColor("#ffffff"));
        closeButtonId = DisplayUtil.generateViewId();
        closeImg.setId(closeButtonId);
        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_RIGHT with a 5 dp top and right margin pins the button to the top-right
        // corner of contentLayout.
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParam.setMargins(0,
                DisplayUtil.dpToPx(context, 5f),
                DisplayUtil.dpToPx(context, 5f),
                0);
        contentLayout.addView(closeImg, closeParam);

        //main header
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);

        //header image
        ImageView trophyImg = new ImageView(context);
        LayoutParams imgParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerLayout.addView(trophyImg, imgParams);

        //center main text
        TextView centerText = new TextView(context);
        titleId = DisplayUtil.generateViewId();
        centerText.setId(titleId);
        centerText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Setting both min and max lines to 2 fixes the title's height at two lines, so short
        // titles don't shrink the header and long ones are cut at two lines.
        centerText.setMaxLines(2);
        centerText.setMinLines(2);
        centerText.setTextColor(Color.WHITE);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        LayoutParams centerTextParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The 10 dp left margin separates the title from the header image.
        centerTextParams.setMargins(DisplayUtil.dpToPx(context, 10f), 0, 0, 0);
        headerLayout.addView(centerText, centerTextParams);


        //add the header to the main vertical layout
        mainVerticalLayout.addView(headerLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A 1 dp light-blue divider spans the width, inset 5 dp at each side.
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#86e6fc"));
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1f));
        params.setMargins(DisplayUtil.dpToPx(context, 5f), 0, DisplayUtil.dpToPx(context, 5f), 0);
        mainVerticalLayout.addView(line, params);

        TextView subTextView = new TextView(context);
        subtitleId = DisplayUtil.generateViewId();
        subTextView.setId(subtitleId);
        subTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 10 dp top padding and 20 dp side padding apply only around the subtitle's text;
        // bottom padding is zero.
        subTextView.setPadding(DisplayUtil.dpToPx(context, 20f), DisplayUtil.dpToPx(context, 10f), DisplayUtil.dpToPx(context, 20f), DisplayUtil.dpToPx(context, 0f));
        subTextView.setTextColor(Color.WHITE);
        subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        mainVerticalLayout.addView(subTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout mainLinLayout = new RelativeLayout(context);
        contentId = DisplayUtil.generateViewId();
        mainLinLayout.setId(contentId);
        LayoutParams mainLinParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The content area has 15 dp margins on the left, right and bottom, and none on top, so it
        // sits directly under the subtitle.
        mainLinParams.setMargins(DisplayUtil.dpToPx(context, 15f), 0, DisplayUtil.dpToPx(context, 15f), DisplayUtil.dpToPx(context, 15f));
        mainVerticalLayout.addView(mainLinLayout, mainLinParams);

        LinearLayout mainListLayout = new LinearLayout(context);
        mainListLayout.setOrientation(LinearLayout.VERTICAL);
        listId = DisplayUtil.generateViewId();
        mainListLayout.setId(listId);


        LinearLayout firstLine = new LinearLayout(context);
        firstLine.setGravity(Gravity.CENTER);
        firstLine.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout secondLine = new LinearLayout(context);
        secondLine.setOrientation(LinearLayout.HORIZONTAL);

        // Both rows get weight 1, so the list's height is shared between the value row and the
        // circle row.
        LayoutParams firstLineParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        firstLineParams.weight = 1;
        mainListLayout.addView(firstLine, firstLineParams);


        LayoutParams secondLineParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        secondLineParams.weight = 1;
        // The 20 dp side margins make the circle row narrower than the value row.
        secondLineParams.setMargins(DisplayUtil.dpToPx(context, 20f), 0, DisplayUtil.dpToPx(context, 20f), 0);
        mainListLayout.addView(secondLine, secondLineParams);


        // mainListLayout and, later, footerLayout both fill mainLinLayout with no placement rules,
        // so the footer covers the same area as the list.
        mainLinLayout.addView(mainListLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout secondCell1 = new LinearLayout(context);
        secondCell1.setGravity(Gravity.CENTER);


        LinearLayout secondCell2 = new LinearLayout(context);
        secondCell2.setGravity(Gravity.CENTER);


        LinearLayout secondCell3 = new LinearLayout(context);
        secondCell3.setGravity(Gravity.CENTER);


        LinearLayout secondCell4 = new LinearLayout(context);
        secondCell4.setGravity(Gravity.CENTER);


        // A single params object with weight 1 is reused for all four cells, so the row's width is
        // split into four equal quarters.
        LayoutParams secondCellParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        secondCellParams.weight = 1;
        secondLine.addView(secondCell1, secondCellParams);
        secondLine.addView(secondCell2, secondCellParams);
        secondLine.addView(secondCell3, secondCellParams);
        secondLine.addView(secondCell4, secondCellParams);


        // The large value sits alone in the first row; that row's CENTER gravity centres it.
        TextView mainValue = new TextView(context);
        mainValueId = DisplayUtil.generateViewId();
        mainValue.setId(mainValueId);
        mainValue.setGravity(Gravity.CENTER);
        mainValue.setSingleLine(true);
        mainValue.setTextColor(Color.WHITE);
        mainValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
        firstLine.addView(mainValue);


        //second line
        TextView val1;
        TextView val2;
        TextView val3;
        TextView val4;

        // One ShapeDrawable instance is the background of all four slots, so a change to its paint
        // colour shows on every circle at once.
        ShapeDrawable shapeDrawable = new ShapeDrawable();

        shapeDrawable.setShape(new OvalShape());
        shapeDrawable.getPaint().setColor(Color.WHITE);
        // Setting height and width both to width / 5 overrides the WRAP_CONTENT and MATCH_PARENT
        // sizes, giving a square that the OvalShape draws as a circle. The same object, with its
        // 10 dp margins, is reused for all four slots.
        LayoutParams viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int initSize = DisplayUtil.dpToPx(context, 10f);
        viewParams.setMargins(initSize, initSize, initSize, initSize);
        viewParams.gravity = Gravity.CENTER;
        viewParams.height = viewParams.width = width / 5;

        val1 = new TextView(context);
        slot1Id = DisplayUtil.generateViewId();
        val1.setId(slot1Id);
        val1.setSingleLine(true);
        val1.setTextColor(Color.BLACK);
        val1.setGravity(Gravity.CENTER);
        val1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        // View.setBackground exists only from API 16 (JELLY_BEAN); older platforms need the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val1.setBackground(shapeDrawable);
        } else {
            val1.setBackgroundDrawable(shapeDrawable);
        }
        secondCell1.addView(val1, viewParams);

        val2 = new TextView(context);
        slot2Id = DisplayUtil.generateViewId();
        val2.setId(slot2Id);
        val2.setSingleLine(true);
        val2.setGravity(Gravity.CENTER);
        val2.setTextColor(Color.BLACK);
        val2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val2.setBackground(shapeDrawable);
        } else {
            val2.setBackgroundDrawable(shapeDrawable);
        }
        secondCell2.addView(val2, viewParams);

        val3 = new TextView(context);
        slot3Id = DisplayUtil.generateViewId();
        val3.setId(slot3Id);
        val3.setGravity(Gravity.CENTER);
        val3.setSingleLine(true);
        val3.setTextColor(Color.BLACK);
        val3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val3.setBackground(shapeDrawable);
        } else {
            val3.setBackgroundDrawable(shapeDrawable);
        }
        secondCell3.addView(val3, viewParams);

        val4 = new TextView(context);
        slot4Id = DisplayUtil.generateViewId();
        val4.setId(slot4Id);
        val4.setGravity(Gravity.CENTER);
        val4.setSingleLine(true);
        val4.setTextColor(Color.BLACK);
        val4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val4.setBackground(shapeDrawable);
        } else {
            val4.setBackgroundDrawable(shapeDrawable);
        }

        secondCell4.addView(val4, viewParams);

        //footer, hidden at first
        RelativeLayout footerLayout = new RelativeLayout(context);
        footerId = DisplayUtil.generateViewId();
        footerLayout.setId(footerId);
        // The 20 dp top padding moves the centred label down from the footer's top edge.
        footerLayout.setPadding(DisplayUtil.dpToPx(context, 10f),
                DisplayUtil.dpToPx(context, 20f),
                DisplayUtil.dpToPx(context, 10f),
                DisplayUtil.dpToPx(context, 5f));


        TextView leftTV = new TextView(context);
        leftLabelId = DisplayUtil.generateViewId();
        leftTV.setId(leftLabelId);
        leftTV.setGravity(Gravity.CENTER);
        leftTV.setSingleLine(true);
        leftTV.setTextColor(Color.WHITE);
        leftTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left label is centred horizontally at the footer's top, while the right label is
        // pinned to the bottom-right corner. The two can therefore overlap when their text is
        // wide.
        leftParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        leftParams.setMargins(DisplayUtil.dpToPx(context, 10f), 0, DisplayUtil.dpToPx(context, 10f), 0);
        footerLayout.addView(leftTV, leftParams);


        TextView rightTV = new TextView(context);
        rightLabelId = DisplayUtil.generateViewId();
        rightTV.setId(rightLabelId);
        rightTV.setGravity(Gravity.CENTER);
        rightTV.setTextColor(Color.WHITE);
        rightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.setMargins(0, 0, DisplayUtil.dpToPx(context, 10f), 0);
        footerLayout.addView(rightTV, rightParams);

        mainLinLayout.addView(footerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        // INVISIBLE rather than GONE keeps the footer in the layout, so showing it later does not
        // resize the content area. Showing it needs a lookup by footerId.
        footerLayout.setVisibility(View.INVISIBLE);

        // The dimmed outer layer is returned, and the inner views are reached through the static
        // ids set above.
        return mainLayout;
    }
}
