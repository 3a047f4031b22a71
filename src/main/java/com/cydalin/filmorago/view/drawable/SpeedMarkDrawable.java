/*
 * Draws a rounded bar, centred vertically in its bounds and barHeight tall, in the default colour.
 * Each added segment is then drawn over it from start*width to end*width, in the order added.
 * Segments and their colours are parallel lists kept in step by index. getNextPercent and
 * getPreviousPercent read the level as a 0..1 position, scan every segment start and record in
 * currentIndex the segment they chose, so getCurrentIndex is only meaningful after one of them.
 * release empties both lists and resets that index.
 */
package com.cydalin.filmorago.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress drawable of the speed seek bar: a bar in the normal speed colour with one coloured
 * segment per speed mark, given as fractions of the clip; later segments paint over earlier ones.
 * The seek bar's level (0..10000) is the play position, from which the next and previous mark
 * starts are found.
 */
public class SpeedMarkDrawable extends Drawable {
    // Starts closer than this to the position count as the position itself.
    private static final double NEAR = 0.001;
    /**
     * Reported as the intrinsic size; only barHeight sets how thick the bar draws.
     */
    private final int backgroundWidth;
    private final int backgroundHeight;
    private final int barHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Each entry is {start, end} as fractions of the clip; colours at the same index.
     */
    private final List<double[]> segments = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private int defaultColor = 0xFFFFFFFF;
    private int currentIndex = -1;
    private int alpha = 255;

    public SpeedMarkDrawable(int backgroundWidth, int backgroundHeight, int barHeight) {
        this.backgroundWidth = backgroundWidth;
        this.backgroundHeight = backgroundHeight;
        this.barHeight = barHeight;
    }

    public void setDefaultColor(int color) {
        this.defaultColor = color;
        invalidateSelf();
    }

    public void addSegment(double start, double end, int color) {
        segments.add(new double[]{start, end});
        colors.add(color);
        invalidateSelf();
    }

    public void release() {
        segments.clear();
        colors.clear();
        currentIndex = -1;
    }

    /**
     * The segment that the last next or previous lookup landed on, -1 if none.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The nearest segment start after the play position, or 1 (the end) when there is none.
     */
    public double getNextPercent() {
        // Example: starts 0.2 and 0.5, level 5000: 0.5 is not past 0.501, so the result is 1.0
        // with currentIndex -1.
        double position = getLevel() / 10000.0;
        currentIndex = -1;
        double result = 1.0;
        for (int i = 0; i < segments.size(); i++) {
            double start = segments.get(i)[0];
            // Strict less-than: of equal starts the first added wins.
            if (start > position + NEAR && start < result) {
                result = start;
                currentIndex = i;
            }
        }
        return result;
    }

    /**
     * The nearest segment start before the play position, or 0 (the beginning) when there is none.
     */
    public double getPreviousPercent() {
        // Same example: 0.2 lies below 0.499 and is chosen with index 0, while 0.5 is skipped as
        // the current spot.
        double position = getLevel() / 10000.0;
        currentIndex = -1;
        double result = 0.0;
        for (int i = 0; i < segments.size(); i++) {
            double start = segments.get(i)[0];
            // The >= lets a start of exactly 0 be picked with its index, and among equal starts
            // the last added wins.
            if (start < position - NEAR && start >= result) {
                result = start;
                currentIndex = i;
            }
        }
        return result;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true reports every level change as a change to the drawable, though draw does
        // not use the level.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        float left = getBounds().left;
        float width = getBounds().width();
        // Radius is half the bar height, so the bar and each segment have fully round ends.
        float top = getBounds().exactCenterY() - barHeight / 2f;
        float radius = barHeight / 2f;
        paint.setColor(defaultColor);
        // setColor resets the alpha, so setAlpha must follow it; e.g. colour alpha 255 at drawable
        // alpha 128 gives 128.
        paint.setAlpha(Color.alpha(defaultColor) * alpha / 255);
        rect.set(left, top, left + width, top + barHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        for (int i = 0; i < segments.size(); i++) {
            paint.setColor(colors.get(i));
            paint.setAlpha(Color.alpha(colors.get(i)) * alpha / 255);
            // Fractions map onto the bounds width, e.g. start 0.25 on a 400 px bar begins 100 px
            // from the left.
            rect.set(left + (float) (segments.get(i)[0] * width), top, left + (float) (segments.get(i)[1] * width), top + barHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return backgroundWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return backgroundHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
