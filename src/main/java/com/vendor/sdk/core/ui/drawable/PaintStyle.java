// Paint settings of one panel button shape: its colour and the panel side it is drawn for.
package com.vendor.sdk.core.ui.drawable;

import android.graphics.Paint;

import b.d.b.a.panel.Side;

public class PaintStyle {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Side panelType;

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setPanelType(Side panelType) {
        this.panelType = panelType;
    }
}
