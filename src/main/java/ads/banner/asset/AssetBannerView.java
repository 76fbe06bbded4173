/*
 * Shows one banner asset from a local file and picks the renderer from the file path. PNG and JPG
 * go through Picasso into the child ImageView, GIF goes to an AnimatedAssetView inside a fresh
 * container FrameLayout, and WebP goes to an HTML page in a WebView inserted at index 0. The
 * placeholder is drawn as the ImageView background; it is cleared on Picasso success, and in
 * onLoaded while an animated view exists. Each path records its outcome in assetLoaded and reports
 * it through LoadListener. Focus, visibility and detach callbacks pause, resume and release the
 * animated view and destroy the WebView.
 */
package ads.banner.asset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.ads.kit.core.common.utils.Logger;
import b.d.b.a.h.b.AnimatedAssetView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AssetBannerView extends FrameLayout {

    /**
     * Receives the outcome of a loadAsset call, either before loadAsset returns or later from a
     * load callback. The value is true only after a Picasso success, an animated onLoaded, or a
     * WebView page being started.
     */
    public interface LoadListener {
        void onLoadResult(boolean result);
    }

    /**
     * Both touch hooks return false, so this WebView never claims a touch stream and leaves the
     * gesture to the banner and its parents.
     */
    class BannerWebView extends WebView {
        public BannerWebView(Context context) {
            super(context);

            // From API 21 this lets http resources load inside https pages; createWebView sets the
            // same mode again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }

    /**
     * Carries both the Picasso bitmap and, as its background, the placeholder.
     */
    private ImageView imageView;
    /**
     * Non-null only from the start of a GIF load until releaseAssetView nulls it.
     */
    private AnimatedAssetView assetView;
    /**
     * Parent of assetView; addContainer creates a new one for each GIF load and releaseAssetView
     * removes it.
     */
    private FrameLayout container;
    private boolean assetLoaded;
    private BannerWebView webView;
    /**
     * Applied to every Picasso request; it starts empty and nothing in this class adds to it.
     */
    private ArrayList<Transformation> transformations;

    /**
     * Creates no children, so imageView and transformations remain null.
     */
    protected AssetBannerView() {
        super(null);
    }

    public AssetBannerView(Context context) {
        this(context, null);
    }

    /**
     * The full-size ImageView is added first, so a GIF container added later draws above it, while
     * the WebView is inserted below it at index 0.
     */
    public AssetBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        transformations = new ArrayList<>();
    }

    /**
     * Resets assetLoaded, shows any placeholder at once, then picks a loader by substring tests on
     * the path, in order: PNG/JPG, then GIF, then WebP. Because contains is used, "/ads/a.png.gif"
     * takes the PNG branch and "/ads/a.Gif" matches none and gets the placeholder. A null file
     * reports false without touching the background. A missing file reports false after setting
     * the placeholder, and a null placeholder clears the background.
     */
    public void loadAsset(File assetFile, Drawable placeholder, final LoadListener listener) {
        assetLoaded = false;

        // load placeholder if available
        if (placeholder != null) {
            setAssetBackgroundDrawable(placeholder);
        }

        // load asset
        if (assetFile != null) {
            if (assetFile.exists()) {
                String assetPath = assetFile.getPath();

                if(assetPath.contains(".png") || assetPath.contains(".PNG") || assetPath.contains(".jpg") || assetPath.contains(".JPG")) {
                    // load image
                    loadStaticImage(assetFile, listener);
                } else if(assetPath.contains(".gif") || assetPath.contains(".GIF")) {
                    // load animated GIF
                    loadAnimatedImage(assetFile, placeholder, listener, assetPath);
                } else if(assetPath.contains(".webp") || assetPath.contains(".WEBP") || assetPath.contains(".webP")) {
                    // load WebP through an HTML page
                    showWebImage(placeholder, listener, assetPath);
                } else {
                    // unsupported format
                    showPlaceholder(placeholder, listener);
                }
            } else {
                // file is missing
                assetLoaded = false;
                setAssetBackgroundDrawable(placeholder);
                if (listener != null)
                    listener.onLoadResult(assetLoaded);
            }
        } else {
            // no file given
            assetLoaded = false;

            if(listener != null)
                listener.onLoadResult(assetLoaded);
        }
    }

    /**
     * Delegates with a null placeholder. The paths that set the placeholder unconditionally
     * (missing file, unsupported type, no WebView) therefore clear the background.
     */
    public void loadAsset(File assetFile, final LoadListener listener) { loadAsset(assetFile, null, listener); }

    /**
     * Holds the latest reported outcome; during an asynchronous Picasso or GIF load it reads false
     * until the callback runs.
     */
    public boolean getIsAssetLoaded() {
        return assetLoaded;
    }

    /**
     * A later loadAsset creates a new animated view or WebView as needed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAssetView();
        destroyWebView();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Resumes only an animated view that is attached and not marked paused; losing focus
        // changes nothing.
        if (gainFocus) {
            if (assetView != null && assetView.isAttached() && !assetView.isPaused()) {
                assetView.resume();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any state other than VISIBLE pauses the animated view; VISIBLE resumes it only while
        // isPaused returns false.
        if (assetView != null) {
            if (visibility == View.VISIBLE) {
                if (!assetView.isPaused()) {
                    assetView.resume();
                }
            } else {
                assetView.pause();
            }
        }
    }

    /**
     * Touches only the animated view; the WebView and the Picasso image are unaffected.
     */
    public void pause() {
        if (assetView != null) {
            assetView.pause();
        }
    }

    /**
     * Applies to the Picasso image only, not to the WebView or the animated view.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /**
     * Reached for unrecognised extensions; a null placeholder clears the background.
     */
    private void showPlaceholder(Drawable placeholder, final LoadListener listener){
        assetLoaded = false;
        // load placeholder as fallback
        setAssetBackgroundDrawable(placeholder);
        if (listener != null) {
            listener.onLoadResult(assetLoaded);
        }
    }

    /**
     * From API 17 with a WebView available, it replaces any earlier WebView and reports true as
     * soon as the page load starts, not when the image renders. With no WebView it reports false
     * over the placeholder. Below API 17 it returns without changing state or calling the
     * listener.
     */
    private void showWebImage(Drawable placeholder, final LoadListener listener, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (DisplayUtil.isWebViewAvailable()) {
                // The WebView of an earlier WebP load is removed and destroyed first.
                destroyWebView();
                webView = createWebView();

                // Index 0 places the WebView beneath the ImageView and any GIF container.
                addView(webView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadHtmlImage("file://" + filePath);
                assetLoaded = true;
            }

            // load placeholder as fallback
            if (!assetLoaded) {
                setAssetBackgroundDrawable(placeholder);
            }

            if (listener != null) {
                listener.onLoadResult(assetLoaded);
            }
        }
    }

    /**
     * After the ImageView has been laid out (both sizes non-zero), the bitmap is decoded to fit
     * inside it, keeping its aspect ratio and never enlarged. For example, a 1200x600 file in a
     * 320x50 view scales by min(320/1200, 50/600) = 1/12 to 100x50. Before layout it loads at full
     * size.
     */
    private void loadStaticImage(File assetFile, final LoadListener listener) {
        RequestCreator requestCreator = Picasso.with(getContext()).load(assetFile);

        // If we have a specified width and height, resize to match
        if(imageView.getWidth() != 0 && imageView.getHeight() != 0) {
            requestCreator.resize(imageView.getWidth(), imageView.getHeight());
            requestCreator.centerInside();
            requestCreator.onlyScaleDown();
        }

        // transformations
        requestCreator.transform(transformations);

        // load into the image view
        requestCreator.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // Removes the placeholder so it no longer shows around or behind the bitmap.
                setAssetBackgroundDrawable(null);

                assetLoaded = true;
                if(listener != null)
                    listener.onLoadResult(assetLoaded);
            }

            @Override
            public void onError() {
                // Leaves the placeholder set by loadAsset in place.
                assetLoaded = false;
                if(listener != null)
                    listener.onLoadResult(assetLoaded);
            }
        });
    }

    /**
     * The FileLoader constructor starts the load; the object goes to AnimatedAssetView as its
     * listener and is not stored here.
     */
    private void loadAnimatedImage(File assetFile, Drawable placeholder, final LoadListener listener, String filePath) {
        new FileLoader(assetFile, placeholder, listener, filePath);
    }

    /**
     * The max-width rule only shrinks wide images and never enlarges them. The method does nothing
     * when no WebView exists.
     */
    private void loadHtmlImage(String pathHtml) {
        if (webView != null) {
            // Image is scaled to the page width
            String myHTML = "<html><head><style type='text/css'> " +
                    "img {max-width: 100%;height:initial;} " +
                    "margin: 0; padding: 0 " +
                    "</style></head><body style='margin:0;padding:0;' ><img src=\"" + pathHtml + "\"/></body></html>";
            // The file's own address as base URL gives the page a file origin, so the image may load.
            webView.loadDataWithBaseURL(pathHtml, myHTML, "text/html", "utf-8", null);
        }
    }

    /**
     * Keeps one GIF request's arguments so that both the later onLoaded callback and the immediate
     * error path report to the same listener.
     */
    class FileLoader implements AnimatedAssetView.Listener {

        File file;
        Drawable placeholder;
        LoadListener listener;
        String path;

        public FileLoader(File file, Drawable placeholder, final LoadListener listener, String path) {
            this.file = file;
            this.placeholder = placeholder;
            this.listener = listener;
            this.path = path;

            load();
        }

        /**
         * The view joins the container only here, so the placeholder stays until the animation is
         * ready. If assetView is null by then, for example after a detach, nothing is added but
         * true is still reported.
         */
        @Override
        public void onLoaded() {
            if (assetView != null) {
                container.addView(assetView);
                setAssetBackgroundDrawable(null);
                assetView.resume();
            }

            assetLoaded = true;
            if (listener != null)
                listener.onLoadResult(assetLoaded);
        }

        /**
         * Releasing first keeps at most one container attached. An IOException, such as the file
         * vanishing between the exists check and the open, reports false and shows any
         * placeholder.
         */
        public void load() {
            // show file
            try {
                releaseAssetView();
                addContainer();

                FileInputStream gIn = new FileInputStream(file);
                assetView = new AnimatedAssetView(getContext(), gIn, this);
            } catch (IOException e) {
                Logger.logError(e.getMessage() + "   path: " + path);
                assetLoaded = false;
                // load placeholder as fallback
                if (placeholder != null) {
                    setAssetBackgroundDrawable(placeholder);
                }

                if (listener != null)
                    listener.onLoadResult(assetLoaded);
            }

        }
    }

    /**
     * Appended last, so the container draws above the ImageView and any WebView.
     */
    private void addContainer() {
        container = new FrameLayout(getContext());
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, containerParams);
    }

    /**
     * Pauses before release. The container is removed through its own parent, which addContainer
     * set to this view.
     */
    private void releaseAssetView() {
        if (assetView != null) {
            assetView.pause();
            assetView.release();
            assetView = null;
        }

        if (container != null) {
            ((ViewGroup) container.getParent()).removeView(container);
            container = null;
        }
    }

    // region private methods - WebView
    private void destroyWebView() {
        // The page is blanked and paused, then removed from the hierarchy before destroy, since a
        // WebView must be detached before it is destroyed. Nulling the field makes a second call
        // do nothing.
        if (webView != null) {
            webView.clearHistory();

            // Passing true also clears the disk cache.
            webView.clearCache(true);

            // Ensures that the WebView isn't doing anything when it is dropped.
            webView.loadUrl("about:blank");

            // Pauses this WebView only; pauseTimers would stop the timers of every WebView.
            webView.onPause();

            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private BannerWebView createWebView() {
        BannerWebView webView = new BannerWebView(getContext());

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setClipToPadding(false);
        webView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        // Disable cache (just to be sure things don't get stuck in cache)...
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Hide the on-screen zoom controls
        webView.getSettings().setDisplayZoomControls(false);

        // Enable access to local resources, needed to load the file:// image
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

        // Turn off zoom
        webView.getSettings().setSupportZoom(false);

        // Disable multiple window
        webView.getSettings().setSupportMultipleWindows(false);

        // Remove scroll bars...
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        webView.setPadding(0, 0, 0, 0);

        // Render the content in a hardware layer
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Repeats the mode already set in the BannerWebView constructor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        return webView;
    }

    /**
     * setBackground exists from API 16; older versions use setBackgroundDrawable. A null drawable
     * removes the background.
     */
    private void setAssetBackgroundDrawable(Drawable placeholder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(placeholder);
        } else {
            imageView.setBackgroundDrawable(placeholder);
        }
    }
    // endregion
}
