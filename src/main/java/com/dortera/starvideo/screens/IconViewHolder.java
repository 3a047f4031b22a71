/*
 * Caches the icon and text-layout views of one alignment row, so TitleIconAdapter can rebind a
 * recycled row without looking its views up again.
 */
package com.dortera.starvideo.screens;

import android.view.View;
import android.widget.ImageView;

class IconViewHolder {
    ImageView iconView;
    View textLayout;
    final TitleIconAdapter adapter;

    IconViewHolder(TitleIconAdapter adapter) {
        this.adapter = adapter;
    }
}
