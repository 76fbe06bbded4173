// Listener type the player takes for its events; it declares none.
package sdk.ads.kit.core.listeners;

public interface PlayerEventListener {
}
