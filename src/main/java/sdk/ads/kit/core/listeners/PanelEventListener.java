// Told when the panel opens or closes.
package sdk.ads.kit.core.listeners;

public interface PanelEventListener {
    void onPanelOpened();

    void onPanelClosed();
}
