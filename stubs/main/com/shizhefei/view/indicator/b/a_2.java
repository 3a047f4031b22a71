package com.shizhefei.view.indicator.b;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A stand-in for the indicator library's tab text transition, not that library, under the short
 * name its callers use: a tab's text takes the selected colour as it is selected and goes back to
 * the unselected one as it is left, blending the two while the pager scrolls.
 */
public class a_2 {
    private int selectedColor;
    private int unselectedColor;

    /** Takes the two colours from their resource ids; returns this for chaining. */
    public a_2 a(Context context, int selectedColorId, int unselectedColorId) {
        selectedColor = context.getResources().getColor(selectedColorId);
        unselectedColor = context.getResources().getColor(unselectedColorId);
        return this;
    }

    /** Colours a tab that is selected by the given share, 0 to 1. */
    public void onTransition(View tab, float selected) {
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(blend(unselectedColor, selectedColor, selected));
        }
    }

    private static int blend(int from, int to, float share) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            color |= Math.round(a + (b - a) * share) << shift;
        }
        return color;
    }
}
