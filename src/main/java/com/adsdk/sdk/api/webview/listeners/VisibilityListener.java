// Told when a web view's window becomes visible or hidden.
package com.adsdk.sdk.api.webview.listeners;

public interface VisibilityListener
{
    void onVisibilityChanged(boolean visible);
}
