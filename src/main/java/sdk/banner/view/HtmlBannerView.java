/*
 * Hosts an HTML ad in a WebView inside a RelativeLayout with a centred loading spinner, and
 * registers itself with the page's JavaScript as a bridge object. Calls from the page arrive on
 * the WebView's bridge thread. Most are either posted as Runnables to mainHandler or turned into
 * numbered Messages on handler, whose dispatchMessage switch forwards them to the BannerListener
 * on the main thread. Calls in the other direction go through invokeJs, which runs script snippets
 * on the main thread. Link clicks are routed by the WebViewClient into openLink, which picks
 * promoted-app handling or external viewing from bannerData. setData, setWidgetType, setStyleID
 * and setInFocusActivityContext supply the state that tracking, dialogs and link opening read
 * later.
 */
package sdk.banner.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.adsdk.analytics.EventParams;
import com.adsdk.analytics.Tracker;
import sdk.core.SdkCore;
import com.adsdk.sdk.api.common.AdEvent;
import com.adsdk.sdk.api.common.Events;
import com.adsdk.sdk.api.common.LinkHandler;
import dorlebex.db.DatabaseHelper;
import sdk.action.ContentAction;
import com.adsdk.sdk.api.common.enums.WidgetType;
import sdk.ads.kit.core.common.utils.DisplayUtil;
import sdk.ads.kit.core.common.utils.LocalParameters;
import sdk.ads.kit.core.common.utils.Logger;
import sdk.ads.kit.core.common.utils.RequestParams;
import sdk.ads.kit.core.common.utils.ScreenInfo;
import sdk.ads.kit.core.common.utils.SdkConfig;
import sdk.ads.kit.core.common.utils.StorageUtils;
import sdk.ads.kit.core.common.utils.StoreType;
import com.adsdk.sdk.api.dialogs.InfoDialog;
import app.ui.dialog.ParentalLockSettings;
import com.adsdk.sdk.api.links.LinkOpener;
import content.model.ContentItem;
import content.model.TrackingEvent;
import b.d.b.a.carousel.CarouselAdapter;
import ads.banner.chrome.PosterChromeClient;
import com.adsdk.sdk.api.ui.loading.LoadingView;
import com.adsdk.sdk.api.webview.listeners.VisibilityListener;

import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JsBridge so that the same instance registered in addJsInterface answers the page's
 * calls. The WebView exposes only methods carrying the JavascriptInterface annotation on API 17
 * and later, so every bridge method must keep it.
 */
public class HtmlBannerView extends RelativeLayout implements JsBridge
{
    protected static final String TAG = HtmlBannerView.class.getSimpleName();

    /**
     * Soft reference to the Activity stored by setInFocusActivityContext. The garbage collector
     * may clear it, so each use checks both the reference and get() for null, then either falls
     * back to getContext() or skips the action.
     */
    protected SoftReference<Context> activityContext;

    protected LoadingView loadingView;

    /**
     * mainHandler runs posted Runnables on the main thread. handler, built in setupHandler, is
     * also bound to the main looper, but it overrides handleMessage so that numeric Message codes
     * reach dispatchMessage.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Handler handler;

    public BannerWebView webView;
    protected String url;
    /**
     * Starts empty. setWidgetType may replace it with null, which is why dispatchMessage
     * null-checks it before comparing it with the interstitial widget type values.
     */
    protected String widgetType = "";
    protected String styleId;

    protected CarouselAdapter.OnItemClickListener viewPagerListener;

    /**
     * Gate for openClickedContent. It is cleared when a content open starts and set back only by
     * the LinkHandler completion callback, so further simulated clicks are dropped while one open
     * is still in progress.
     */
    protected boolean canShowAd = true;
    protected SdkInitListener sdkInitListener;
    protected BannerListener listener;
    /**
     * Last state reported by the page through onAdStateChanged. It stays at its previous value
     * when the page sends an index outside the AdState range.
     */
    protected AdState adState = AdState.AD_STOPED;
    protected ContentItem bannerData;

    /**
     * Last non-http URL seen by shouldOverrideUrlLoading. loadUrl resets it to empty, and
     * getLastOverloadUrl exposes it.
     */
    private String lastOverloadUrl = "";

    /**
     * When true, onPageFinished asks the page to report its body size back through the resize
     * bridge method.
     */
    private boolean allowJsResize = false;


    public HtmlBannerView(Context context, boolean clearCookies){
        super(context);
        initViews(clearCookies);
    }

    /**
     * The order matters. handler must exist before setupWebView installs the client that sends
     * messages to it, and the loading view is added after the WebView so that RelativeLayout draws
     * it on top.
     */
    private void initViews(boolean clearCookies){
        setupHandler();
        setupWebView(clearCookies);
        setupLoadingView();
    }

