/*
 * Shows one bitmap scaled to fit inside the view, and keeps a callback and tag so it can ask for a
 * reload. If that bitmap has been recycled, onDraw clears the image instead of drawing and hands
 * the tag to the callback. Clearing goes through RecyclingImageView, so the recycled drawable is
 * also marked not in use.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.cydalin.utils.imagecache.PathCallback;

/**
 * Full-view photo that fits its bitmap inside the view. The bitmap belongs to a cache that may
 * recycle it: a recycled bitmap is not drawn, and the callback is told the tag so that it can load
 * the image again.
 */
public class RecyclingPhotoView extends RecyclingImageView {
    private PathCallback pathCallback;
    private String imageTag;

    public RecyclingPhotoView(Context context) {
        this(context, null);
    }

    public RecyclingPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scales the whole bitmap down or up to fit inside the view, keeping its aspect ratio,
        // centred.
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Callback and tag are stored before the bitmap, so a draw that finds the bitmap recycled
     * already has them.
     */
    public void setImage(Bitmap bitmap, PathCallback callback, String tag) {
        this.pathCallback = callback;
        this.imageTag = tag;
        setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Drawing a recycled bitmap on a Canvas throws, so it must be caught here before
            // super.onDraw.
            if (bitmap != null && bitmap.isRecycled()) {
                // Clearing the drawable keeps the next draw from hitting the same recycled bitmap
                // and fires the callback only once per recycled image.
                setImageDrawable(null);
                if (pathCallback != null) {
                    // The tag is whatever setImage last passed, null if setImage was never called.
                    pathCallback.onPathReady(imageTag);
                }
                return;
            }
        }
        super.onDraw(canvas);
    }
}
