/*
 * Concrete panel that hands bridge content to the carousel and draws its background as a rounded
 * shape in baseColor. It follows window focus and visibility to pause or restart the carousel. A
 * restart always pauses first and relaunches only while the panel is OPEN, so regaining focus
 * leaves a closed panel idle. Enabling sets the carousel's single-item flag and then tries to
 * start playback.
 */
package b.d.b.a.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import content.model.ContentItem;
import ads.banner.asset.AssetBannerView;
import sdk.ads.kit.core.common.utils.DisplayUtil;

import java.util.ArrayList;

public class ContentPanelLayout extends BasePanelLayout {
    public static final String TAG = ContentPanelLayout.class.getSimpleName();
    protected AssetBannerView assetView;

    public ContentPanelLayout(Context context) {
        super(context);
    }

    private void restartCarousel() {
        this.pauseCarousel();
        if(this.getPanelViewState() == PanelState.OPEN) {
            this.carousel.startAutoLaunch();
        }

    }

    /**
     * setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left. A TOP
     * panel rounds its lower corners and any other side its upper ones; START rounds the right
     * corner, END the left one, CENTER both. At a density of 2 the 4 dp radius is 8 px.
     */
    private void applyCornerBackground(Side pagerLayout, Alignment alignment, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        float corner = DisplayUtil.dpToPx(this.getContext(), 4.0F);
        float[] aCorner;
        switch(pagerLayout) {
        case TOP:
            switch(alignment) {
            case START:
                aCorner = new float[]{0.0F, 0.0F, 0.0F, 0.0F, corner, corner, 0.0F, 0.0F};
                break;

            case CENTER:
                aCorner = new float[]{0.0F, 0.0F, 0.0F, 0.0F, corner, corner, corner, corner};
                break;

            case END:
                aCorner = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, corner, corner};
                break;

            default:
                aCorner = new float[]{0.0F, 0.0F, 0.0F, 0.0F, corner, corner, 0.0F, 0.0F};
            }
            break;

        default:
            switch(alignment) {
            case START:
                aCorner = new float[]{0.0F, 0.0F, corner, corner, 0.0F, 0.0F, 0.0F, 0.0F};
                break;

            case CENTER:
                aCorner = new float[]{corner, corner, corner, corner, 0.0F, 0.0F, 0.0F, 0.0F};
                break;

            case END:
                aCorner = new float[]{corner, corner, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
                break;

            default:
                aCorner = new float[]{0.0F, 0.0F, corner, corner, 0.0F, 0.0F, 0.0F, 0.0F};
            }
        }

        shape.setCornerRadii(aCorner);
        // setBackground needs API 16; older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.background.setBackground(shape);
        } else {
            this.background.setBackgroundDrawable(shape);
        }

    }

    private void pauseCarousel() {
        this.carousel.pausePlaying();
    }

    public void stopCarousel(boolean userAction) {
        if(this.carousel != null) {
            this.carousel.stopAnimation(userAction);
        }

        if(this.assetView != null) {
            this.assetView.pause();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the base class has cleared its handler, and stops the carousel's animation as
        // well.
        this.stopCarousel(true);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(this.carousel != null) {
            // Acts only when the carousel reports not playable, which, with its adapter in place,
            // means it has no items.
            if(!this.carousel.isPlayable()) {
                if(visibility == View.VISIBLE) {
                    this.restartCarousel();
                } else {
                    this.pauseCarousel();
                }
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regained focus restarts, which relaunches only an open panel; lost focus pauses.
        if(hasWindowFocus) {
            this.restartCarousel();
        } else {
            this.pauseCarousel();
        }

    }

    @Override
    protected void setContentAndRefresh(ArrayList<ContentItem> contentElements) {
        // Null or empty lists are ignored, so the current items stay; setContent may still drop a
        // list if its lock is busy.
        if(contentElements != null && !contentElements.isEmpty()) {
            this.carousel.setContent(contentElements);
        }

    }

    @Override
    public void setPanelColor(int color) {
        super.setPanelColor(color);
        // The rounded shape replaces the plain colour the base class just set.
        if(this.background != null) {
            this.applyCornerBackground(this.pagerLayout, this.alignment, this.baseColor);
        }

    }

    @Override
    public void setPanelEnabled(boolean isDisplayEnabled) {
        // The flag goes first because startPlaying checks it; with false nothing starts, and
        // playback already running is not stopped here.
        this.carousel.setOneItemEnableState(isDisplayEnabled);
        this.carousel.startPlaying();
    }
}
