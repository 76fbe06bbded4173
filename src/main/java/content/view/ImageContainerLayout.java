/*
 * Shows a LogoDrawable in the given color inside an ImageView, which is added to this
 * RelativeLayout at a fixed size.
 */
package content.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import content.view.drawable.LogoDrawable;
import sdk.ads.kit.core.common.utils.StorageUtils;

/**
 * Simple layout including the logo
 */
public class ImageContainerLayout extends RelativeLayout {

    private int color = Color.parseColor("#ffffff");

    public ImageContainerLayout(Context context, int logoWidth, int logoHeight, int color) {
        super(context);
        // Must be set before addLogoView, which builds the drawable from this color.
        this.color = color;
        addLogoView(context, logoWidth, logoHeight);
    }

    private void addLogoView(Context context, int logoWidth, int logoHeight) {
        // If either size is -1, both become 5.8% of the shorter screen side. On a 1080 by 1920
        // screen that is (int) 62.64, giving a 62 px square.
        if (logoWidth == -1 || logoHeight == -1) {
            Point screenSize = StorageUtils.getScreenSize(context);
            int margin = (int) (0.058 * Math.min(screenSize.x, screenSize.y));
            logoWidth = margin;
            logoHeight = margin;

        }

        LogoDrawable logoDrawable = new LogoDrawable(getContext(), this.color);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(logoDrawable);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        this.addView(imageView, params);
    }

}
