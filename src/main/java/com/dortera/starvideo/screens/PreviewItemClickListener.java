/*
 * Moves the preview activity's pager to the page of the thumbnail that was tapped, using the
 * position captured when the row was bound.
 */
package com.dortera.starvideo.screens;

import android.view.View;

class PreviewItemClickListener implements View.OnClickListener {

    final PreviewRecyclerAdapter adapter;
    final int position;

    PreviewItemClickListener(PreviewRecyclerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.pager.setCurrentItem(position);
    }
}
