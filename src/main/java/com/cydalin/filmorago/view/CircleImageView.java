package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image cut to the largest centred circle, turned by the rotate angle, with a white
 * ring of the border width. A selected view always gets a ring, in the accent colour.
 */
public class CircleImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int borderWidth = 0;
    private float rotate = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    /**
     * Turns the image, in degrees, about the centre; the ring stays.
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.rotate(rotate, cx, cy);
        super.onDraw(canvas);
        canvas.restore();

        int ring = isSelected() ? Math.max(borderWidth, 3) : borderWidth;
        if (ring > 0) {
            borderPaint.setStrokeWidth(ring);
            borderPaint.setColor(isSelected() ? 0xFFFF9800 : Color.WHITE);
            canvas.drawCircle(cx, cy, radius - ring / 2f, borderPaint);
        }
    }
}
