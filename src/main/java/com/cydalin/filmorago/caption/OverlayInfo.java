/*
 * Serializable description of one overlay: an index fixed at construction, a label, type, layer,
 * URL, lock flag, z-order and a bounding box. The box is held as four float fields, so getBounds
 * builds a fresh RectF on each call. Changing that RectF does not alter the overlay until it is
 * passed back to setBounds.
 */
package com.cydalin.filmorago.caption;

import android.graphics.RectF;

import java.io.Serializable;

public class OverlayInfo implements Serializable {
    private float boundsBottom;
    private float boundsLeft;
    private float boundsRight;
    private float boundsTop;
    private int index;
    /**
     * The lock flag starts off, type starts at 0, and label and URL start as empty strings rather
     * than null.
     */
    private boolean locked = false;
    private int zOrder;
    private String label = "";
    private int layer;
    private int type = 0;
    private String url = "";

    public OverlayInfo(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLayer() {
        return this.layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public RectF getBounds() {
        return new RectF(this.boundsLeft, this.boundsTop, this.boundsRight, this.boundsBottom);
    }

    /**
     * A null rectangle is ignored and the earlier edges remain. Before the first call, all four
     * edges are 0.
     */
    public void setBounds(RectF rectF) {
        if (rectF != null) {
            this.boundsLeft = rectF.left;
            this.boundsTop = rectF.top;
            this.boundsRight = rectF.right;
            this.boundsBottom = rectF.bottom;
        }
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }
}