    private void setupWebView(boolean clearCookies){
        webView = new BannerWebView(getContext());

        // When the flag is set, clearWebCache empties the WebView cache and history before any
        // page is loaded.
        if (clearCookies){
            clearWebCache();
        }

        // Forwards WebView visibility changes into the page as focus() and blur() calls, each
        // dispatched through invokeJs on the main thread.
        webView.setWebViewVisibilityListener(new VisibilityListener()
        {
            @Override
            public void onVisibilityChanged(boolean visible)
            {
                if (visible)
                {
                    invokeJs("javascript:focus()");
                } else
                {
                    invokeJs("javascript:blur()");
                }
            }
        });

        addJsInterface();
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onLoadResource(WebView view, String url)
            {
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Message 0 makes dispatchMessage call listener.onPageFinished and fire the
                // one-shot SdkInitListener.
                handler.sendEmptyMessage(0);

                //ask the page to report its size once loading has finished
                if (allowJsResize)
                {
                    Logger.debug("BannerPresenter | onPageFinished | calling js.resize");
                    // The page's body rectangle width and height are passed back through the
                    // bridge into resize(w, h), which converts them to pixels and applies them to
                    // this view's layout params.
                    webView.loadUrl("javascript:DorlebexAndroid.resize(document.body.getBoundingClientRect().width, document.body.getBoundingClientRect().height)");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // Message 1 makes dispatchMessage call listener.onPageStarted.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Logger.debug("BannerPresenter | onReceivedError: " + errorCode + ", description: " + description);

                // ItemID and AdvertiserID are attached only when setData has supplied a banner.
                // The code and description are then joined as the event's action, so code -2 with
                // description "host lookup" becomes "-2: host lookup".
                EventParams params = new EventParams();
                if (bannerData != null)
                {
                    params.put("ItemID", bannerData.getId());
                    params.put("AdvertiserID", bannerData.getAdvertiserId());
                }
                Tracker.getInstance(getContext())
                        .trackEvent(getContext(),
                                widgetType,
                                styleId,
                                Tracker.ERROR_TYPE,
                                params,
                                "WebView Error",
                                String.valueOf(errorCode) + ": " + description,
                                failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                if (url.startsWith("http://"))
                {
                    //returns an empty response so that the http resource won't load
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //Will not work with http links
                if (url.startsWith("http://"))
                {
                    // Returning true tells the WebView that the URL was handled, so plain http
                    // links are neither loaded in place nor opened elsewhere.
                    return true;
                } else
                {
                    // The URL is stored before branching, so getLastOverloadUrl reports it
                    // whichever branch handles the click.
                    lastOverloadUrl = url;//need to store link
                    Logger.debug("BannerPresenter | shouldOverrideUrlLoading | url: " + url);
                    // For this one ContentAction the super call returns false and the WebView
                    // navigates inside itself. Every other banner, including one where bannerData
                    // is null, goes through handleUrlOverride and on to openLink.
                    if (bannerData != null && bannerData.getAction() != null && bannerData.getAction() == ContentAction.ROVIO_ITEM)
                    {
                        return super.shouldOverrideUrlLoading(view, url); //open link internally
                    } else
                    {
                        return handleUrlOverride(view, url);
                    }
                }
            }
        });

        webView.setWebChromeClient(new PosterChromeClient());
        // The WebView fills the whole layout. The spinner added afterwards in setupLoadingView
        // sits centred above it.
        addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private ShowListener showListener;

    public interface SdkInitListener
    {
        void onInitialized();
    }

    public interface LoadListener
    {
        void onLoaded();

        void onLoadCleared();

        void onLoadError(String errorCode);
    }

    public interface ShowListener
    {
        void onShow();

        void onShowError(String errorCode);
    }

    /**
     * The string is placed as it stands between single quotes in the script; a null value sends
     * nothing.
     */
    public void notifyWidgetOpen(final String s)
    {
        if (s != null)
        {
            invokeJs("javascript:dorlebexOnWidgetOpen('" + s + "');");
        }
    }

    private LoadListener loadListener;

    public void setShowListener(ShowListener showListener)
    {
        // The listener is stored before the page is asked to showBanner(), so the page's later
        // invokeJavaBannerShow callback finds it.
        this.showListener = showListener;
        invokeJs("javascript:showBanner();");
    }

    /**
     * Runs on the bridge thread. The null check happens here, while the listener calls are posted
     * to the main thread. On failure, onLoadError and then onLoadCleared run in the same Runnable,
     * so the clear step always follows the error.
     */
    private void onJsBannerLoad(boolean success, String error)
    {
        if (loadListener == null)
        {
            //not supposed to be empty
            Logger.error("JS called banner load on Java but the load listener was empty.");
            return;
        }

        Log.d("htmlbanner", "onJSBannerLoad called from JS. success = " + success);

        if (success)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadListener.onLoaded();
                }
            });
        } else
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadListener.onLoadError(error);
                    loadListener.onLoadCleared();
                }
            });
        }


    }

    /**
     * Mirrors onJsBannerLoad for the show step, posting onShow or onShowError to the main thread,
     * but it has no clear step.
     */
    private void onJsBannerShow(boolean success, String error)
    {
        if (showListener == null)
        {
            //not supposed to be empty
            Logger.error("JS called banner show on Java but the load listener was empty.");
            return;
        }

        if (success)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showListener.onShow();
                }
            });
        } else
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showListener.onShowError(error);
                }
            });
        }
    }

    /**
     * Handles parental lock settings request
     * callbackName = The callback function[in JS object] that should be called to inform JS if parental lock is on or not
     */
    private void notifyParentalLockStatus(final String callbackName)
    {
        if (callbackName != null)
        {
            // The setting is read on the calling thread, and only the script call is posted. The
            // boolean is concatenated inside quotes, so the page's callback receives the string
            // 'true' or 'false', not a boolean.
            final boolean lockEnable = ParentalLockSettings.isLockEnabled(getContext());
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    invokeJs("javascript:" + callbackName + "('" + lockEnable + "');");
                }
            });
        }
    }

    /**
     * From the banner extras, only a non-null "webview_properties" entry that is a JSON object is
     * applied to the WebView. optJSONObject returns null for any other type, which is then
     * skipped.
     */
    private void setAndApplyExternalProperties(JSONObject extras)
    {
        if (extras != null)
        {
            if (extras.has("webview_properties") && !extras.isNull("webview_properties"))
            {
                JSONObject webview_props = extras.optJSONObject("webview_properties");
                if (webview_props != null)
                {
                    webView.applyProperties(webview_props);
                }
            }

            extras.optBoolean("showClose", false);
        }
    }

    private void setupHandler()
    {
        // Every Message sent to this handler from the bridge thread or the WebViewClient is
        // handled on the main thread by dispatchMessage.
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                HtmlBannerView.this.dispatchMessage(msg);
            }
        };
    }

    private void setupLoadingView(){
        loadingView = new LoadingView(getContext());
        Point size = DisplayUtil.getDisplaySize(getContext());
        // The spinner is a square sized at 35% of the shorter display side; a 1080x1920 display
        // gives 378 px. onSizeChanged later resizes it against the view's own size.
        int centerSize = (int) (Math.min(size.x, size.y) * 0.35f);
        LayoutParams loadingViewParams = new LayoutParams(centerSize, centerSize);
        loadingViewParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingViewParams);
    }

    /**
     * Posts so that listener.onDone runs on the main thread. The listener is read when the
     * Runnable runs, not when the page calls onDone.
     */
    private void notifyDone()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onDone();
                }
            }
        });
    }

    /**
     * Add JS interfaces
     */
    @SuppressLint("JavascriptInterface")
    protected void addJsInterface()
    {
        // Page scripts reach this object's annotated methods under the name DorlebexAndroid. The
        // resize snippet in onPageFinished calls through that same name.
        webView.addJavascriptInterface(this, "DorlebexAndroid");
    }

    protected void setOrientation(final int deviceOrientation)
    {
        // Does nothing unless the stored context is still an Activity when the call arrives.
        if (activityContext != null && activityContext.get() != null && activityContext.get() instanceof Activity)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A landscape request is widened to sensor landscape so that either landscape
                    // direction is allowed. Any other value, such as SCREEN_ORIENTATION_PORTRAIT,
                    // is passed through unchanged.
                    if (deviceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    {
                        ((Activity) activityContext.get()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else
                    {
                        ((Activity) activityContext.get()).setRequestedOrientation(deviceOrientation);
                    }
                }
            });
        }
    }

    /**
     * Maps message codes to listener calls on the main thread: 0 page finished, 1 page started, 2
     * view ready, 3 close, 4 resize failed, 5 VAST ready, 6 rewarded, 7 reward video started, 8 ad
     * state, 9 ad ready, 10 second view ready. Codes without a case are ignored.
     */
    protected void dispatchMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                if (listener != null)
                {
                    listener.onPageFinished();
                }
                if (sdkInitListener != null)
                {
                    sdkInitListener.onInitialized();
                    // The init listener is cleared after its first call, so only the first
                    // finished page triggers onInitialized, even across reloads.
                    sdkInitListener = null;
                }
                break;
            case 1:
                if (listener != null)
                {
                    listener.onPageStarted();
                }
                break;
            case 2:
                if (listener != null)
                {
                    listener.onViewReady();
                }
                break;
            case 3:
                if (listener != null)
                {
                    listener.onCloseClicked();
                }
                // After the listener is told about the close, an interstitial-close AdEvent is
                // posted on the default EventBus, but only for the rewarded and plain interstitial
                // widget types. The cache is then cleared for every widget type.
                AdEvent adEvent = null;
                if (widgetType != null && widgetType.equals(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getValue()))
                {
                    adEvent = new AdEvent(Events.EventType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
                } else if (widgetType != null && widgetType.equals(WidgetType.WIDGET_TYPE_INTERSTITIAL.getValue()))
                {
                    adEvent = new AdEvent(Events.EventType.INTERSTITIAL_AD_CLOSE, WidgetType.WIDGET_TYPE_INTERSTITIAL);
                }
                if (adEvent != null)
                {
                    EventBus.getDefault().post(adEvent);
                }

                clearWebCache();

                break;
            case 4:
                if (listener != null)
                {
                    listener.onResizeFailed();
                }
                break;
            case 5:
                if (listener != null)
                {
                    // msg.obj carries optional JSON text. notifyVastAdReady sends none, and
                    // malformed JSON is logged, so in both cases the listener is still called,
                    // with a null object.
                    JSONObject vastObject = null;
                    if (msg.obj != null && msg.obj instanceof String)
                    {
                        try
                        {
                            vastObject = new JSONObject((String) msg.obj);
                        } catch (JSONException e)
                        {
                            Logger.error(HtmlBannerView.class.getCanonicalName(), "Error parsing vast properties!");
                        }
                    }
                    // arg1 carries the ready flag encoded as 1 for true and 0 for false by the
                    // notify methods.
                    if (msg.arg1 == 1)
                    {
                        listener.onVastAdReady(true, vastObject);
                    } else
                    {
                        listener.onVastAdReady(false, vastObject);
                    }
                }
                break;
            case 6:
                if (listener != null)
                {
                    listener.onRewarded();
                }
                break;
            case 7:
                if (listener != null)
                {
                    listener.onRewardedVideoStarted();
                }
                break;
            case 8:
                try
                {
                    // The page sends an ordinal: 0 gives AD_PLAYING and 1 gives AD_STOPED. An
                    // index such as 5 throws, the exception is swallowed, and the listener is told
                    // the unchanged previous state.
                    adState = AdState.values()[msg.arg1];
                } catch (Exception e)
                {
                }
                if (listener != null)
                {
                    listener.onAdStateChanged(adState);
                }
                break;
            case 9:
                if (listener != null)
                {
                    // Handles the general ad-ready signal from notifyAdReady the same way case 5
                    // handles the VAST one, including the reused error text.
                    JSONObject adObject = null;
                    if (msg.obj != null && msg.obj instanceof String)
                    {
                        try
                        {
                            adObject = new JSONObject((String) msg.obj);
                        } catch (JSONException e)
                        {
                            Logger.error(HtmlBannerView.class.getCanonicalName(), "Error parsing vast properties!");
                        }
                    }
                    if (msg.arg1 == 1)
                    {
                        listener.onAdReady(true, adObject);
                    } else
                    {
                        listener.onAdReady(false, adObject);
                    }
                }
                break;
            case 10:
                if (listener != null)
                {
                    listener.onViewReady2();
                }
                break;
        }
    }

    protected void applyWebViewProperties(final String json)
    {
        // Parsing and applying happen on the main thread. Malformed JSON is dropped without a log
        // or a callback.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    webView.applyProperties(new JSONObject(json));
                } catch (JSONException e)
                {
                }
            }
        });
    }


    protected void openClickedContent(final String passedJSON, final int itemIndex)
    {
        // A null payload is ignored before anything is posted.
        if (passedJSON != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    //convert to content item
                    ContentItem data = null;
                    try
                    {
                        // Expects a two-row array. For example [["id","title"],["42","Hi"]] maps
                        // id to 0 and title to 1, and builds a ContentItem from ["42","Hi"]. An
                        // array with fewer than two rows leaves data null, and nothing opens.
                        JSONArray dataJSON = new JSONArray(passedJSON);
                        if (dataJSON.length() > 1)
                        {
                            //get fields first
                            JSONArray fields = dataJSON.getJSONArray(0);
                            //map each field name to its index
                            HashMap<String, Integer> contentFields = new LinkedHashMap<>();
                            if (fields != null && fields.length() > 0)
                            {
                                for (int i = 0; i < fields.length(); i++)
                                {
                                    contentFields.put(fields.getString(i), i);
                                }
                            }
                            if (!contentFields.isEmpty())
                            {
                                JSONArray rawData = dataJSON.getJSONArray(1);
                                if (rawData != null)
                                {
                                    data = new ContentItem(rawData, contentFields);
                                }
                            }
                        }
                    } catch (JSONException e)
                    {
                        String er = e.getLocalizedMessage();
                        if (!TextUtils.isEmpty(er))
                        {
                            Logger.error(er);
                        }
                    }

                    if (data != null)
                    {
                        //open link depending on content
                        if (canShowAd)
                        {
                            canShowAd = false;
                            // The OpenCallback re-opens the gate once LinkHandler reports
                            // completion, which is what allows the next click through.
                            if (activityContext != null && activityContext.get() != null)
                            {
                                LinkHandler.openContent(activityContext.get(), data, widgetType, styleId, itemIndex, true, new LinkHandler.OpenCallback()
                                        {
                                            @Override
                                            public void onComplete()
                                            {
                                                canShowAd = true;
                                            }
                                        });
                            }
                        }
                    }
                }
            });
        }
    }

    protected void sendStoreEvent(final String jsonData, final String overWrite, final String storeType)
    {
        // Read here, so an unknown store type reaches the caller's catch, not the main looper.
        final StoreType type = StoreType.valueOf(storeType);
        // sendLocalParameter reads with the same widget type and url arguments. A url changed
        // through loadUrl or setData therefore changes what both the store and load calls pass.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                LocalParameters.store(getContext(), widgetType, url, jsonData, overWrite, type);

            }
        });
    }

    protected void sendImpression(final String bannerId, final String publisherId, final String journalID, final String itemIndex)
    {
        //make sure that Tracker is being called in the UI thread
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A missing or non-numeric index is logged and replaced by 0; "3" gives 3 and
                // "abc" gives 0.
                int index = 0;
                try
                {
                    index = Integer.parseInt(itemIndex);
                } catch (Exception e)
                {
                    Logger.error(TAG, "Error when trying to parse positionIndex: " + e.getMessage());
                }
                // Runs on the main thread, combining the view's widgetType and styleId with the
                // identifiers the page supplied.
                Tracker.getInstance(getContext()).trackImpression(getContext(), widgetType, styleId, "Impression", publisherId, journalID, bannerId, index);
            }
        });
    }

    protected void trackPageEvent(final String eventType, final String eventCategory, final String eventAction, final String eventLabel, final String eventProperties)
    {
        // Category and action are required. A label or properties value of null is still tracked.
        if (eventCategory == null || eventAction == null) //eventLabel may be null
        {
            return;
        }

        //make sure that Tracker is being called in the UI thread
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.debug("TRACE", "type = " + eventType);
                Logger.debug("TRACE", "category = " + eventCategory);
                Logger.debug("TRACE", "action = " + eventAction);
                Logger.debug("TRACE", "label = " + eventLabel);
                Logger.debug("TRACE", "jsonData = " + eventProperties);
                Logger.debug("TRACE", "mStyleId = " + styleId);
                Logger.debug("TRACE", "mWidgetType = " + widgetType);

                EventParams params = new EventParams();
                // The tracker always receives Tracker.EVENT_TYPE, followed by any page properties;
                // the page-supplied eventType is only logged.
                params.append(Tracker.EVENT_TYPE);
                if (eventProperties != null)
                {
                    params.append(eventProperties);
                }
                Tracker.getInstance(getContext()).trackEvent(getContext(), widgetType, styleId, Tracker.EVENT_TYPE, params, eventCategory, eventAction, eventLabel);
            }
        });
    }

    /**
     * Opens a promoted application item
     */
    protected void openPlayStore(final String advertiserId, final String id, final String applicationId, final String widgetType, final String styleId, final String itemIndex)
    {
        if (applicationId.startsWith("http://")){return;}

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int index = 0;
                try{
                    index = Integer.parseInt(itemIndex);
                }catch (Exception e){
                    Logger.error(TAG, "Error when trying to parse item index: " + e.getMessage());
                }
                // Builds a promoted play-application item with an empty title, which stands for
                // the clicked entry.
                ContentItem contentItem = new ContentItem();
                contentItem.setId(id);
                contentItem.setTitle("");
                contentItem.setData(applicationId);
                contentItem.setAction(ContentAction.PROMOTED_PLAY_APPLICATION);
                contentItem.setAdvertiserId(advertiserId);
                contentItem.setPromoted(true);

                // A carousel click listener takes precedence. Without one, the item opens through
                // LinkHandler with no completion callback, and with neither listener nor Activity
                // nothing happens.
                if (viewPagerListener != null)
                {
                    viewPagerListener.onItemClick(contentItem, index);
                } else if (activityContext != null && activityContext.get() != null)
                {
                    LinkHandler.openContent(activityContext.get(), contentItem, widgetType, styleId, index, false, null);
                }
            }
        });
    }

    public void loadBanner(final JSONObject json, LoadListener loadListener)
    {
        // The listener is stored before the script runs, so the page's invokeJavaBannerLoad
        // callback can reach it. The JSON object is written into the call through its toString
        // form as a script object literal.
        this.loadListener = loadListener;
        invokeJs("javascript:loadBanner(" + json + ");");
    }

    public void invokeJsFunction(String jsFunction, UrlResponseListener urlResponseListener)
    {
        // Replaces any previous response listener. The function text is appended as it stands
        // after the javascript: prefix, and the page's answer arrives through onInvokeUrlResponse.
        this.urlResponseListener = urlResponseListener;
        invokeJs("javascript:" + jsFunction);
    }

    public void loadContent(String content, String extra)
    {
        // Both arguments are inserted as they stand between single quotes in the script call.
        invokeJs("javascript:loadContent('" + content + "','" + extra + "');");
    }

    /**
     * Notifies the poster if VAST is ready to play.
     *
     * @param isReady True if VAST is ready to be played.
     */
    protected void notifyVastAdReady(boolean isReady)
    {
        Message msg = Message.obtain();
        // Code 5 with no obj, so dispatchMessage passes a null VAST object to the listener.
        msg.what = 5;
        msg.arg1 = isReady ? 1 : 0;
        handler.sendMessage(msg);
    }

    protected void notifyAdReady(boolean isReady, String adParams)
    {
        Message msg = Message.obtain();
        msg.what = 9;
        msg.arg1 = isReady ? 1 : 0;
        if (adParams != null)
        {
            msg.obj = adParams;
        }
        handler.sendMessage(msg);
    }

    protected boolean handleUrlOverride(WebView view, String url)
    {
        // Always returns true, so the WebView stays on its page while openLink decides how the URL
        // is opened.
        openLink(url);
        return true;
    }

    public void clearWebCache()
    {
        if (webView != null)
        {
            // clearCache(true) also removes the WebView's disk cache files, not just the in-memory
            // cache.
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    /**
     * Posts the javascript messaging to the UI thread.
     *
     * @param jsMessaging Javascript messaging to execute on the webview
     */
    public void invokeJs(final String jsMessaging)
    {
        // The outer catch covers failures of posting itself. Inside, KitKat and later use
        // evaluateJavascript and log the result; older versions and any exception fall back to
        // loadUrl with the same text. After destroy the null checks turn every call into a no-op.
        try
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            if (webView != null)
                            {
                                webView.evaluateJavascript(jsMessaging, new ValueCallback<String>()
                                {
                                    @Override
                                    public void onReceiveValue(String evalStr)
                                    {
                                        Logger.debug("BannerPresenter invokeJSfunction (" + jsMessaging + ") | evaluateJS return value = " + evalStr);
                                    }
                                });
                            }
                        } else
                        {
                            if (webView != null)
                            {
                                webView.loadUrl(jsMessaging);
                            }
                        }
                    } catch (Exception e)
                    {
                        if (webView != null)
                        {
                            webView.loadUrl(jsMessaging);
                        }
                    }
                }
            });
        } catch (Exception e)
        {
            Logger.debug("HtmlViewWrapper | invokeJS exception: " + e.getLocalizedMessage());
        }
    }

    protected void sendLocalParameter(final String returnCallback, final String parameter)
    {
        // The value is loaded on the calling thread. A null callback name falls back to
        // dorlebexReturnedValue.
        final String returnValue = LocalParameters.load(getContext(), widgetType, url, parameter);
        final String finalReturnCallback = returnCallback == null ? "dorlebexReturnedValue" : returnCallback;

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // JSONObject.quote wraps and escapes both strings as script literals, so parameter
                // score with stored value 10 becomes dorlebexReturnedValue("score","10").
                invokeJs("javascript:" + finalReturnCallback + "(" + JSONObject.quote(parameter) + "," + JSONObject.quote(returnValue) + "  );");
            }
        });
    }

    /**
     * The widgetType parameter shadows the field. The tracker receives the field value through
     * HtmlBannerView.this, and it receives the page-supplied widget type as a separate, later
     * argument.
     */
    protected void sendConversion(final String widgetId, final String widgetType, final String journalID,
                                  final String itemIndex, final String currencyType, final String currencyAmount)
    {
        //make sure that Tracker is being called in the UI thread
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int index = 0;
                try
                {
                    // Each of the three numbers falls back to 0 when parsing fails, so currency
                    // type "x" and amount "5" are tracked as 0 and 5.
                    index = Integer.parseInt(itemIndex);
                } catch (Exception e)
                {
                    Logger.error(TAG, "Error when trying to parse positionIndex: " + e.getMessage());
                }

                //currency type integer:
                int finalCurrencyType = 0;
                try
                {
                    finalCurrencyType = Integer.parseInt(currencyType);
                } catch (Exception e)
                {
                    Logger.error(TAG, "Error when trying to parse rewardKey: " + e.getMessage());
                }
                //currency amount integer:
                int finalCurrencyAmount = 0;
                try
                {
                    finalCurrencyAmount = Integer.parseInt(currencyAmount);
                } catch (Exception e)
                {
                    Logger.error(TAG, "Error when trying to parse rewardValue: " + e.getMessage());
                }
                EventParams params = new EventParams();
                Tracker.getInstance(getContext()).trackConversion(getContext(), HtmlBannerView.this.widgetType, styleId, params, widgetType, journalID, widgetId, index, finalCurrencyType, finalCurrencyAmount);
            }
        });
    }

    protected void toggleLoading(final boolean isLoading)
    {
        // Does nothing when there is no spinner. Otherwise the show or hide runs on the main
        // thread, as View changes require.
        if (loadingView != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isLoading)
                    {
                        loadingView.show();
                    } else
                    {
                        loadingView.hide();
                    }
                }
            });
        }
    }

    protected void notifyVastAdReadyWithData(boolean isReady, String adParams)
    {
        Message msg = Message.obtain();
        // Same code 5 as notifyVastAdReady, but carrying the page's JSON parameters for
        // dispatchMessage to parse.
        msg.what = 5;
        msg.arg1 = isReady ? 1 : 0;
        if (adParams != null)
        {
            msg.obj = adParams;
        }
        handler.sendMessage(msg);
    }

    /**
     * Removes and destroys the web view
     */
    public void destroy()
    {
        try
        {
            // The view is removed before it is destroyed. The finally block nulls webView even if
            // either step throws, which makes the later null-checking methods skip their work.
            removeView(webView);
            webView.destroy();
        } catch (Exception ignored)
        {
        } finally
        {
            webView = null;
        }
    }

    public void loadUrl(final String url)
    {
        // Reset first, so that even an ignored http URL clears the last intercepted link.
        lastOverloadUrl = "";//reset every time loadUrl called.
        this.url = url;

        // An http URL is still stored in url but never loaded, so a later reload skips it as well.
        if (url != null && url.startsWith("http://"))
        {
            return;
        }

        if (this.url != null)
        {
            webView.loadUrl(url);
        }
    }

    public void hideLoading()
    {
        if (loadingView != null)
        {
            loadingView.hide();
        }
    }

    protected void openPromotedApp(String applicationID){

        // Prefers the stored Activity and falls back to the view's context. openLink calls this
        // only from branches where bannerData is non-null, which getId() relies on.
        Context c = null;
        if (activityContext != null && activityContext.get() != null)
        {
            c = activityContext.get();
        }
        if (c == null)
        {
            c = getContext();
        }

        //opens link as content item
        ContentItem ci = new ContentItem();
        ci.setAction(ContentAction.PROMOTED_PLAY_APPLICATION);
        ci.setData(applicationID);
        ci.setId(bannerData.getId());
        LinkHandler.openContent(c, ci, widgetType, styleId, 0, false, null);
    }

    protected void showAboutDialogRequest()
    {
        // Posted so that the dialog is built on the main thread, even though the page's request
        // arrives on the bridge thread.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showDialog();
            }
        });

    }

    /**
     * Open the given url in an external app.
     *
     * @param url the url to open
     */
    protected void openUrlExternal(final String url){

        Context c = null;
        if (activityContext != null && activityContext.get() != null)
        {
            c = activityContext.get();
        }
        if (c == null)
        {
            c = getContext();
        }

        //store an install event for links to the play store
        String packageName = null;
        // Only an exact host match counts. For a link ending in ?id=com.example.app, the decoded
        // package name is recorded as an install event. A link without an id makes decode throw on
        // null; that is caught and no record is written.
        final Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null && host.equals("play.google.com"))
        {
            try
            {
                packageName = URLDecoder.decode(uri.getQueryParameter("id"), "UTF-8");
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (packageName != null && !packageName.equals(""))
            {
                //add package name to install table in database
                TrackingEvent tk = new TrackingEvent();
                tk.setPackageName(packageName);
                tk.setContentType(ContentAction.PROMOTED_PLAY_APPLICATION.toString());
                tk.setName("");
                // The time stamp is stored as a millisecond string built from
                // System.currentTimeMillis.
                tk.setTimeStamp(System.currentTimeMillis() + "");
                tk.setWidgetType(widgetType);
                tk.setStyleId(styleId);
                DatabaseHelper.getInstance(c).getInstallEvents().insertRecord(tk);
            }
        }

        final Context launchContext = c;
        // The URL opens only after LinkHandler's check reports unlocked or a passed password. A
        // failed password records an incorrect-password event instead. FLAG_ACTIVITY_NEW_TASK is
        // required when launchContext is not an Activity.
        LinkHandler.checkPassword(c, new LinkHandler.PasswordCallback()
        {
            @Override
            public void onUnlocked()
            {
                Intent lnk = new Intent(Intent.ACTION_VIEW);
                lnk.setData(Uri.parse(url));
                if (launchContext != null)
                {
                    lnk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchContext.startActivity(lnk);
                }
            }

            @Override
            public void onPasswordResult(boolean passed)
            {
                if (passed)
                {
                    Intent lnk = new Intent(Intent.ACTION_VIEW);
                    lnk.setData(Uri.parse(url));
                    if (launchContext != null)
                    {
                        lnk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchContext.startActivity(lnk);
                    }
                } else
                {
                    //password did not pass
                    Tracker.getInstance(launchContext)
                            .trackEvent(launchContext,
                                    HtmlBannerView.this.widgetType,
                                    styleId,
                                    Tracker.EVENT_TYPE,
                                    null,
                                    "Sponsored Content",
                                    "Incorrect Password",
                                    "");
                }
            }
        });
    }

    protected void maximize()
    {
        // Posted so that listener.onMaximize runs on the main thread.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onMaximize();
                }
            }
        });
    }


    /**
     * open link for promoted app events
     *
     * @param url URL link
     */
    protected void openLink(final String url)
    {
        // Routes by banner action. HTML items open as promoted apps when entry 11 of the raw
        // fields has cpi_play true, for example {"cpi_play":true}, and otherwise open externally.
        // PROMOTED_PLAY_APPLICATION items always open as promoted apps, and everything else opens
        // externally.
        try
        {
            if (bannerData != null && bannerData.getAction() != null)
            {
                switch (bannerData.getAction())
                {
                    case HTML:
                        //the "cpi_play" key is read from position 11 of the raw fields
                        if (bannerData.getRawFields() != null)
                        {
                            try
                            {
                                // getJSONObject throws when there are fewer than twelve raw fields
                                // or when entry 11 is not an object. The catch then falls through
                                // to the break and the external open.
                                JSONObject dic = bannerData.getRawFields().getJSONObject(11);
                                if (dic.optBoolean("cpi_play", false))
                                {
                                    openPromotedApp(url);
                                } else
                                {
                                    openUrlExternal(url);
                                }
                                return;
                            } catch (Exception e)
                            {
                                //in case the cpi value cannot be read the link is opened externally
                            }

                        }
                        break;
                    case PROMOTED_PLAY_APPLICATION:
                        openPromotedApp(url);
                        return;
                }
            }
            //any other case opens the link externally
            openUrlExternal(url);
        } catch (Exception e)
        {
            String msg = "Error when trying to open google start for promoted app: \n" + e.getMessage();
            Logger.error(TAG, msg);
        }

    }

    @JavascriptInterface
    @Override
    public void forwardToGooglePlay(String advertiserId, String id, final String applicationId, String widgetType, String styleId, String itemIndex)
    {
        openPlayStore(advertiserId, id, applicationId, widgetType, styleId, itemIndex);
    }

    protected void showParentalLock()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showParentalLockDialog();
            }
        });
    }

    public String getLastOverloadUrl(){
        return lastOverloadUrl;
    }

    @JavascriptInterface
    @Override
    public void getLocalParameter(String returnCallback, String parameter)
    {
        try
        {
            // Exceptions from loading the stored value on the bridge thread are caught and logged
            // here.
            sendLocalParameter(returnCallback, parameter);
        } catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public String getParams()
    {
        // Runs synchronously on the bridge thread and returns the built request parameters as a
        // string to the page.
        Context context = getContext();

        Point screenSize = ScreenInfo.getScreenSize(context);

        RequestParams.Builder builder = new RequestParams.Builder();
        builder.setPublisherId(SdkCore.getPublisherId());
        builder.setSecurityToken(SdkCore.getSecurityToken());
        // The app name falls back to the package name, and the same fallback feeds the signature
        // below, so the two always agree.
        builder.setAppName(SdkCore.getAppName() != null ? SdkCore.getAppName() : context.getPackageName());
        builder.setSdkPlatform("4");
        builder.setSdkVersion("0.8.8.5");
        builder.setApiLevel(Build.VERSION.SDK_INT);
        builder.setOs("android");
        builder.setSdkType(SdkConfig.HTML_BANNER);
        builder.setNetworkType(DisplayUtil.getNetworkType(context));
        builder.setCarrier(DisplayUtil.getCarrierName(context));
        builder.setBatteryLevel(DisplayUtil.getBatteryLevel(context));
        builder.setLanguage(Locale.getDefault().getLanguage());
        builder.setSignature(DisplayUtil.getSignature(SdkCore.getAppName() != null ? SdkCore.getAppName() :context.getPackageName(), SdkCore.getPublisherId()));
        builder.setStorageSize(StorageUtils.getStorageSize(context));
        builder.setManufacturer(Build.MANUFACTURER);
        builder.setModel(Build.MODEL);
        builder.setTimeZone(DisplayUtil.getTimeZone());
        builder.setDensity(ScreenInfo.getDensity(context));
        builder.setScreenLayout(ScreenInfo.getScreenLayout(context));
        builder.setNetworkInfo(ScreenInfo.getNetworkInfo(context));
        builder.setDiskSpace(DisplayUtil.getDiskSpace(context));
        builder.setDeviceId(DisplayUtil.getDeviceId(context));
        builder.setMemory(DisplayUtil.getMemoryInfo(context));
        builder.setScreenHeight(screenSize.y);
        builder.setScreenWidth(screenSize.x);
        builder.setWidgetType(widgetType);
        builder.setSessionId(DisplayUtil.getSessionId());

        return builder.build().toString();
    }

    @JavascriptInterface
    @Override
    public void getParentalLockStatus(String returnCallback)
    {
        try
        {
            // The callback name comes from the page; a null name sends no answer.
            notifyParentalLockStatus(returnCallback);
        } catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Gets the widget type
     *
     * @return The widget type
     */
    public String getWidgetType()
    {
        return widgetType;
    }

    public void pauseAd()
    {
        // Like the other start, stop, pause and resume calls, this one only invokes a page
        // function; the result is logged by invokeJs and not returned.
        invokeJs("javascript:pauseAd();");
    }

    public void pauseVastAd()
    {
        invokeJs("javascript:pauseVastAd();");
    }

    @JavascriptInterface
    public void invokeJavaBannerLoad(boolean success, String errorCode)
    {
        // Entry point for the page's load result, which is handed to the listener stored by
        // loadBanner.
        onJsBannerLoad(success, errorCode);
    }

    @JavascriptInterface
    public void invokeJavaBannerShow(boolean success, String errorCode)
    {
        onJsBannerShow(success, errorCode);
    }

    /**
     * Reloads the current url
     */
    public void reload()
    {
        // Goes through loadUrl, so the last intercepted link is reset and http URLs are skipped
        // here too.
        loadUrl(url);
    }

    public void resumeVastAd()
    {
        invokeJs("javascript:resumeVastAd();");
    }

    public void showLoading()
    {
        // Unlike toggleLoading, this is not posted, so it must be called on the main thread.
        if (loadingView != null)
        {
            loadingView.show();
        }
    }

    protected void showDialog(){
        int[] size = new int[2];
        // Both dialog dimensions are half of the corresponding ScreenInfo dimension. Without a
        // live Activity, no dialog is shown.
        size[0] = (int) (ScreenInfo.getScreenDimension(getContext(), true) * 0.5f);
        size[1] = (int) (ScreenInfo.getScreenDimension(getContext(), false) * 0.5f);

        if (activityContext != null && activityContext.get() != null)
        {
            InfoDialog dialog = new InfoDialog(activityContext.get(), size);
            dialog.openDialog();
        }
    }

    public void startAd()
    {
        invokeJs("javascript:startAd();");
    }

    @JavascriptInterface
    @Override
    public void notifyIsAdReady(boolean isReady, String adParams)
    {
        // Code 9 with the page's JSON text, handled by dispatchMessage on the main thread.
        notifyAdReady(isReady, adParams);
    }

    @JavascriptInterface
    @Override
    public void notifyIsVastAdReady(boolean isReady)
    {
        notifyVastAdReady(isReady);
    }

    @JavascriptInterface
    @Override
    public void notifyIsVastAdReady(boolean isReady, String vastParams)
    {
        notifyVastAdReadyWithData(isReady, vastParams);
    }

    protected void showParentalLockDialog()
    {
        float widthPercentage = 0.5F;
        float heightPercentage = 0.5F;
        // The page's lock state is refreshed right after the dialog is shown and again from both
        // callbacks, so it matches the setting after each outcome.
        if (activityContext != null && activityContext.get() != null)
        {
            ParentalLockSettings.showLockDialog(activityContext.get(), false, widthPercentage, heightPercentage, new ParentalLockSettings.DialogListener()
            {
                @Override
                public void onPassed()
                {
                    updateParentalLockState();
                }

                @Override
                public void onResult(boolean isUnlockingOperation)
                {
                    updateParentalLockState();
                }
            });
            updateParentalLockState();
        }
    }

    @JavascriptInterface
    @Override
    public void onAdStateChanged(final int stateIndex)
    {
        // The page's index is carried as arg1 and converted to an AdState on the main thread.
        Message msg = Message.obtain();
        msg.what = 8;
        msg.arg1 = stateIndex;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    @Override
    public void onDone()
    {
        try
        {
            // Errors from posting are logged rather than thrown back into the page.
            notifyDone();
        } catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }

    }

    @JavascriptInterface
    @Override
    public void onInitWebViewWithProperties(final String json)
    {
        try
        {
            // The JSON is parsed later on the main thread, so this catch sees only failures to
            // post.
            applyWebViewProperties(json);

        } catch (Exception e)
        {

            if (!TextUtils.isEmpty(e.getLocalizedMessage()))
            {
                Logger.error("onInitWebViewWithProperties error: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Opens the about dialog
     */
    @JavascriptInterface
    @Override
    public void onInvokeAboutClick()
    {
        showAboutDialogRequest();
    }

    /**
     * Informs that the Close button has been clicked
     */
    @JavascriptInterface
    @Override
    public void onInvokeCloseClick()
    {
        // Code 3 leads to the close handling in dispatchMessage: listener call, EventBus close
        // event for interstitials, then cache clear.
        handler.sendEmptyMessage(3);
    }

    /**
     * Informs that the Maximize button has been clicked
     */
    @JavascriptInterface
    @Override
    public void onInvokeMaximize()
    {
        maximize();
    }

    /**
     * Opens the parental lock dialog
     */
    @JavascriptInterface
    @Override
    public void onInvokeParentalClick()
    {
        showParentalLock();
    }

    /**
     * Set by invokeJsFunction; each call replaces the previous listener.
     */
    private UrlResponseListener urlResponseListener;

    /**
     * Not posted: the listener runs on the bridge thread and must hand its work over to the main
     * thread itself.
     */
    @JavascriptInterface
    public void onInvokeUrlResponse(String urlData)
    {
        if (urlResponseListener != null)
        {
            urlResponseListener.onResponse(urlData);
        }
    }

    /**
     * Informs that the user was rewarded
     */
    @JavascriptInterface
    @Override
    public void onRewarded()
    {
        Message msg = Message.obtain();
        // Code 6, delivered to listener.onRewarded on the main thread.
        msg.what = 6;
        handler.sendMessage(msg);
    }

    /**
     * Informs that the reward video has started to play
     */
    @JavascriptInterface
    @Override
    public void onRewardedVideoStarted()
    {
        Message msg = Message.obtain();
        // Code 7, delivered to listener.onRewardedVideoStarted on the main thread.
        msg.what = 7;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    @Override
    public void onSendConversionEvent(final String widgetId, final String widgetType, final String journalID,
                                      final String itemIndex, final String currencyType, final String currencyAmount)
    {
        try
        {
            // Argument order is passed on unchanged to sendConversion, where the page's widget
            // type is separated from the view's own.
            sendConversion(widgetId, widgetType, journalID, itemIndex, currencyType, currencyAmount);
        } catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    @Override
    public void onSendImpressionEvent(final String widgetId, final String widgetType, final String journalID, final String itemIndex)
    {
        try
        {
            // The page's widget type becomes the second argument, which sendImpression receives as
            // publisherId.
            sendImpression(widgetId, widgetType, journalID, itemIndex);
        } catch (Exception e)
        {
            if (!TextUtils.isEmpty(e.getLocalizedMessage()))
            {
                Logger.error("onSendImpressionEvent: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the spinner at 35% of the view's shorter side; a 600x400 view gives a 140 px
        // square with a matching circle width.
        int size = (int) (Math.min(w, h) * 0.35f);
        if (loadingView != null)
        {
            loadingView.getLayoutParams().height = size;
            loadingView.getLayoutParams().width = size;
            loadingView.setCircleWidthRelativeToSize(size);
        }
    }

    @JavascriptInterface
    @Override
    public void onStoreLocalParameter(String jsonData, String overWrite, String storeType)
    {
        try
        {
            // An unknown or null store type makes StoreType.valueOf throw here, and that exception
            // is logged by this catch.
            sendStoreEvent(jsonData, overWrite, storeType);

        } catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    @Override
    public void onViewReady()
    {
        // Code 2, delivered to listener.onViewReady on the main thread.
        handler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    @Override
    public void onViewReady2()
    {
        // Code 10, delivered to listener.onViewReady2 on the main thread.
        handler.sendEmptyMessage(10);
    }

    public void stopAd()
    {
        invokeJs("javascript:stopAd();");
    }

    @JavascriptInterface
    @Override
    public void playVideo(final String url)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (activityContext != null && activityContext.get() != null)
                {
                    // Asks the system for a viewer that handles video/mp4 at the given URL. It is
                    // started from the stored context, which is always an Activity, so no new-task
                    // flag is added.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/mp4");
                    activityContext.get().startActivity(intent);
                }
            }
        });
    }

    public void pauseWebView()
    {
        if (webView != null)
        {
            // Pauses the WebView; skipped after destroy has nulled the field.
            webView.pause();
        }
    }

    public void stopVastAd()
    {
        invokeJs("javascript:stopVastAd();");
    }

    /**
     * When JS resize has been invoked reset poster dimensions based on JS
     */
    @JavascriptInterface
    public void resize(final float w, final float h)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.debug("HtmlViewWrapper", "resize: w= " + w + ", h= " + h);

                // A zero width or height is reported as a resize failure and leaves the layout
                // unchanged. Otherwise both sizes go through ScreenInfo.toPx, are truncated to
                // int, and are applied to the current layout params.
                if (w == 0 || h == 0)
                {
                    if (listener != null)
                    {
                        listener.onResizeFailed();
                    }
                    Logger.error(TAG, "JS called resize with width = " + w + ", height = " + h);
                } else
                {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = (int) ScreenInfo.toPx(w);
                    params.height = (int) ScreenInfo.toPx(h);

                    setLayoutParams(params);

                    postInvalidate();
                }
            }
        });
    }

    protected void updateParentalLockState()
    {
        try
        {
            // Pushes the current lock setting into the page. Errors while reading it are logged
            // instead of reaching the dialog callbacks.
            if (ParentalLockSettings.isLockEnabled(getContext()))
            {
                setParentalLockState(true);
            } else
            {
                setParentalLockState(false);
            }

        } catch (Exception e)
        {
            String msg = "Error when trying to load parental lock image: " + e.getMessage();
            Logger.error(TAG, msg);
        }
    }

    @JavascriptInterface
    @Override
    public void sendEvent(String type, String category, String action, String label, String jsonData)
    {
        // Forwards the page event to trackPageEvent, which drops it if the category or action is
        // null.
        trackPageEvent(type, category, action, label, jsonData);
    }

    @JavascriptInterface
    @Override
    public void sendURLEvent(String link)
    {
        // Runs directly on the bridge thread, preferring the stored Activity over the view's
        // context.
        Context c = activityContext != null && activityContext.get() != null ? activityContext.get() : getContext();
        LinkOpener.getInstance(c).open(c, link, null);
    }

    //when allowed, the page is asked to report its size once it finished loading
    public void setAllowJSResize(boolean allow)
    {
        this.allowJsResize = allow;
    }

    public void setData(ContentItem data)
    {
        // Replaces the current url with the item's data without loading it; loadUrl or reload must
        // follow. The item's WebView properties are applied immediately.
        this.bannerData = data;
        url = bannerData.getData();
        setAndApplyExternalProperties(bannerData.getExtras());
    }

    /**
     * Set device orientation
     *
     * @param deviceOrientation Desired orientation of the device
     */
    @JavascriptInterface
    @Override
    public void setDeviceOrientation(int deviceOrientation)
    {
        setOrientation(deviceOrientation);
    }

    /**
     * Sets the listener for banner events
     *
     * @param listener Listener for banner events
     */
    public void setHtmlWebViewListener(BannerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sets the activity context used for dialogs, orientation changes and starting activities.
     *
     * @param context The activity context
     */
    public void setInFocusActivityContext(Context context)
    {
        if (context != null)
        {
            try
            {
                // Only Activities are stored; any other context, or an exception from the
                // orientation read, keeps the previous reference.
                if (context instanceof Activity)
                {
                    ((Activity) context).getRequestedOrientation();
                    activityContext = new SoftReference<Context>(context);
                }
            } catch (Exception e)
            {
                Log.d(TAG, "setInFocusActivityContext | exception: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Informs the poster content about the parental lock state
     */
    protected void setParentalLockState(boolean isLocked)
    {
        // The lock flag reaches the page as the quoted string 'true' or 'false'.
        invokeJs("javascript:dorlebexOnParentalLockStateChanged('" + isLocked + "');");
    }

    public void setSdkInitListener(SdkInitListener init)
    {
        // One-shot: dispatchMessage clears it after the first finished page.
        this.sdkInitListener = init;
    }

    public void setStyleID(String styleId)
    {
        this.styleId = styleId;
    }

    /**
     * Defines the click listener of the view pager
     *
     * @param viewPagerListener Click listener
     */
    public void setViewPagerItemClickListener(CarouselAdapter.OnItemClickListener viewPagerListener)
    {
        this.viewPagerListener = viewPagerListener;
    }

    public void setWidgetType(String widgetType)
    {
        this.widgetType = widgetType;
    }

    /**
     * Opens content sent from javascript as if it was clicked
     */
    @Override
    @JavascriptInterface
    public void simulateClick(final String data, final int itemIndex)
    {
        //sent as an array: data[0] = field names, data[1] = item values.
        try
        {
            // Parsing and opening happen later on the main thread, so this catch sees only posting
            // failures; JSON errors are logged inside openClickedContent.
            openClickedContent(data, itemIndex);
        } catch (Exception e)
        {

            String er = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(er))
            {
                Logger.error(er);
            }
        }
    }

    /**
     * Toggle loading state for posters that can use a loading indicator
     *
     * @param isLoading True if loading has begun
     */
    @JavascriptInterface
    @Override
    public void toggleLoadingState(String isLoading)
    {
        try
        {
            // Boolean.parseBoolean accepts "true" in any letter case and returns false for
            // anything else, so "TRUE" shows the spinner while "1" or null hides it.
            toggleLoading(Boolean.parseBoolean(isLoading));
        } catch (Exception e)
        {
            Logger.error(TAG, "Error when trying to parse isLoading parameter: " + e.getMessage());
        }
    }

    /**
     * Toggles the visible state of the html widget.
     *
     * @param visible True if the widget is to be set to visible.
     */
    @JavascriptInterface
    @Override
    public void toggleWidgetState(final boolean visible)
    {
        // A zero delay still queues the call on the main looper, so listener.onWidgetStateChanged
        // runs on the main thread after messages already queued.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onWidgetStateChanged(visible);
                }
            }
        }, 0);
    }

    public interface UrlResponseListener
    {
        void onResponse(String callbackData);
    }

    /**
     * Ordinals matter: the page's state index 0 means AD_PLAYING and 1 means AD_STOPED, so
     * reordering these constants changes how onAdStateChanged reads the page's values.
     */
    public enum AdState
    {
        AD_PLAYING, AD_STOPED
    }

}
