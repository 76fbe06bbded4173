// A change of an interstitial's state, posted on EventBus as it happens.
package com.dorlebex.sdk.api.ui_views.interstitial;

public class InterstitialEvent {

    public enum State {
        LOADED, SHOWN, CLOSED
    }

    public enum Command {
    }

    private final State state;

    public InterstitialEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
