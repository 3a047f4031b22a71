/*
 * Holds the views of one media grid cell, including a play icon, so MediaListAdapter can rebind
 * recycled cells without searching the layout again.
 */
package com.dortera.starvideo.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.filmorago.view.RecyclingImageView;

class MediaItemHolder {

    public RecyclingImageView image;
    public ImageView backgroundView;
    public ImageView flagView;
    public ImageView playView;
    public TextView durationView;
    public TextView nameView;
    final MediaListAdapter adapter;

    MediaItemHolder(MediaListAdapter mediaListAdapter) {
        adapter = mediaListAdapter;
    }
}
