/*
 * Builds one cover-flow cell for the color picker: a relative layout holding a single
 * ColorCircleView, which the adapter recolors each time it binds a position.
 */
package com.dortera.starvideo.screens;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cydalin.filmorago.view.ColorCircleView;

class ColorItemView extends RelativeLayout {
    private ColorCircleView colorView;
    final ColorPickerAdapter adapter;

    ColorItemView(ColorPickerAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
        this.colorView = new ColorCircleView(context);
        // The circle is half the activity's item size on each side. For example, an itemSize of
        // 120 gives a 60 by 60 circle inside the 120 by 120 cell the adapter sets.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adapter.activity.itemSize / 2, adapter.activity.itemSize / 2);
        layoutParams.addRule(13);
        this.colorView.setLayoutParams(layoutParams);
        addView(this.colorView);
    }

    final ColorCircleView getColorView() {
        return this.colorView;
    }
}
