// Drawable of a cross in a circle in one colour (the close button logo).
package content.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import sdk.ads.kit.core.common.utils.DisplayUtil;

public class LogoDrawable extends Drawable {

    private final Paint paint;

    public LogoDrawable(Context context, int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is 2dp, converted to pixels for this display.
        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 2f));
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = paint.getStrokeWidth() / 2;
        // The stroke is centred on the path, so half its width is taken off to keep the circle
        // inside the bounds; for example, 40x40 bounds with a 4px stroke give radius 20 - 2 = 18.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - half;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        canvas.drawCircle(cx, cy, radius, paint);

        // The cross spans half the circle's diameter.
        float arm = radius / 2;
        // The two diagonals cross at the centre; with radius 18 the arm is 9, so each line runs
        // from cx-9 to cx+9.
        canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, paint);
        canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because everything outside the circle and between the strokes is
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
