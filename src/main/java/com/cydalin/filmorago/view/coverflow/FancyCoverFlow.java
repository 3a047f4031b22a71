/*
 * Extends Gallery with per-child static transformations, so each child is scaled and faded by how
 * far its centre lies from the strip's centre. drawChild draws each child once more, mirrored
 * below its bottom edge in a translucent layer, when the reflection is switched on. spacing is
 * forced to 0, so items sit edge to edge before scaling.
 */
package com.cydalin.filmorago.view.coverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Horizontal strip that scrolls its items past a centre slot; the item that comes to rest there is
 * the selected one. Items shrink and fade with their distance from the centre, and with the
 * reflection on each item is mirrored, faded, under itself.
 */
public class FancyCoverFlow extends Gallery {
    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.5f;
    private boolean reflectionEnabled = false;

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this the Gallery never asks getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
        setSpacing(0);
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;
        // Redraws at once so the reflection appears or disappears without waiting for a scroll.
        invalidate();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Example: width 1000, child centre at 750, distance 0.5, so scale 0.85 and alpha 0.75; at
        // 1000 or beyond, scale 0.7 and alpha 0.5.
        float center = getWidth() / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        // 0 at the centre, 1 half a strip away or more.
        float distance = center > 0 ? Math.min(1f, Math.abs(childCenter - center) / center) : 0;
        float scale = 1f - (1f - MIN_SCALE) * distance;
        // The Transformation object is reused, so the matrix from the previous child has to be
        // cleared first.
        t.clear();
        // TYPE_BOTH makes both the alpha and the matrix take effect.
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - MIN_ALPHA) * distance);
        // Scales about the child's own centre, so it shrinks in place and does not drift to a
        // corner.
        t.getMatrix().postScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (reflectionEnabled) {
            // Layer alpha 64 out of 255 fades the mirror to about a quarter; the layer spans one
            // child height below the child's bottom edge.
            canvas.saveLayerAlpha(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + child.getHeight(), 64);
            // Flips vertically about the child's bottom edge, so the second draw lands upside down
            // in the layer.
            canvas.scale(1f, -1f, 0, child.getBottom());
            // OR-ing keeps a redraw requested if either pass needs one.
            more |= super.drawChild(canvas, child, drawingTime);
            canvas.restore();
        }
        return more;
    }
}
