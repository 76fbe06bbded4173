/*
 * Abstract panel with an arrow button that opens and closes a carousel area below it. A tap on the
 * arrow flips state between CLOSED and OPEN, shows or hides the AutoPlayLayout, starts or pauses
 * its auto-launch and notifies the PanelEventListener. Styling comes from the app-properties JSON
 * stored under BannerView.TAG, which names the lock-icon images and is read again after the
 * style's assets are cached. On attach the panel asks the bridge for content and hands any items
 * to the subclass through setContentAndRefresh. A main-looper handler, made on first use, is
 * cleared on detach, on hiding, and on the first touch after a gap of over a second.
 */
package b.d.b.a.panel;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import sdk.core.BannerView;
import sdk.core.SdkCore;
import sdk.ads.kit.core.listeners.PanelEventListener;
import content.model.ContentItem;
import content.model.ContentPayload;
import ads.banner.asset.AssetBannerView;
import b.d.b.a.carousel.AutoPlayLayout;
import app.assets.AssetLoader;
import sdk.ads.kit.core.common.utils.DimensionUtil;
import sdk.ads.kit.core.common.utils.DisplayUtil;
import app.ui.dialog.ParentalLockSettings;
import dorlebex.db.DatabaseHelper;
import sdk.bridge.BridgeClient;
import sdk.bridge.BridgeCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BasePanelLayout extends RelativeLayout {
    /**
     * setPanelColor keeps this value when it is given 0.
     */
    protected int baseColor;
    protected RelativeLayout background;
    public AutoPlayLayout carousel;
    /**
     * Starts CLOSED; togglePanel flips it between OPEN and CLOSED.
     */
    protected PanelState state;
    public AssetBannerView iconView;
    public PanelArrowLayout arrowLayout;
    protected Side pagerLayout;
    protected Alignment alignment;
    /**
     * Stored panel style JSON; refreshConfig replaces a missing one with an empty object, so it is
     * non-null after construction.
     */
    protected JSONObject config;
    /**
     * Created on first use; reach it through getStaticHandler rather than this field, which may
     * still be null.
     */
    protected DisplayUtil.StaticHandler handler;
    /**
     * Throttles the handler clearing in onInterceptTouchEvent to once per second.
     */
    private long lastTouchTime;
    private PanelEventListener panelEventListener;

    public abstract void setPanelEnabled(boolean enabled);

    protected abstract void setContentAndRefresh(ArrayList<ContentItem> items);

    public void setOnPanelViewEventListener(PanelEventListener listener) {
        this.panelEventListener = listener;
    }
    
    private void setParentalLockIconState(boolean locked) {
        // Needs config and iconView set, which is why the constructor runs refreshConfig only
        // after building iconView.
        if (locked) {
            this.iconView.loadAsset(AssetLoader.getCachedFile(this.getContext(), this.config.optString("btnLockUrl")), null);
        } else {
            this.iconView.loadAsset(AssetLoader.getCachedFile(this.getContext(), this.config.optString("btnUnlockUrl")), null);
        }
    }

    public void setPanelColor(int color) {
        // 0 means keep the current colour, so setPanelColor(0) just reapplies baseColor; fully
        // transparent black, whose value is 0, cannot be set.
        if (color != 0) {
            this.baseColor = color;
        }

        if (this.background != null) {
            this.background.setBackgroundColor(this.baseColor);
        }

        if (this.arrowLayout != null) {
            this.arrowLayout.setBaseColor(this.baseColor);
        }

    }

    public PanelState getPanelViewState() {
        return this.state;
    }

    protected DisplayUtil.StaticHandler getStaticHandler() {
        // Every caller goes through here, so the first use makes the handler on the main looper.
        if (this.handler == null) {
            this.handler = new DisplayUtil.StaticHandler(Looper.getMainLooper());
        }

        return this.handler;
    }

    @Override
    protected void onAttachedToWindow() {
        // Each attach sends a fresh request, so re-attaching reloads content.
        super.onAttachedToWindow();
        // A failed request (null answer) or an answer without items leaves the carousel as it is.
        BridgeClient.send(BridgeCommand.LOAD_SDK_CONTENT, new JSONObject(), new BridgeClient.Callback() {
            @Override
            public void onResult(String response) {
                if (response == null) {
                    return;
                }
                ContentPayload payload = new ContentPayload();
                payload.parse(response);
                if (payload.hasItems()) {
                    setContentAndRefresh(payload.getItems());
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Queued handler work is dropped before the view leaves the window.
        this.getStaticHandler().removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // lastTouchTime starts at 0, so the first touch clears. With touches at t, t+500 and
        // t+1600 ms, only the first and third clear queued work. The intercept decision itself is
        // left to super.
        if (System.currentTimeMillis() - this.lastTouchTime > 1000L) {
            this.lastTouchTime = System.currentTimeMillis();
            this.getStaticHandler().removeCallbacksAndMessages(null);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Clearing happens only once the SDK is initialized and outside the layout editor.
        if (SdkCore.isInitialized() && visibility != View.VISIBLE && !this.isInEditMode() && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            this.getStaticHandler().removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * The arrow button sits at the top, centred; the background below it holds the carousel, which
     * shows only while the panel is open, and the lock icon in its top-right corner.
     */
    public BasePanelLayout(Context context) {
        super(context);
        this.state = PanelState.CLOSED;
        this.pagerLayout = Side.BOTTOM;
        this.alignment = Alignment.CENTER;
        // One base size is the width and height of both the arrow button and the lock icon.
        int buttonSize = DimensionUtil.getBaseSize(context, false);

        this.arrowLayout = new PanelArrowLayout(context);
        // The id is needed for the BELOW rule that places the background under the arrow.
        this.arrowLayout.setId(DisplayUtil.generateViewId());
        this.arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
        LayoutParams arrowParams = new LayoutParams(buttonSize, buttonSize);
        arrowParams.addRule(CENTER_HORIZONTAL);
        this.addView(this.arrowLayout, arrowParams);

        this.background = new RelativeLayout(context);
        LayoutParams backgroundParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundParams.addRule(BELOW, this.arrowLayout.getId());
        this.addView(this.background, backgroundParams);

        this.carousel = new AutoPlayLayout(context);
        // Hidden to match the initial CLOSED state.
        this.carousel.setVisibility(View.GONE);
        this.background.addView(this.carousel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.iconView = new AssetBannerView(context);
        LayoutParams iconParams = new LayoutParams(buttonSize, buttonSize);
        iconParams.addRule(ALIGN_PARENT_TOP);
        iconParams.addRule(ALIGN_PARENT_RIGHT);
        this.background.addView(this.iconView, iconParams);

        // refreshConfig loads into iconView, so it must follow that view's creation.
        this.refreshConfig();
        this.loadPanelStyle();
    }

    /**
     * Caches the stored panel style's assets, then shows them; BannerView calls it again once
     * initialization has stored the app properties.
     */
    public void loadPanelStyle() {
        AssetLoader.loadStyleAsync(this.getContext(), AssetLoader.StyleLoadTask.StyleType.PANEL_STYLE, new AssetLoader.StyleLoadTask.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                // On failure, config and the arrow images keep what they already showed.
                if (success) {
                    refreshConfig();
                    arrowLayout.loadImages();
                }
            }
        });
    }

    /**
     * Reads the stored panel style (an empty one when none is stored) and shows the lock icon it
     * names for the current lock state.
     */
    private void refreshConfig() {
        this.config = DatabaseHelper.getInstance(this.getContext()).getAppProperties().loadProperty(BannerView.TAG);
        if (this.config == null) {
            this.config = new JSONObject();
        }
        this.setParentalLockIconState(ParentalLockSettings.isLockActive(this.getContext()));
    }

    private void togglePanel() {
        // Opening shows the carousel before starting its auto-launch, and closing hides it and
        // then pauses it. The listener hears of each change after the views are updated.
        if (this.state == PanelState.CLOSED) {
            this.state = PanelState.OPEN;
            this.arrowLayout.setPanelButtonState(PanelArrowLayout.ButtonState.OPENED);
            this.carousel.setVisibility(View.VISIBLE);
            this.carousel.startAutoLaunch();
            if (this.panelEventListener != null) {
                this.panelEventListener.onPanelOpened();
            }
        } else {
            this.state = PanelState.CLOSED;
            this.arrowLayout.setPanelButtonState(PanelArrowLayout.ButtonState.CLOSED);
            this.carousel.setVisibility(View.GONE);
            this.carousel.pausePlaying();
            if (this.panelEventListener != null) {
                this.panelEventListener.onPanelClosed();
            }
        }
    }

    protected BasePanelLayout() {
        super(null);
    }
    
    public enum PanelState {
        OPEN, CLOSED;
    }
}
