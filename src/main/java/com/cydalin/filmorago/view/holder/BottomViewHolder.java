/*
 * Adds a badge view, looked up by id, to the base button, shown or hidden on request.
 */
package com.cydalin.filmorago.view.holder;

import android.view.View;

import com.video.star.moviefx.R;

/**
 * A tool button of the bottom bar; it can carry a "new" badge.
 */
public class BottomViewHolder extends NormalViewHolder {
    private final View newFlag;

    public BottomViewHolder(View itemView) {
        super(itemView);
        newFlag = itemView.findViewById(R.id.new_flag);
    }

    public void setNewFlagVisible(boolean visible) {
        // GONE, so the hidden badge takes no room in the layout.
        newFlag.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
