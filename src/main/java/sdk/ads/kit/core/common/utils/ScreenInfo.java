// Static screen and network facts for the HTML banner and its request params.
package sdk.ads.kit.core.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.WindowManager;

public final class ScreenInfo {

    private ScreenInfo() {
    }

    /** The full size of the default display in px. */
    public static Point getScreenSize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        manager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The screen size class (Configuration.SCREENLAYOUT_SIZE_*). */
    public static int getScreenLayout(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** The active network's subtype (e.g. "LTE"), or "" without a network. */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = DisplayUtil.getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        return info.getSubtypeName();
    }

    /** dp to px with the display metrics cached by DisplayUtil.preInitiate. */
    public static float toPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DisplayUtil.getDisplayMetrics());
    }

    /** The screen's width (width) or height in px. */
    public static int getScreenDimension(Context context, boolean width) {
        Point size = getScreenSize(context);
        return width ? size.x : size.y;
    }
}
