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
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    public String getSessionId() {
        return session.getUuid();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSessionEvent(SessionListener event) {
        //Stub
    }

    @org.greenrobot.eventbus.Subscribe
    public void onStateChanged(com.dorlebex.sdk.api.ui_views.interstitial.InterstitialEvent.State state) {
        //Stub
    }

    @org.greenrobot.eventbus.Subscribe
    public void onCommandReceived(com.dorlebex.sdk.api.ui_views.interstitial.InterstitialEvent.Command command) {
        //Stub
    }
}
