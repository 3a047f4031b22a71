/*
 * Marks RecyclingBitmapDrawables as in use while this view shows them and not in use once
 * replaced. setImageDrawable reads the old drawable, swaps it, then tells the new one it is shown
 * and the old one it is not; any other drawable type, and null, is passed over.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells a RecyclingBitmapDrawable when it starts and stops showing it, so the
 * drawable can recycle its bitmap once no view shows it.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Read before the super call, which replaces it.
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        // Setting the same drawable again sends no in-use change either way.
        if (drawable != previous) {
            notifyDrawable(drawable, true);
            notifyDrawable(previous, false);
        }
    }

    private static void notifyDrawable(Drawable drawable, boolean inUse) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setInUse(inUse);
        }
    }
}
