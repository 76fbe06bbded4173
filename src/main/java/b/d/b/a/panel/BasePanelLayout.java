package b.d.b.a.panel;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.vendor.sdk.core.Sdk;
import com.vendor.sdk.core.listener.OnPanelViewEventListener;
import content.model.ContentItem;
import ads.banner.asset.AssetBannerView;
import b.d.b.a.carousel.AutoPlayLayout;
import app.assets.AssetLoader;
import com.vendor.sdk.core.util.display.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BasePanelLayout extends RelativeLayout {
    protected int baseColor;
    protected RelativeLayout background;
    public AutoPlayLayout carousel;
    protected PanelState state;
    public AssetBannerView iconView;
    public PanelArrowLayout arrowLayout;
    protected Side pagerLayout;
    protected Alignment alignment;
    protected JSONObject config;
    protected DisplayUtil.StaticHandler handler;
    private long lastTouchTime;

    public abstract void setPanelEnabled(boolean enabled);

    protected abstract void setContentAndRefresh(ArrayList<ContentItem> items);

    public void setOnPanelViewEventListener(OnPanelViewEventListener listener) {
    }
    
    /**
     * The icon comes from the config key matching the lock state, loaded from the asset cache.
     */
    private void setParentalLocIConkState(boolean locked) {
        if (locked) {
            this.iconView.loadAsset(AssetLoader.getCachedFile(this.getContext(), this.config.optString("btnLockUrl")), null);
        } else {
            this.iconView.loadAsset(AssetLoader.getCachedFile(this.getContext(), this.config.optString("btnUnlockUrl")), null);
        }
    }

    /**
     * 0 counts as "no colour" and keeps the previous baseColor, which is still reapplied to the
     * background and arrow.
     */
    public void setPanelColor(int color) {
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

    /**
     * Created lazily on the main looper, so callbacks run on the UI thread. Callers go through
     * this getter so the handler always exists.
     */
    protected DisplayUtil.StaticHandler getStaticHandler() {
        if (this.handler == null) {
            this.handler = new DisplayUtil.StaticHandler(Looper.getMainLooper());
        }

        return this.handler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending callbacks are dropped before the base detach runs.
        this.getStaticHandler().removeCallbacksAndMessages((Object)null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Throttled: pending callbacks are cleared at most once per second of touch activity. The
        // event itself always continues to the default handling.
        if (System.currentTimeMillis() - this.lastTouchTime > 1000L) {
            this.lastTouchTime = System.currentTimeMillis();
            this.getStaticHandler().removeCallbacksAndMessages((Object)null);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 8 is GONE and 4 is INVISIBLE. Clearing happens only once the SDK is initialized and
        // outside the layout editor.
        if (Sdk.isInitialized() && visibility != 0 && !this.isInEditMode() && (visibility == 8 || visibility == 4)) {
            this.getStaticHandler().removeCallbacksAndMessages((Object)null);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    protected BasePanelLayout() {
        super(null);
    }
    
    public enum PanelState {
        OPEN, CLOSED;
    }
}
