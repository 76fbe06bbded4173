package app.session;

@SuppressWarnings("unused")
public class SessionTracker {

    private SessionId session;

    /**
     * Each tracker gets a fresh random session id when it is constructed.
     */
    public SessionTracker() {
        session = new SessionId();

        // The second call runs only when the first returns false for this tracker.
        if (!e.a.a.c_2.b().a(this)) {
            e.a.a.c_2.b().c(this);
        }
    }

    public String getSessionId() {
        return session.getUuid();
    }

    public void onSessionEvent(SessionListener event) {
        //Stub
    }

    public void onStateChanged(com.dorlebex.sdk.api.ui_views.interstitial.InterstitialEvent.State state) {
        //Stub
    }

    public void onCommandReceived(com.dorlebex.sdk.api.ui_views.interstitial.InterstitialEvent.Command command) {
        //Stub
    }
}
