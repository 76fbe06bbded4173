package sdk.core;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import sdk.ads.kit.core.common.SdkEvent;

import sdk.ads.kit.core.listeners.PanelEventListener;
import sdk.ads.kit.core.listeners.PlayerEventListener;
import sdk.ads.kit.core.listeners.PlayerListener;
import b.d.b.a.panel.BasePanelLayout;
import b.d.b.a.panel.ContentPanelLayout;

/**
 * Hosts an optional panel; every panel call is skipped while panelView is null.
 */
public class BannerView extends RelativeLayout {

    public static final String TAG = BannerView.class.getSimpleName();
    private BasePanelLayout panelView;
    private PlayerListener playerListener;

    /**
     * Kept as a no-op, so the color is ignored.
     */
    @Deprecated
    public void setPanelColor (int color) {
    }

    /**
     * Determine the current appearance of the Panel
     *
     * @return True: Panel is expended. False: Panel is collapsed.
     */
    public boolean getIsPanelViewExpanded() {
        // With no panel this reports collapsed.
        if (this.panelView != null) {
            return this.panelView.getPanelViewState() == BasePanelLayout.PanelState.OPEN;
        } else {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (null != this.playerListener) {
            this.playerListener.onAttached();
            throw null;
        }
    }

    /**
     * A view created before initialization finished gets its panel style once the app properties are stored,
     * whether or not it is attached by then.
     */
    @Subscribe
    public void onSdkEvent(SdkEvent event) {
        if (event.getType() == SdkEvent.Type.INIT_SDK && this.panelView != null) {
            this.panelView.loadPanelStyle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any exception from the EventBus calls is swallowed, so the rest of the detach still runs.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
        }
        if (null != this.playerListener) {
            this.playerListener.onDetached();
            throw null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE is turned into INVISIBLE, so the banner keeps its layout space. The panel is
        // disabled whenever the banner is hidden and enabled for any other visibility.
        if (visibility == View.GONE) {
            visibility = View.INVISIBLE;
        }
        super.setVisibility(visibility);
        if (visibility == View.INVISIBLE) {
            if (this.panelView == null) {
                return;
            }
            this.panelView.setPanelEnabled(false);
        } else {
            if (this.panelView == null) {
                return;
            }
            this.panelView.setPanelEnabled(true);
        }
    }

    /**
     * Set an OnPanelViewEventListener to catch events like Panel Opening, closing.
     *
     * @param panelViewEventsListener a {@link PanelEventListener} object
     */
    public void setOnPanelViewEventListener(PanelEventListener panelViewEventsListener) {
        if (this.panelView != null) {
            this.panelView.setOnPanelViewEventListener(panelViewEventsListener);
        }
    }

    /**
     * No-op; the listener is ignored.
     */
    public void setDorlebexPlayerListener(PlayerEventListener playerListener) {
    }

    public BannerView(Context context) {
        super(context);
        this.panelView = new ContentPanelLayout(context);
        this.addView(this.panelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        EventBus.getDefault().register(this);
    }

    protected BannerView() {
        super(null);
    }



}
