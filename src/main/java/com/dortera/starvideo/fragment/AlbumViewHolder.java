package com.dortera.starvideo.fragment;

import android.widget.ImageView;
import android.widget.TextView;
import com.cydalin.filmorago.view.RecyclingImageView;

/**
 * Cell view holder of the Facebook tab's media grid (LocalMediaAdapter).
 */
class AlbumViewHolder {
    public TextView nameView;
    public TextView durationView;
    public RecyclingImageView thumbnail;
    public ImageView flagView;
    public ImageView backgroundView;
    final AlbumFragment fragment;

    AlbumViewHolder(AlbumFragment fragment) {
        this.fragment = fragment;
    }
}
