/*
 * Plays HTML banner content in two stacked HtmlBannerView layers under a centred LoadingView.
 * Playback needs the view visible, oneItemEnabled set and the right playState; startPlaying and
 * stopAnimation flip it between STOPED and PLAYING while starting or stopping the front ad.
 * Visibility changes reach handleVisibility. AnimationAction events on the default EventBus,
 * received while attached, stop, restart or reset auto-launch. setContent swaps the adapter's
 * items under a non-blocking lock, and autoLauncher shares the main-looper handler that hiding and
 * detaching clear.
 */
package b.d.b.a.carousel;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.vendor.sdk.core.listener.AnotherInterface;
import content.model.ContentItem;
import sdk.banner.view.HtmlBannerView;
import com.adsdk.sdk.api.ui.loading.LoadingView;
import sdk.ads.kit.core.common.utils.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutoPlayLayout extends RelativeLayout {
    /**
     * Guards setContent; a call that finds it held returns at once, and its items are dropped.
     */
    private Lock contentLock;
    public AutoLauncher autoLauncher;
    protected CarouselAdapter adapter;
    private RefreshDrawListener refreshDrawListener;
    public enum AnimationAction {
        STOP_ANY_ANIMATION, RESTART_ANY_ANIMATION, ON_RESET_AUTO_LAUNCH;
    }
    public enum PlayState {
        PLAYING, STOPED;
    }
    protected int lastPosition;
    /**
     * Start index for autoLauncher.launch; ON_RESET_AUTO_LAUNCH sets it back to 0.
     */
    protected int launchPosition;
    protected CarouselAdapter.OnItemClickListener itemClickListener;
    protected HtmlBannerView frontView;
    protected HtmlBannerView backView;
    protected int currentPosition;
    protected LoadingView progressView;
    protected HashMap<String, Integer> itemPositions;
    protected boolean oneItemEnabled;
    protected PlayState playState;
    
    public void setAnotherInterface(AnotherInterface anotherInterface) {
    }
    /**
     * On becoming visible both banner views are rebound to this view's context before playback
     * resumes. Any other value stops animation and drops every pending handler
     * message, and exceptions raised while stopping are swallowed.
     */
    public synchronized void handleVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            this.backView.setInFocusActivityContext(this.getContext());
            this.frontView.setInFocusActivityContext(this.getContext());
            this.startPlaying();
            return;
        }
        // Hiding pauses autoLauncher through stopAnimation, then drops everything queued on the
        // handler it shares, so nothing posted earlier runs while hidden.
        try {
            this.stopAnimation(true);
            this.handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }

    }

    public void stopAnimation(boolean whenSwitchingIteration) {
        synchronized (this) {
            // autoLauncher is paused on every call, even when the state checks below fail.
            this.pausePlaying();
            if (this.oneItemEnabled && this.playState == AutoPlayLayout.PlayState.PLAYING) {
                this.playState = AutoPlayLayout.PlayState.STOPED;
                // stopAd is skipped when the adapter is missing or empty, but the state still
                // becomes STOPED.
                if (this.adapter != null && this.adapter.getCount() > 0) {
                    this.frontView.stopAd();
                }
            }

        }
    }

    public boolean isPlayable() {
        // With no adapter the view counts as playable; with one, only when it holds items.
        if (this.adapter != null) {
            return this.adapter.hasItems();
        }
        return true;
    }
    
    public void startAutoLaunch() {
        // A call while autoLauncher is already launching is ignored, so launchPosition is read
        // only on a fresh launch.
        if (!this.autoLauncher.isLaunching()) {
            this.autoLauncher.launch(this.launchPosition);
        }

    }

    public void startPlaying() {
        synchronized(this) {
            // getVisibility is this view's own flag, so a GONE carousel stays STOPED even when
            // enabled.
            if(this.getVisibility() == View.VISIBLE && this.oneItemEnabled && this.playState == AutoPlayLayout.PlayState.STOPED) {
                this.playState = AutoPlayLayout.PlayState.PLAYING;
                if(this.adapter != null && this.adapter.getCount() > 0) {
                    this.frontView.startAd();
                }
            }

        }
    }
    
    public void pausePlaying() {
        this.autoLauncher.pause();
    }
    
    public void setContent(ArrayList<ContentItem> contentItems) {
        // tryLock does not wait: a call overlapping another returns without touching positions or
        // items.
        if (!this.contentLock.tryLock()) {
            return;
        } else {
            this.currentPosition = 0;
            this.lastPosition = -1;
            // Exceptions from clearing or setItems are swallowed, and finally releases the lock on
            // every path.
            try {
                this.itemPositions.clear();
                if (this.adapter != null) {
                    this.adapter.setItems(contentItems);
                }
            } catch (Exception ex) {
            } finally {
                this.contentLock.unlock();
            }

        }
    }

    public void setViewPagerItemClickListener(CarouselAdapter.OnItemClickListener onViewPagerItemClickListener) {
        this.itemClickListener = onViewPagerItemClickListener;
        this.frontView.setViewPagerItemClickListener(this.itemClickListener);
        this.backView.setViewPagerItemClickListener(this.itemClickListener);
    }
    
    public void setOnRefreshDrawRequestListener(RefreshDrawListener onRefreshDrawRequestListener) {
        this.refreshDrawListener = onRefreshDrawRequestListener;
    }
    public void setOneItemEnableState(boolean enabled) {
        this.oneItemEnabled = enabled;
    }
    private DisplayUtil.StaticHandler handler;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws when one subscriber is registered twice, hence the check on re-attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.backView != null) {
            this.backView.destroy();
        }
        // Drops queued handler work after detach, including anything autoLauncher posted there.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The spinner takes 35% of the shorter side: w=400, h=200 gives 70 px square, while its
        // circle width comes from the full width.
        int size = (int)(Math.min(w, h) * 0.35F);
        this.progressView.getLayoutParams().height = size;
        this.progressView.getLayoutParams().width = size;
        this.progressView.setCircleWidthRelativeToSize(w);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Android also calls this when an ancestor's visibility changes and passes that view's new
        // value, so hiding the panel stops playback too.
        this.handleVisibility(visibility);
    }

    /**
     * The back view waits hidden under the front view; AutoLauncher swaps the two.
     */
    public AutoPlayLayout(Context context) {
        super(context);
        this.contentLock = new ReentrantLock();
        this.itemPositions = new HashMap<>();
        this.adapter = new CarouselAdapter();
        // The handler must exist before autoLauncher is built, since it is passed in.
        this.handler = new DisplayUtil.StaticHandler(Looper.getMainLooper());
        this.autoLauncher = new AutoLauncher(this, this.handler);
        this.playState = PlayState.STOPED;
        this.backView = new HtmlBannerView(context, false);
        this.backView.setVisibility(View.INVISIBLE);
        this.addView(this.backView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.frontView = new HtmlBannerView(context, false);
        this.addView(this.frontView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.progressView = new LoadingView(context);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_IN_PARENT);
        this.addView(this.progressView, progressParams);
    }

    @Subscribe
    public void onAnimationAction(AnimationAction action) {
        switch (action) {
            case STOP_ANY_ANIMATION:
                this.stopAnimation(false);
                break;
            case RESTART_ANY_ANIMATION:
                this.startPlaying();
                break;
            case ON_RESET_AUTO_LAUNCH:
                // Pausing and resetting launchPosition to 0 makes the next launch start at the
                // first item, unless autoLauncher still reports that it is launching.
                this.pausePlaying();
                this.launchPosition = 0;
                this.startAutoLaunch();
                break;
        }
    }

    protected AutoPlayLayout() {
        super(null);
    }
    
    public interface RefreshDrawListener {}
}
