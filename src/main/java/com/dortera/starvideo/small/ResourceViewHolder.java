/*
 * Per-row cache of the title, count and selection-flag views, created by ResourceListAdapter and
 * stored as the row view's tag.
 */
package com.dortera.starvideo.small;

import android.widget.ImageView;
import android.widget.TextView;

class ResourceViewHolder {
    final ResourceListAdapter adapter;

    TextView titleView;
    TextView countView;
    ImageView flagView;

    ResourceViewHolder(ResourceListAdapter adapter) {
        this.adapter = adapter;
    }
}
