// Told when the player view is attached to or detached from its window.
package sdk.ads.kit.core.listeners;

public interface PlayerListener {
    void onAttached();

    void onDetached();
}
