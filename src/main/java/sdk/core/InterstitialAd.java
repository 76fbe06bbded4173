/*
 * Wraps an InterstitialView that initAd creates and the constructor preloads at once: initAd runs
 * first, then prepare calls load with false. show later calls load again, this time with the
 * view's own show mode. Listeners are handed to the view's listener holder, and isReady reports
 * whether the view has loaded.
 */
package sdk.core;

import android.app.Activity;

import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.InterstitialView;

public class InterstitialAd extends BaseInterstitial {

    public static final String TAG = "a";

    public enum AdType
    {
        INTERSTITIAL(0),
        REWARDED_VIDEO(1);

        /**
         * The int given to each constant is accepted but not stored, so a constant has no numeric
         * value apart from its ordinal.
         */
        AdType(int value) {
        }
    }



    public InterstitialAd(Activity context, AdType adType) {
        initAd(context, adType);
        prepare();
    }

    /**
     * Subclasses that override this must still set interstitialView, or prepare fails and show does nothing.
     */
    protected void initAd(Activity context, AdType adType) {
        interstitialView = new InterstitialView(context);
        interstitialView.setAdType(adType);
    }

    public void setListener(InterstitialListener listener) {
        interstitialView.getListeners().setListener(listener);

    }

    public void setEventListener(InterstitialEventListener listener) {
        interstitialView.getListeners().setEventListener(listener);

    }

    public boolean isReady() {
        if (interstitialView != null) {
            return interstitialView.isLoaded();
        }
        return false;
    }

    public synchronized void show() {
        if (interstitialView != null) {
            // show does not display anything itself; it reloads with the show mode read from the
            // view. With no view set, it does nothing.
            interstitialView.load(interstitialView.getShowMode());
        }
    }

    protected void prepare() {
        interstitialView.load(false);
    }

    public synchronized void destroy() {
        if (interstitialView != null) {
            interstitialView.destroy();
            }
    }
}
