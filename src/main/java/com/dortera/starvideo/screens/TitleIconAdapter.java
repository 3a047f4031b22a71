/*
 * Backs the alignment picker with the activity's static icon arrays. Each row shows the selected
 * icon at the chosen index and the normal icon everywhere else, and rows are recycled with an
 * IconViewHolder kept in the view's tag.
 */
package com.dortera.starvideo.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.video.star.moviefx.R;

class TitleIconAdapter extends BaseAdapter {
    /**
     * Index 1 starts out selected.
     */
    private int selectedIndex = 1;
    final InputTitleProActivity activity;

    TitleIconAdapter(InputTitleProActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count comes from alignNormalIcons alone, so alignSelectedIcons needs at least as
        // many entries.
        return InputTitleProActivity.alignNormalIcons.length;
    }

    @Override
    public Object getItem(int index) {
        // Returns the normal icon's resource id, boxed as an Integer.
        return InputTitleProActivity.alignNormalIcons[index];
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Takes effect on the next getView, so the caller must refresh the list.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IconViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.titles_align_item_bottom, null);
            holder = new IconViewHolder(this);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img);
            holder.textLayout = convertView.findViewById(R.id.txt_layout);
            convertView.setTag(holder);
        } else {
            holder = (IconViewHolder)convertView.getTag();
        }
        if (this.selectedIndex == position) {
            holder.iconView.setImageResource(InputTitleProActivity.alignSelectedIcons[position]);
        } else {
            holder.iconView.setImageResource(InputTitleProActivity.alignNormalIcons[position]);
        }
        return convertView;
    }
}
