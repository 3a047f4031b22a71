/*
 * Checks how SpeedMarkDrawable finds speed-segment marks around the play position, which is taken
 * from the drawable's level. Three segments start at 0.0, 0.25 and 0.6, and the level is then
 * moved to see which marks lie before and after it.
 */
package com.cydalin.filmorago.view.drawable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedMarkDrawableTest {

    @Test
    public void nextAndPreviousMarksAreFoundFromThePlayPosition() {
        SpeedMarkDrawable marks = new SpeedMarkDrawable(100, 20, 4);
        marks.addSegment(0.0, 1.0, 1);
        marks.addSegment(0.25, 1.0, 2);
        marks.addSegment(0.6, 1.0, 3);
        // Drawable levels run from 0 to 10000, so 3000 is position 0.3: the next start is 0.6,
        // which is index 2, and the previous one is 0.25.
        marks.setLevel(3000);
        assertEquals(0.6, marks.getNextPercent(), 1e-9);
        assertEquals(2, marks.getCurrentIndex());
        assertEquals(0.25, marks.getPreviousPercent(), 1e-9);
        // At 0.25 exactly, the previous mark is 0.0, so a mark sitting right on the position
        // doesn't count as previous.
        marks.setLevel(2500);
        assertEquals(0.0, marks.getPreviousPercent(), 1e-9);
        // At 0.8 no segment start lies ahead, so the next mark is the end, 1.0, and the current
        // index is -1.
        marks.setLevel(8000);
        assertEquals(1.0, marks.getNextPercent(), 1e-9);
        assertEquals(-1, marks.getCurrentIndex());
    }
}
