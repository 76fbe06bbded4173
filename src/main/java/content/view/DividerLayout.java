/*
 * Draws a white bar across the full measured width, with a height of three quarters of the base
 * size from DimensionUtil that is recomputed on configuration changes. It lays out two children:
 * the first over the whole bar and the second as a small square knob near the top-right corner.
 */
package content.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import sdk.ads.kit.core.common.utils.DimensionUtil;
import sdk.ads.kit.core.common.utils.DisplayUtil;

public class DividerLayout extends RelativeLayout {
    private Paint paint;
    private int width;
    private int height;

    public DividerLayout(Context context) {
        super(context);

        initPaint();
    }

    private void updateHeight() {
        height = (int) (DimensionUtil.getBaseSize(getContext(), false) * 0.75f);
    }


    private void initPaint() {
        // Layouts skip onDraw by default; without this call the bar would not be painted.
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.parseColor("#ffffff"));
        updateHeight();

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateHeight();
        this.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View contentView = getChildAt(0);
        // Child 0 must exist; it is placed in this view's own coordinates over the bar.
        contentView.layout(0, 0, width, height);
        // The knob sits in the top-right corner
        int knobMargin = DisplayUtil.dpToPx(getContext(), 10);
        int knobSize = knobMargin * 2;
        // With m as 10dp in pixels, the knob is 2m square and its right edge sits m from the
        // right. At density 2 and width 400, m is 20, so the knob spans x 340 to 380 and y 20 to
        // 60.
        int knobLeft = width - knobMargin * 3;
        int knobTop = knobMargin;

        View knobView = getChildAt(1);
        knobView.layout(knobLeft, knobTop, knobLeft + knobSize, knobTop + knobSize);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, width, height, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the width spec is honored; the height always comes from updateHeight.
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
