package com.shizhefei.view.indicator.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A stand-in for the indicator library's colour scroll bar, not that library, under the short
 * name its callers use: a bar of one colour and height, drawn under the selected tab of a
 * FixedIndicatorView, as wide as b(int) sets or else as the tab.
 */
public class a_2 {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private int width;

    public a_2(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    /** Sets the bar's width in pixels; 0 makes it as wide as the tab. */
    public void b(int width) {
        this.width = width;
    }

    /** Draws the bar centred on centerX, its bottom edge at bottom. */
    public void draw(Canvas canvas, float centerX, int bottom, int tabWidth) {
        float half = (width > 0 ? width : tabWidth) / 2f;
        canvas.drawRect(centerX - half, bottom - height, centerX + half, bottom, paint);
    }
}
