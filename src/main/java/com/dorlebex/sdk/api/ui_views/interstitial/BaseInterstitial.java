// Base of the interstitial ads: holds the view that loads and shows the ad, and the listener types.
package com.dorlebex.sdk.api.ui_views.interstitial;

import com.adsdk.sdk.api.common.AdEvent;

public abstract class BaseInterstitial {

    protected InterstitialView interstitialView;

    public interface InterstitialListener {
        void onAdLoaded();

        void onAdClosed();

        void onRewarded();
    }

    public interface InterstitialEventListener {
        void onAdEvent(AdEvent event);
    }
}
