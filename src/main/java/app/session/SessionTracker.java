/*
 * Creates a fresh session ID and registers with the default EventBus when constructed, and
 * getSessionId returns that ID. The three subscriber methods have empty bodies, so session events
 * and interstitial state and command events are received but ignored.
 */
package app.session;

import com.dorlebex.sdk.api.ui_views.interstitial.InterstitialEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("unused")
public class SessionTracker {

    private SessionId session;

    public SessionTracker() {
        session = new SessionId();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public String getSessionId() {
        return session.getUuid();
    }

    @Subscribe
    public void onSessionEvent(SessionListener event) {
        //Stub
    }

    @Subscribe
    public void onStateChanged(InterstitialEvent.State state) {
        //Stub
    }

    @Subscribe
    public void onCommandReceived(InterstitialEvent.Command command) {
        //Stub
    }
}
