/*
 * Builds the panel's toggle button from four full-size AssetBannerViews stacked in one layout:
 * arrow, icon, close and a secondary icon. The button state picks which are visible, and the panel
 * side turns the arrow and icon upside down for a TOP panel. Images are cached files named by URL
 * keys in the stored app-properties JSON, loaded at construction and again through loadImages.
 */
package b.d.b.a.panel;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import ads.banner.asset.AssetBannerView;
import app.assets.AssetLoader;
import com.vendor.sdk.core.ui.drawable.PaintStyle;
import dorlebex.db.DatabaseHelper;
import sdk.core.BannerView;

import org.json.JSONObject;

public class PanelArrowLayout extends RelativeLayout {
    private AssetBannerView secondaryIcon;
    private AssetBannerView arrowView;
    private PaintStyle secPaintStyle;
    private PaintStyle paintStyle;
    private PaintStyle secPaintBackgroundStyle;
    private Side panelType;
    private AssetBannerView iconView;
    private AssetBannerView closeView;
    private PaintStyle paintBackgroundStyle;
    /**
     * Defaults to false; when true, rotation and iconView's visibility are left as they are.
     */
    private boolean singleButtonMode;

    private void updateArrowRotation() {
        // TOP turns the arrow and icon 180°, BOTTOM turns them back to 0°; LEFT and RIGHT leave
        // the rotation unchanged.
        if(!this.singleButtonMode) {
            switch(panelType) {
                case TOP:
                    this.arrowView.setRotation(180.0F);
                    this.iconView.setRotation(180.0F);
                    break;

                case BOTTOM:
                    this.arrowView.setRotation(0.0F);
                    this.iconView.setRotation(0.0F);
            }
        }

        // postInvalidate may be called from any thread; the redraw runs on the UI thread.
        this.postInvalidate();
    }

    public void setBaseColor(int color) {
        if(this.paintStyle != null && this.secPaintBackgroundStyle != null) {
            this.paintStyle.setColor(color);
            throw null;
        } else if(this.secPaintStyle != null && this.paintBackgroundStyle != null) {
            this.secPaintStyle.setColor(color);
            throw null;
        }
        this.postInvalidate();
    }

    /**
     * Hidden buttons are INVISIBLE, so they keep their layout space. OPENED hides the arrow and
     * secondary icon and shows close; CLOSED does the reverse. iconView toggles only
     * outside single-button mode.
     */
    public void setPanelButtonState(ButtonState btnState) {
        switch(btnState) {
        case OPENED:
            if(this.singleButtonMode) {
                this.arrowView.setVisibility(View.INVISIBLE);
                this.secondaryIcon.setVisibility(View.INVISIBLE);
            } else {
                this.arrowView.setVisibility(View.INVISIBLE);
                this.secondaryIcon.setVisibility(View.INVISIBLE);
                this.iconView.setVisibility(View.VISIBLE);
            }

            this.closeView.setVisibility(View.VISIBLE);
            break;

        case CLOSED:
            if(this.singleButtonMode) {
                this.arrowView.setVisibility(View.VISIBLE);
                this.secondaryIcon.setVisibility(View.VISIBLE);
            } else {
                this.arrowView.setVisibility(View.VISIBLE);
                this.secondaryIcon.setVisibility(View.VISIBLE);
                this.iconView.setVisibility(View.INVISIBLE);
            }

            this.closeView.setVisibility(View.INVISIBLE);
        }

        this.postInvalidate();
    }

    public void setPanelType(Side type) {
        this.panelType = type;
        if(this.paintBackgroundStyle != null && this.secPaintStyle != null) {
            this.secPaintStyle.setPanelType(this.panelType);
            throw null;
        }

        // Rotation follows from the stored type, so it is applied after the assignment.
        this.updateArrowRotation();
    }

    /**
     * The four buttons overlap; the button state decides which are shown. Their images are the
     * cached files of the stored panel style.
     */
    public PanelArrowLayout(Context context) {
        super(context);
        // Children added later draw on top, so the secondary icon is uppermost and the arrow
        // lowest.
        this.arrowView = this.addButton(context);
        this.iconView = this.addButton(context);
        this.closeView = this.addButton(context);
        this.secondaryIcon = this.addButton(context);
        this.loadImages();
        // No rotation is applied here; the default BOTTOM matches the views' initial 0° rotation.
        this.panelType = Side.BOTTOM;
        // Starts closed: arrow and secondary icon shown, icon and close hidden.
        this.setPanelButtonState(ButtonState.CLOSED);
    }

    /**
     * Shows the cached files the stored panel style names; the panel calls it again once it has
     * cached the style's assets.
     */
    void loadImages() {
        JSONObject style = DatabaseHelper.getInstance(this.getContext()).getAppProperties().loadProperty(BannerView.TAG);
        // With no stored style an empty object is used, so optString can still be called below.
        if (style == null) {
            style = new JSONObject();
        }
        // The arrow shows the closed-state image and closeView the opened-state one.
        this.loadImage(this.arrowView, style, "btnClosedUrl");
        this.loadImage(this.iconView, style, "dorlebexIcon");
        this.loadImage(this.closeView, style, "btnOpenedUrl");
        this.loadImage(this.secondaryIcon, style, "btnOpenDefaultSponsoredUrl");
    }

    private void loadImage(AssetBannerView button, JSONObject style, String key) {
        // optString never returns null; the value is resolved to a cached file before loading.
        button.loadAsset(AssetLoader.getCachedFile(this.getContext(), style.optString(key)), null);
    }

    private AssetBannerView addButton(Context context) {
        AssetBannerView button = new AssetBannerView(context);
        // MATCH_PARENT in both directions makes every button fill the layout, so they overlap.
        this.addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    protected PanelArrowLayout() {
        super(null);
    }

    public enum ButtonState {
        OPENED, CLOSED;
    }
}
