/*
 * Extends BannerPresenter with a state listener that switches the host Window into or out of
 * fullscreen, and drops page-progress callbacks. Entering fullscreen sets the fullscreen and
 * keep-screen-on window flags and hides the system bars with flags chosen by API level. Leaving
 * clears those flags and shows the bars again. When the Window is null, state changes are ignored.
 */
package ads.banner.chrome;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import b.d.b.a.f.BannerPresenter;

public class FullscreenChromeClient extends BannerPresenter {

    private final Window window;

    /**
     * The listener is registered only after window is assigned, because the callback reads that
     * field.
     */
    public FullscreenChromeClient(View customView, ViewGroup customViewContainer, View pageContents, WebView webView, Window window) {
        super(customView, customViewContainer, pageContents, webView);
        this.window = window;

        applyFullscreenListener();
    }

    /**
     * Left empty and without a super call, so progress is not passed on.
     */
    @Override
    public void onProgressChanged(WebView webView, int progress) {
    }

    private void applyFullscreenListener() {

        setStateListener(new StateListener() {
            @Override
            public void onStateChange(boolean isFullscreen) {
                if (window == null) {
                    return;
                }
                if (isFullscreen) {
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    // Leaving fullscreen clears both flags again.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    window.setAttributes(attrs);

                    int uiOptions;

                    // Immersive mode needs API 19. On 16 to 18 the same flags without it hide the
                    // bars only until the user touches the screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            // For [16,19) Android version
                            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                        } else {
                            // For 19 and up Android versions
                            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
                        }
                    } else {
                        // For [0,16) Android versions
                        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    }

                    // Set on the decor view so the flags cover the whole window.
                    window.getDecorView().setSystemUiVisibility(uiOptions);

                } else {
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    window.setAttributes(attrs);

                    // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag set on entry.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });

    }

}
