package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.a.a_2;

/**
 * A stand-in for the indicator library's fixed tab strip, not that library: a row of tabs of equal
 * width; a tab's tap selects it, and the colour bar and the tab text colours follow the selected
 * position, also between two tabs while a pager scrolls. h fills the tabs and joins them to a
 * ViewPager.
 */
public class FixedIndicatorView extends LinearLayout {
    private a_2 scrollBar;
    private com.shizhefei.view.indicator.b.a_2 transition;
    private int position;
    private float offset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setScrollBar(a_2 scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(com.shizhefei.view.indicator.b.a_2 transition) {
        this.transition = transition;
        setCurrent(position, offset);
    }

    /** Puts the tabs in, reusing the views already there; a tap on one calls back with its index. */
    void setTabs(i adapter, final h owner) {
        int count = adapter.a();
        for (int p = 0; p < count; p++) {
            View old = getChildAt(p);
            View tab = adapter.a(p, old, this);
            if (tab != old) {
                if (old != null) removeViewAt(p);
                addView(tab, p, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            final int index = p;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.select(index);
                }
            });
        }
        if (getChildCount() > count) removeViews(count, getChildCount() - count);
        setCurrent(Math.min(position, Math.max(count - 1, 0)), 0);
    }

    /** Marks the tab at position as selected, moved by offset (0 to 1) towards the next one. */
    void setCurrent(int position, float offset) {
        this.position = position;
        this.offset = offset;
        for (int p = 0; p < getChildCount(); p++) {
            View tab = getChildAt(p);
            float share = p == position ? 1 - offset : p == position + 1 ? offset : 0;
            tab.setSelected(share > 0.5f);
            if (transition != null) transition.onTransition(tab, share);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(position);
        if (scrollBar == null || tab == null) return;
        View next = getChildAt(position + 1);
        float centre = (tab.getLeft() + tab.getRight()) / 2f;
        if (next != null) centre += ((next.getLeft() + next.getRight()) / 2f - centre) * offset;
        scrollBar.draw(canvas, centre, getHeight() - getPaddingBottom(), tab.getWidth());
    }
}
