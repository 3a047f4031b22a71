/*
 * Draws an anti-aliased filled circle centred in the view, with a radius of half the view's width.
 * The fill starts from a colour resource, and setBackgroundColor replaces it by repainting the
 * circle.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.video.star.moviefx.R;

public class ColorCircleView extends View {

    private Paint paint;
    private int color;

    public ColorCircleView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        color = context.getResources().getColor(R.color.commom_maincolor_white);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        paint.setColor(color);
        postInvalidate();
    }
}
