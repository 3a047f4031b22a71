/*
 * Holds the thumbnail image, the clickable container and the selection overlay of one preview row.
 * PreviewRecyclerAdapter fills these public fields after construction, and the constructor keeps
 * only the item view and the activity.
 */
package com.dortera.starvideo.screens;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.filmorago.view.RecyclingImageView;

public class PreviewViewHolder extends RecyclerView.ViewHolder {

    public RecyclingImageView previewImage;
    public View container;
    public View layer;

    final PreviewActivity activity;

    public PreviewViewHolder(PreviewActivity previewActivity, View v) {
        super (v);
        this.activity = previewActivity;
    }
}
