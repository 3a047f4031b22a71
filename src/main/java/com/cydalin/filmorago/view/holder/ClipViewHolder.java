/*
 * Adds thumbnail, enable and visibility setters to the base button. bind always makes the item
 * visible again, so a holder reused after being hidden does not stay blank.
 */
package com.cydalin.filmorago.view.holder;

import android.graphics.Bitmap;
import android.view.View;


/**
 * A clip of the bottom bar: its thumbnail with its number. While exporting the clip takes no
 * taps; an item without actions stays blank.
 */
public class ClipViewHolder extends NormalViewHolder {

    public ClipViewHolder(View itemView) {
        super(itemView);
    }

    public void setThumbnail(Bitmap thumbnail) {
        imageView.setImageBitmap(thumbnail);
    }

    public void setExporting(boolean exporting) {
        // A disabled item view does not react to the listener set in bind.
        itemView.setEnabled(!exporting);
    }

    public void setActionsVisible(boolean visible) {
        // INVISIBLE keeps the item's space, so the row does not shift.
        itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void bind(Object item, View.OnClickListener listener) {
        super.bind(item, listener);
        // Holders are reused, so a hidden state from an earlier item has to be undone on every
        // bind.
        setActionsVisible(true);
    }
}
