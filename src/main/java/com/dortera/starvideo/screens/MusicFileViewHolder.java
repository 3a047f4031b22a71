/*
 * Caches the icon, name and checkbox views of one file row so MusicFileAdapter can rebind a
 * recycled row without looking them up again.
 */
package com.dortera.starvideo.screens;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView中的每个Item的视图集合类
 */
class MusicFileViewHolder {

    final MusicFileAdapter adapter;
    public ImageView flagImage;
    public TextView nameText;
    public CheckBox checkBox;

    MusicFileViewHolder(MusicFileAdapter adapter) {
        this.adapter = adapter;
    }
}
