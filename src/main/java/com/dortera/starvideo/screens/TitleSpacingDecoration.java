/*
 * Adds the same inset on all four sides of every item in a RecyclerView, so neighbours end up two
 * insets apart. For example, a spacing of 8 leaves 16 between adjacent items.
 */
package com.dortera.starvideo.screens;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class TitleSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    final InputTitleProActivity activity;

    public TitleSpacingDecoration(InputTitleProActivity activity, int spacing) {
        this.activity = activity;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = this.spacing;
        outRect.right = this.spacing;
        outRect.bottom = this.spacing;
        outRect.top = this.spacing;
    }
}
