// Told about each SdkEvent by the registered SdkEventSubscriber.
package sdk.ads.kit.core.listeners;

import sdk.ads.kit.core.common.SdkEvent;

public interface SdkEventSource {
    void onSdkEvent(SdkEvent event);
}
