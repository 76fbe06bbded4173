package sdk.core;

import android.view.View;
import android.widget.RelativeLayout;

import e.a.a.c_2;

import sdk.ads.kit.core.listeners.PanelEventListener;
import sdk.ads.kit.core.listeners.PlayerEventListener;
import sdk.ads.kit.core.listeners.PlayerListener;
import b.d.b.a.panel.BasePanelLayout;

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
        if (null != this.playerListener) {
            this.playerListener.onAttached();
            throw null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any exception from the c_2 calls is swallowed, so the rest of the detach still runs.
        try {
            if (c_2.b().a(this)) {
                c_2.b().d(this);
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

    protected BannerView() {
        super(null);
    }



}
