/*
 * Caches the title text view of one share grid cell; ShareProjectAdapter stores it as the cell's
 * tag.
 */
package com.dortera.starvideo.screens;

import android.widget.TextView;

class ShareProjectViewHolder {
    public TextView titleView;
    final ShareProjectAdapter adapter;

    ShareProjectViewHolder(ShareProjectAdapter adapter) {
        this.adapter = adapter;
    }
}
