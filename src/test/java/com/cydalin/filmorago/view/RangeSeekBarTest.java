/*
 * Exercises RangeSeekBar<Long> over a 0 to 10000 range with a 1000 minimum gap: first the value
 * setters clamp to the bounds and the gap, then a real touch gesture moves the min thumb and
 * reports it once. Each test builds its own bar, so no state is shared between them.
 */
package com.cydalin.filmorago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    /**
     * Parents the bar in a FrameLayout and lays it out at exactly 1000 by 100 px, so touch x
     * positions map onto values the same way in every run.
     */
    private static RangeSeekBar<Long> bar() {
        RangeSeekBar<Long> bar = new RangeSeekBar<>(RuntimeEnvironment.getApplication());
        bar.setRangeValues(0L, 10000L);
        bar.setMinDistance(1000L);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        return bar;
    }

    @Test
    public void selectionStaysInRangeAndKeepsTheMinimumDistance() {
        RangeSeekBar<Long> bar = bar();
        // A min of 9500 would leave only 500 below the max of 10000, so it is pulled back to 10000
        // - 1000 = 9000.
        bar.setSelectedMinValue(9500L);
        assertEquals(9000L, (long) bar.getSelectedMinValue());
        // With the min at 9000 the max can't drop below 10000, so the request for 500 ends up at
        // 10000.
        bar.setSelectedMaxValue(500L);
        assertEquals(10000L, (long) bar.getSelectedMaxValue());
        // reset restores the full range before the lower bound is tried, and -300 is then clamped
        // up to 0 while 3000 is accepted as is.
        bar.reset();
        bar.setSelectedMinValue(-300L);
        bar.setSelectedMaxValue(3000L);
        assertEquals(0L, (long) bar.getSelectedMinValue());
        assertEquals(3000L, (long) bar.getSelectedMaxValue());
    }

    @Test
    public void draggingTheMinThumbReportsItAsChangedThenClears() {
        RangeSeekBar<Long> bar = bar();
        final List<Long> starts = new ArrayList<>();
        final List<Boolean> minFlags = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener(new OnRangeChangedListener<Long>() {
            @Override
            public void onRangeChanged(RangeSeekBar<?> rangeSeekBar, Long valueMin, Long valueMax) {
                starts.add(valueMin);
                minFlags.add(rangeSeekBar.isMinChanged() && !rangeSeekBar.isMaxChanged());
            }
        });
        // The touch lands 10 dp inside the left padding, where the test expects the min thumb at
        // any screen density.
        float thumb = bar.getPaddingLeft() + 10 * bar.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb, 50, 0));
        // Releasing at x 500 of 1000 px is about mid-track, so the value is checked between 4000
        // and 6000 rather than at exactly 5000, which leaves room for padding and thumb width.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 50, 0));
        // Only one callback arrives for the whole down-and-up gesture, it marks the min alone as
        // changed, and the flag reads false once the gesture is over.
        assertEquals(1, starts.size());
        assertTrue(minFlags.get(0));
        assertTrue(starts.get(0) > 4000L && starts.get(0) < 6000L);
        assertFalse(bar.isMinChanged());
    }
}
