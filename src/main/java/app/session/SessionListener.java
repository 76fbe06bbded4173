/*
 * Empty marker type that SessionTracker receives as an EventBus event.
 */
package app.session;

public interface SessionListener {
}
