/*
 * Supplies a fixed palette of packed color ints to a cover-flow picker, one ColorItemView per
 * entry. The constructor maps the caller's current color to a palette index on the activity.
 * getCoverFlowItem then reuses or builds a cell and paints its circle with the color at that
 * position.
 */
package com.dortera.starvideo.screens;

import android.view.View;
import android.view.ViewGroup;

import com.cydalin.filmorago.view.coverflow.CoverFlowAdapter;
import com.cydalin.filmorago.view.coverflow.CoverFlowLayoutParams;

class ColorPickerAdapter extends CoverFlowAdapter {
    /**
     * Order matters: positions, item ids and the activity's selectedColorIndex all index into this
     * array.
     */
    private final int[] colors = {-1, -2500135, -5723992, -11250604, -14277082, -16777216, -6094848, -65536, -43776, -29696, -23808, -25009, -12439, -256, -107, -3342545, -7667968, -16727803, -16017354, -16752098, -16758210, -10431616, -9708289, -16661505, -16741633, -16750849, -16761157, -16766287, -12255007, -12451712, -10747726, -6408449, -4325145, -3538782, -49447, -53388, -37999, -29256, -8820409, -9948416, -12574976};
    final InputTitleProActivity activity;

    public ColorPickerAdapter(InputTitleProActivity activity, int color) {
        this.activity = activity;
        // Only an exact int match counts and the first match wins. A color not in the palette
        // leaves selectedColorIndex as it was.
        for (int i = 0; i < this.colors.length; i++) {
            if (color == this.colors[i]) {
                activity.selectedColorIndex = i;
                return;
            }
        }
    }

    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
        ColorItemView item;
        // A recycled view is cast to ColorItemView, so it must be one this adapter built. New
        // cells get a square itemSize by itemSize layout.
        if (convertView != null) {
            item = (ColorItemView) convertView;
        } else {
            item = new ColorItemView(this, parent.getContext());
            item.setLayoutParams(new CoverFlowLayoutParams(activity.itemSize, activity.itemSize));
        }
        item.getColorView().setBackgroundColor(this.colors[position]);
        return item;
    }

    /**
     * Returns the array itself, so writes to it change what the adapter shows.
     */
    public int[] getColors() {
        return this.colors;
    }

    @Override
    public int getCount() {
        return this.colors.length;
    }

    @Override
    public Object getItem(int index) {
        return Integer.valueOf(this.colors[index]);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }
}
