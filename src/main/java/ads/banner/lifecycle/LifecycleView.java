/*
 * Forwards window focus changes to a WindowFocusListener and logs configuration, visibility and
 * window-visibility callbacks. Detaching from the window is reported as a loss of focus, so the
 * listener sees false even if no focus event arrives. With a null listener only the logging
 * happens.
 */
package ads.banner.lifecycle;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import sdk.ads.kit.core.common.utils.Logger;

public class LifecycleView extends View {

    public interface WindowFocusListener {
        void onFocusChange(boolean state);
    }

    private final String tag = LifecycleView.class.getSimpleName();
    private WindowFocusListener focusListener;

    public LifecycleView(Context context, WindowFocusListener focusListener) {
        super(context);

        this.focusListener = focusListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.log(tag, "*** onConfigurationChanged ***");

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.log(tag, "New configuration: LANDSCAPE");
        } else {
            Logger.log(tag, "New configuration: PORTRAIT");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach the listener is left with false, matching a lost-focus state.
        super.onDetachedFromWindow();

        if(focusListener != null)
            focusListener.onFocusChange(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        Logger.log(tag,"*** onVisibilityChanged ***");
        Logger.log(tag,"Visibility = " + String.valueOf(visibility));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each change is passed on as is; repeated values are not filtered.
        super.onWindowFocusChanged(hasFocus);

        Logger.log(tag, "*** onWindowFocusChanged ***");
        Logger.log(tag, "Has window focus = " + Boolean.toString(hasFocus));

        if(focusListener != null)
            focusListener.onFocusChange(hasFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        Logger.log(tag, "*** onWindowVisibilityChanged ***");
        Logger.log(tag, "Visibility = " + String.valueOf(visibility));
    }
}
