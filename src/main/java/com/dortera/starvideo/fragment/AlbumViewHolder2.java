/*
 * Holds the views of one grid_item_album cell, looked up once when the cell is inflated and kept
 * in its tag, so the adapters rebind without findViewById.
 */
package com.dortera.starvideo.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.filmorago.view.RecyclingImageView;

class AlbumViewHolder2 {
    public TextView nameView;
    public TextView durationView;
    public TextView countView;
    public RecyclingImageView thumbnail;
    public ImageView flagView;
    public ImageView backgroundView;
    final DeviceAlbumFragment fragment;

    AlbumViewHolder2(DeviceAlbumFragment fragment) {
        this.fragment = fragment;
    }
}
