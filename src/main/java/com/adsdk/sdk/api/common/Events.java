// Kinds of ad events.
package com.adsdk.sdk.api.common;

public class Events
{
    public enum EventType
    {
        INTERSTITIAL_AD_CLOSE
    }
}
