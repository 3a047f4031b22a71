/*
 * Draws a white, round-capped 90-degree arc that spins once a second. onDraw takes the arc's angle
 * from the uptime clock and then schedules its own next draw, so the spinning lasts only as long
 * as these repeated draws go on.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: a quarter arc that turns once a second while the view is drawn.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap content gets 40 dp.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, but never under 2 px; at 40 dp and density 2
        // the view is 80 px, so the stroke is 8.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        // Taking a whole stroke off the radius keeps the stroke inside the view, since half of it
        // lies outside the circle; for 80 px the radius is 40 - 8 = 32.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        arcBounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        // At 250 ms into a second the arc starts at 90 degrees, which is straight down, because
        // canvas angles run clockwise from three o'clock.
        float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
        canvas.drawArc(arcBounds, angle, 90, false, paint);
        // A redraw every 40 ms gives about 25 frames a second; once the view stops being VISIBLE
        // no new draw is queued, and spinning stops until something draws it again.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
