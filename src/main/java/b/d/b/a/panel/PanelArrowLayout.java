package b.d.b.a.panel;

import android.widget.RelativeLayout;

import ads.banner.asset.AssetBannerView;
import com.vendor.sdk.core.ui.drawable.PaintStyle;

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
    private boolean singleButtonMode;

    /**
     * In single-button mode rotation is left unchanged. TOP turns the arrow and icon 180°, BOTTOM
     * resets them to 0, and other sides keep their rotation. A redraw is always requested.
     */
    private void updateArrowRotation() {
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
     * 4 is INVISIBLE and 0 is VISIBLE, so hidden buttons keep their layout space. OPENED hides the
     * arrow and secondary icon and shows close; CLOSED does the reverse. iconView toggles only
     * outside single-button mode.
     */
    public void setPanelButtonState(ButtonState btnState) {
        switch(btnState) {
        case OPENED:
            if(this.singleButtonMode) {
                this.arrowView.setVisibility(4);
                this.secondaryIcon.setVisibility(4);
            } else {
                this.arrowView.setVisibility(4);
                this.secondaryIcon.setVisibility(4);
                this.iconView.setVisibility(0);
            }

            this.closeView.setVisibility(0);
            break;

        case CLOSED:
            if(this.singleButtonMode) {
                this.arrowView.setVisibility(0);
                this.secondaryIcon.setVisibility(0);
            } else {
                this.arrowView.setVisibility(0);
                this.secondaryIcon.setVisibility(0);
                this.iconView.setVisibility(4);
            }

            this.closeView.setVisibility(4);
        }

        this.postInvalidate();
    }

    public void setPanelType(Side type) {
        // Stored first because updateArrowRotation reads panelType.
        this.panelType = type;
        if(this.paintBackgroundStyle != null && this.secPaintStyle != null) {
            this.secPaintStyle.setPanelType(this.panelType);
            throw null;
        }

        this.updateArrowRotation();
    }

    protected PanelArrowLayout() {
        super(null);
    }

    public enum ButtonState {
        OPENED, CLOSED;
    }
}
