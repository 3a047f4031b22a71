/*
 * Drives MenuView's slide through a full cycle under Robolectric: the menu is laid out entirely
 * off screen to the left, slid in, a row is tapped, and then it is slid back out. Idling the main
 * looper lets each slide animation run to the end before its resting state is checked.
 */
package com.cydalin.filmorago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

    @Test
    public void slidesInThenOutAndReportsTheTappedRow() {
        MenuView menu = new MenuView(RuntimeEnvironment.getApplication());
        // At left -300 the whole 300-px-wide menu lies off screen, so -getLeft() gives 300, the
        // distance the first slide needs.
        menu.layout(-300, 0, 0, 800);
        final int[] picked = {-1};
        menu.setMenuClickListener(new OnPositionSelectedListener() {
            @Override
            public void onPositionSelected(int position) {
                picked[0] = position;
            }
        });
        assertFalse(menu.isOnScreen());

        menu.slideOut(-menu.getLeft());
        // Right after slideOut isMenuShown is true, and once the looper has run for a second it is
        // false, so it follows the running slide while isOnScreen follows where the menu comes to
        // rest.
        assertTrue(menu.isMenuShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isMenuShown());
        assertTrue(menu.isOnScreen());
        assertEquals(300, menu.getDistance());

        menu.getChildAt(3).performClick();
        assertEquals(3, picked[0]);

        // Sliding by -300, the distance just reported, puts the menu back where it started.
        menu.slideOut(-menu.getDistance());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isOnScreen());
    }
}
