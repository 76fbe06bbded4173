// Static sizes derived from the screen: a base size for the views and the density scale.
package sdk.ads.kit.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DimensionUtil {

    private DimensionUtil() {
    }

    /**
     * A tenth of the screen's long side (useLongSide) or short side, in px.
     */
    public static int getBaseSize(Context context, boolean useLongSide) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return (useLongSide ? longSide : shortSide) / 10;
    }

    public static float getScaleFactor(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
