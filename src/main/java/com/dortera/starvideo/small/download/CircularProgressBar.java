/*
 * Everything is drawn in onDraw from three pieces of state: the clamped fraction, the optional
 * count text and the text switch. Every setter invalidates, so the next frame reflects the change.
 * Geometry is recomputed from the current size on each draw.
 */
package com.dortera.starvideo.small.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download ring: a faint full circle with the done part, a fraction from 0 to 1 (more counts as
 * 1), drawn over it clockwise from the top. In the middle it writes the percent, or "i/n" when
 * counts are given, unless the text is turned off.
 */
public class CircularProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0;
    private String countText = null;
    private boolean textEnabled = true;
    /**
     * Opaque orange in ARGB, used until setProgressColor changes it.
     */
    private int progressColor = 0xFFFF9800;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled by display density, that is 12dp in pixels: 36 px at density 3.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setTextEnable(boolean enabled) {
        this.textEnabled = enabled;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped into 0 to 1, so 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0, Math.min(1, progress));
        // The plain form clears the counts so the percent returns; the three-argument form sets
        // them after calling this.
        this.countText = null;
        invalidate();
    }

    /**
     * For a collection: done of all, and the item counts written as "done/total".
     */
    public void setProgress(float progress, int done, int total) {
        setProgress(progress);
        this.countText = done + "/" + total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, at least 2 px: a 120 px view gets 10 px.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
        // The radius is inset by a full stroke: 120 / 2 - 10 = 50, so the ring (50 ± 5) stays
        // inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        bounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawOval(bounds, ringPaint);
        ringPaint.setColor(progressColor);
        // -90 degrees starts at the top, and a positive sweep runs clockwise: 0.25 sweeps 90
        // degrees.
        canvas.drawArc(bounds, -90, progress * 360, false, ringPaint);
        if (textEnabled) {
            // The percent is rounded: 0.456 shows "46%".
            String text = countText != null ? countText : Math.round(progress * 100) + "%";
            // The baseline is moved by half of ascent plus descent, which centres the text
            // vertically on the view.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
