// The WebView of an HtmlBannerView: JavaScript and DOM storage on, transparent, properties set by the page.
package sdk.banner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.adsdk.sdk.api.webview.listeners.VisibilityListener;
import sdk.ads.kit.core.common.utils.Logger;

import org.json.JSONObject;

public class BannerWebView extends WebView
{
    /**
     * Null until set; afterwards each window visibility change is reported as a single boolean.
     */
    private VisibilityListener visibilityListener;
    /**
     * Starts true so drags reach the page until applyProperties turns scrolling off; onTouchEvent
     * reads it.
     */
    private boolean scrollEnabled = true;

    @SuppressLint("SetJavaScriptEnabled")
    public BannerWebView(Context context)
    {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // DOM storage lets the page use localStorage and sessionStorage, which WebView leaves off
        // by default.
        getSettings().setDomStorageEnabled(true);
        // Transparent so the host layout shows through until the page sets background_color.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setWebViewVisibilityListener(VisibilityListener visibilityListener)
    {
        this.visibilityListener = visibilityListener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibilityListener != null)
        {
            // Only VISIBLE counts as shown; both INVISIBLE and GONE report false.
            visibilityListener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    /**
     * Applies "background_color" (a colour text such as #RRGGBB) and "scroll_enabled" when present.
     */
    public void applyProperties(JSONObject properties)
    {
        // Properties must not be null; a key that is missing leaves the current colour or scroll
        // state as it is.
        if (properties.has("background_color"))
        {
            try
            {
                // Color.parseColor also takes #AARRGGBB, so "#80FF0000" gives half-transparent
                // red; text it cannot read is logged and the old colour stays.
                setBackgroundColor(Color.parseColor(properties.optString("background_color")));
            } catch (IllegalArgumentException e)
            {
                Logger.error("BannerWebView", "Bad background_color: " + e.getMessage());
            }
        }
        if (properties.has("scroll_enabled"))
        {
            // Text "false" also turns scrolling off; a value that is neither a boolean nor such
            // text falls back to true.
            scrollEnabled = properties.optBoolean("scroll_enabled", true);
            setVerticalScrollBarEnabled(scrollEnabled);
            setHorizontalScrollBarEnabled(scrollEnabled);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //with scrolling off, drags are swallowed so the page does not move
        if (!scrollEnabled && event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Only moves are swallowed; down and up events still reach the WebView, so taps and
            // links keep working.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void pause()
    {
        // WebView.onPause pauses only this view's processing; it does not stop JavaScript or the
        // process-wide timers that pauseTimers controls.
        onPause();
    }
}
