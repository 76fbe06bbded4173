// FrameLayout with a rounded dark background, the frame of the parental lock overlay.
package sdk.core.common.view.frame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import sdk.ads.kit.core.common.utils.DisplayUtil;

public class ContainerFrameLayout extends FrameLayout {

    public ContainerFrameLayout(Context context) {
        super(context);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E6202020"));
        background.setCornerRadius(DisplayUtil.dpToPx(context, 10f));
        setBackground(background);
    }
}
