// The interstitial's states, each posted on EventBus as it happens, and its commands.
package com.dorlebex.sdk.api.ui_views.interstitial;

public class InterstitialEvent {

    public enum State {
        LOADED, SHOWN, CLOSED
    }

    public enum Command {
    }
}
