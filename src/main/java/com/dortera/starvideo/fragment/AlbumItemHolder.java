/*
 * Caches the views of one grid cell so the folder adapter and the folder-media adapter can rebind
 * recycled cells without searching the layout again.
 */
package com.dortera.starvideo.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.filmorago.view.RecyclingImageView;

class AlbumItemHolder {

    AlbumItemHolder(AlbumFragment2 albumfragment2) {
        fragment = albumfragment2;
    }

    public RecyclingImageView thumbnail;
    public ImageView backgroundView;
    public ImageView flagView;
    public TextView durationView;
    public TextView nameView;
    public TextView countView;
    final AlbumFragment2 fragment;
}
