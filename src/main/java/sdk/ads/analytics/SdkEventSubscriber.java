// EventBus subscriber that hands each SdkEvent to its listener.
package sdk.ads.analytics;

import org.greenrobot.eventbus.Subscribe;

import sdk.ads.kit.core.common.SdkEvent;
import sdk.ads.kit.core.listeners.SdkEventSource;

/**
 * The caller must register it on EventBus and set the listener before any SdkEvent is posted,
 * because onSdkEvent calls the listener directly.
 */
public class SdkEventSubscriber {

    private SdkEventSource listener;

    public void setListener(SdkEventSource listener) {
        this.listener = listener;
    }

    @Subscribe
    public void onSdkEvent(SdkEvent event) {
        listener.onSdkEvent(event);
    }
}
