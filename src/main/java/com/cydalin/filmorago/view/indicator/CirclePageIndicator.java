/*
 * Draws one dot per adapter page, spaced three radii apart centre to centre and centred across the
 * width. The current page's dot is filled white and the others are grey outlines. A page-change
 * listener attached in setViewPager calls invalidate, and onDraw reads the count and current page
 * from the pager each time, so no page state is copied here.
 */
package com.cydalin.filmorago.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of its ViewPager, with the current page's dot filled. The pages are
 * counted again on every draw, so a refreshed adapter shows after the next invalidate.
 */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 dp in px, e.g. 8 px at density 2.
     */
    private final float radius;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detached from the old pager so page changes there no longer redraw this view.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full given width; the wanted height is four radii (two dot diameters), e.g. 32
        // px at density 2, within the height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) (4 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No pager or adapter gives 0 dots, so the loop below never reaches viewPager when it is
        // null.
        int count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        float gap = 3 * radius;
        // Example: width 200, radius 8, 3 dots, gap 24: x starts at 76, so the dots sit at 76, 100
        // and 124.
        float x = (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            boolean current = i == viewPager.getCurrentItem();
            paint.setStyle(current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(current ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}
