/*
 * Wraps a bitmap and recycles it once use ends. setInUse changes a use counter under the object's
 * lock, then calls recycleIfUnused. That method recycles only when both counters are at or below
 * zero, a recycle was requested, and the bitmap exists and is not yet recycled.
 */
package com.cydalin.filmorago.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int activeCount;
    private int pendingCount;
    private boolean recycleRequested;

    public void setInUse(boolean inUse) {
        synchronized(this) {
            if (inUse) {
                ++this.pendingCount;
                // Marking as in use also arms the recycle. For example, true, true, false leaves a
                // count of 1 and keeps the bitmap; a second false recycles it.
                this.recycleRequested = true;
            } else {
                --this.pendingCount;
            }
        }

        this.recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        if (this.activeCount <= 0 && this.pendingCount <= 0 && this.recycleRequested && this.isBitmapValid()) {
            this.getBitmap().recycle();
        }

    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = this.getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
