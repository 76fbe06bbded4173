// Loading indicator: a spinning arc, hidden until show().
package com.adsdk.sdk.api.ui.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import sdk.ads.kit.core.common.utils.DisplayUtil;

public class LoadingView extends View {

    // One turn per second.
    private static final long TURN_MILLIS = 1000;

    private final Paint paint;
    private final RectF bounds = new RectF();

    public LoadingView(Context context) {
        super(context);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 4f));
        paint.setColor(Color.WHITE);

        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The arc's stroke is a twentieth of the given size, at least 1 px.
     */
    public void setCircleWidthRelativeToSize(int size) {
        paint.setStrokeWidth(Math.max(1f, size / 20f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float startAngle = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
        canvas.drawArc(bounds, startAngle, 270f, false, paint);

        // Draws again on the next frame while shown; a hidden or detached view is not drawn, so
        // the spinning stops by itself.
        postInvalidateOnAnimation();
    }
}
