/*
 * Lists the activity's fonts in a RecyclerView, one TitleViewHolder per entry of the parallel
 * fontPaths and fontNames arrays. Binding alternates row heights, highlights the selected row, and
 * renders each name in its own font. Tapping a row stores that font's path on the activity and
 * applies the font to the edit text. It then reselects the row through the activity's fontAdapter
 * and refreshes the whole list.
 */
package com.dortera.starvideo.screens;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.video.star.moviefx.R;
import com.cydalin.jni.CaptionClip;

class TitleAdapter extends RecyclerView.Adapter {
    /**
     * Starts at 0, so the first font is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    final InputTitleProActivity activity;

    TitleAdapter(InputTitleProActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createTitleViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTitleViewHolder((TitleViewHolder) holder, position);
    }

    public TitleViewHolder createTitleViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the layout root's own layout attributes are not applied.
        View view = LayoutInflater.from(this.activity).inflate(R.layout.titles_item_bottom, null);
        return new TitleViewHolder(this.activity, view);
    }

    public void bindTitleViewHolder(TitleViewHolder holder, final int position) {
        // Even positions use addButtonWidth as the text height and odd ones use
        // transitionIconWidth, so rows 0, 2 and 4 share one height and rows 1, 3 and 5 the other.
        if (position % 2 == 0) {
            holder.setTextHeight(this.activity.addButtonWidth);
        } else {
            holder.setTextHeight(this.activity.transitionIconWidth);
        }
        holder.setSelectedStyle(this.selectedIndex == position);
        // fontNames must be at least as long as fontPaths, which alone sets the item count.
        holder.bindTitle(this.activity.fontPaths[position], this.activity.fontNames[position]);
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so the click uses the index this row
                // was last bound to.
                activity.fontPath = activity.fontPaths[position];
                activity.editText.setTypeface(CaptionClip.GetFont(activity.getApplicationContext(), activity.fontPaths[position]));
                activity.fontAdapter.setSelectedIndex(position);
                activity.fontAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemCount() {
        return this.activity.fontPaths.length;
    }

    /**
     * Only stores the index; the caller must notify the adapter before rows repaint.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
