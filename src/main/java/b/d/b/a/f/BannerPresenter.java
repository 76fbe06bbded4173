// WebChromeClient that shows a page's fullscreen custom view (e.g. a video) in a container in place of the page.
package b.d.b.a.f;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Swaps the page contents for a container that holds the custom view, and swaps back when the
 * WebView asks for it to be hidden.
 */
public class BannerPresenter extends WebChromeClient {

    public interface StateListener {
        void onStateChange(boolean isFullscreen);
    }

    /**
     * Non-null exactly while a custom view is shown; both callbacks use it as their guard.
     */
    private View customView;
    private final ViewGroup customViewContainer;
    private final View pageContents;
    private CustomViewCallback customViewCallback;
    private StateListener stateListener;

    public BannerPresenter(View customView, ViewGroup customViewContainer, View pageContents, WebView webView) {
        this.customViewContainer = customViewContainer;
        this.pageContents = pageContents;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time: a second one is refused at once.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;
        // The custom view fills the container, which is then shown while the page is set to GONE
        // so it takes no space.
        customViewContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customViewContainer.setVisibility(View.VISIBLE);
        pageContents.setVisibility(View.GONE);

        if (stateListener != null) {
            stateListener.onStateChange(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide request while nothing is shown changes nothing and does not notify the listener.
        if (customView == null) {
            return;
        }

        customViewContainer.removeView(customView);
        customViewContainer.setVisibility(View.GONE);
        pageContents.setVisibility(View.VISIBLE);
        customView = null;

        // The WebView's callback is told after the views are restored, then cleared so it is never
        // told twice.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        if (stateListener != null) {
            stateListener.onStateChange(false);
        }
    }
}
