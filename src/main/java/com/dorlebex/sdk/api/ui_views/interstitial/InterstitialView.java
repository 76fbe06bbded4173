// The interstitial: loads the HTML wrapper page with the interstitial style and shows it over the Activity's content.
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.sdk.api.common.AdEvent;
import com.adsdk.sdk.api.common.enums.WidgetType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import app.assets.AssetLoader;
import dorlebex.db.DatabaseHelper;
import sdk.ads.kit.core.common.utils.JsonContainer;
import sdk.ads.kit.core.common.utils.Logger;
import sdk.ads.kit.core.ui.html.BannerFactory;
import sdk.banner.view.BannerListener;
import sdk.banner.view.HtmlBannerView;
import sdk.core.InterstitialAd;

/**
 * A load runs style, then wrapper page (loadUrl), then onPageFinished, then loadBanner, then
 * onLoaded, which marks the ad loaded, posts LOADED, tells the listener and shows it if a show is
 * pending. The constructor registers on EventBus, so destroy must be called to unregister.
 */
public class InterstitialView extends FrameLayout implements BannerListener {

    private static final String TAG = InterstitialView.class.getSimpleName();

    private final Activity activity;
    private final HtmlBannerView bannerView;
    private final Listeners listeners = new Listeners();
    private WidgetType widgetType;

    /**
     * Set while a load is under way or done; reset on a failed step so the next load() starts
     * over.
     */
    private boolean started;
    private boolean loaded;
    /**
     * A show was asked for before the ad finished loading; only showAd clears it.
     */
    private boolean pendingShow;
    /**
     * Once set, async callbacks and load() do nothing.
     */
    private boolean destroyed;

    /**
     * Holds the host's listeners.
     */
    public static class Listeners {
        private BaseInterstitial.InterstitialListener listener;
        private BaseInterstitial.InterstitialEventListener eventListener;

        public void setListener(BaseInterstitial.InterstitialListener listener) {
            this.listener = listener;
        }

        public void setEventListener(BaseInterstitial.InterstitialEventListener eventListener) {
            this.eventListener = eventListener;
        }
    }

    public InterstitialView(Activity activity) {
        super(activity);
        this.activity = activity;
        bannerView = BannerFactory.create(activity, true);
        // This view receives the banner's page-finished, close and reward callbacks.
        bannerView.setHtmlWebViewListener(this);
        addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // AdEvents are received from creation until destroy
        EventBus.getDefault().register(this);
    }

    public void setAdType(InterstitialAd.AdType adType) {
        // Rewarded video maps to the rewarded widget type and every other type to the plain
        // interstitial; the chosen type also filters the AdEvents forwarded in onAdEvent.
        if (adType == InterstitialAd.AdType.REWARDED_VIDEO) {
            widgetType = WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED;
        } else {
            widgetType = WidgetType.WIDGET_TYPE_INTERSTITIAL;
        }
        bannerView.setWidgetType(widgetType.getValue());
    }

    public Listeners getListeners() {
        return listeners;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The ad may be shown while the Activity is not finishing.
     */
    public boolean getShowMode() {
        return !activity.isFinishing();
    }

    /**
     * The first call loads the interstitial style, then the wrapper page; when either could not be
     * loaded, the next call starts again. With show true the ad is shown as soon as it is loaded.
     * A destroyed view loads and shows nothing.
     */
    public void load(boolean show) {
        if (destroyed) {
            return;
        }
        // The request sticks: a later load(false) does not cancel a pending show.
        if (show) {
            pendingShow = true;
        }
        if (!started) {
            started = true;
            AssetLoader.loadStyleAsync(activity, AssetLoader.StyleLoadTask.StyleType.INTERSTITIAL_STYLE, new AssetLoader.StyleLoadTask.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!destroyed) {
                        // A failed style load resets started so a later load() retries; the
                        // wrapper page is requested either way.
                        started = success;
                        loadWrapperPage();
                    }
                }
            });
        } else if (loaded && pendingShow) {
            showAd();
        }
    }

    private void loadWrapperPage() {
        JsonContainer appProperties = DatabaseHelper.getInstance(activity).getAppProperties().loadAppProperties();
        if (appProperties == null || appProperties.getHtmlVersion() == null) {
            Logger.error(TAG, "No html version stored, the interstitial can't load.");
            // Without an html version nothing is requested, and the reset lets a later load() try
            // again.
            started = false;
            return;
        }
        bannerView.loadUrl(appProperties.getHtmlVersion());
    }

    private void showAd() {
        // Cleared first so neither onLoaded nor a later load() shows the ad a second time.
        pendingShow = false;
        // Attaches itself once, full size, on top of the Activity's content root.
        if (getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bannerView.setShowListener(new HtmlBannerView.ShowListener() {
            @Override
            public void onShow() {
                EventBus.getDefault().post(InterstitialEvent.State.SHOWN);
            }

            @Override
            public void onShowError(String errorCode) {
                Logger.error(TAG, "Interstitial show error: " + errorCode);
                // A failed show takes the view off screen again.
                removeFromParent();
            }
        });
    }

    private void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onPageFinished() {
        // The interstitial style is the app property stored under InterstitialAd.TAG.
        JSONObject style = DatabaseHelper.getInstance(activity).getAppProperties().loadProperty(InterstitialAd.TAG);
        bannerView.loadBanner(style, new HtmlBannerView.LoadListener() {
            @Override
            public void onLoaded() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                EventBus.getDefault().post(InterstitialEvent.State.LOADED);
                if (listeners.listener != null) {
                    listeners.listener.onAdLoaded();
                }
                if (pendingShow) {
                    showAd();
                }
            }

            @Override
            public void onLoadCleared() {
                // After a clear, load(true) waits for the next onLoaded instead of showing at
                // once.
                loaded = false;
            }

            @Override
            public void onLoadError(String errorCode) {
                Logger.error(TAG, "Interstitial load error: " + errorCode);
            }
        });
    }

    @Override
    public void onCloseClicked() {
        // The view is detached before CLOSED is posted and the listener is told.
        removeFromParent();
        EventBus.getDefault().post(InterstitialEvent.State.CLOSED);
        if (listeners.listener != null) {
            listeners.listener.onAdClosed();
        }
    }

    @Override
    public void onRewarded() {
        if (listeners.listener != null) {
            listeners.listener.onRewarded();
        }
    }

    /**
     * AdEvents of this view's widget type go to the event listener.
     */
    @Subscribe
    public void onAdEvent(AdEvent event) {
        // Only events of this view's widget type are forwarded; before setAdType the widget type
        // is null.
        if (event.getWidgetType() == widgetType && listeners.eventListener != null) {
            listeners.eventListener.onAdEvent(event);
        }
    }

    public void destroy() {
        // Set first so async callbacks still in flight return early, then the listener is dropped
        // and the EventBus registration made in the constructor is undone.
        destroyed = true;
        listeners.listener = null;
        EventBus.getDefault().unregister(this);
        removeFromParent();
        bannerView.destroy();
    }
}
