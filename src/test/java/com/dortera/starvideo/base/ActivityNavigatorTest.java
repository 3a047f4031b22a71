/*
 * Uses two bare BaseActivity subclasses under Robolectric to check that ActivityNavigator knows
 * every live activity: finishActivity closes all of one class, and navigateTo starts a screen from
 * the top activity. The test Home also records the order in which BaseActivity calls its setup
 * hooks.
 */
package com.dortera.starvideo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityNavigatorTest {
    /**
     * Appends a tag per hook, so the string shows the order in which create runs them.
     */
    public static class Home extends BaseActivity {
        final StringBuilder hooks = new StringBuilder();

        @Override protected void initViews() { hooks.append("views,"); }
        @Override protected void onPrepare() { hooks.append("prepare,"); }
        @Override protected void readIntentData() { hooks.append("intent,"); }
        @Override protected void initData() { hooks.append("data,"); }
        @Override protected void bindListeners() { hooks.append("listeners,"); }
        @Override protected void startLoading() { hooks.append("loading"); }
    }

    /**
     * A second activity class with no changes, so the navigator has two classes to tell apart.
     */
    public static class Chooser extends BaseActivity2 {
    }

    @Test
    public void finishActivityClosesEveryLiveScreenOfThatClassOnly() {
        Activity chooser1 = Robolectric.buildActivity(Chooser.class).create().get();
        Activity chooser2 = Robolectric.buildActivity(Chooser.class).create().get();
        Home home = Robolectric.buildActivity(Home.class).create().get();
        // create runs the hooks in this order: views, prepare, intent, data, listeners, then
        // loading.
        assertEquals("views,prepare,intent,data,listeners,loading", home.hooks.toString());

        // Both Chooser instances finish and Home doesn't, so every live instance of a class is
        // tracked, not only the latest one.
        ActivityNavigator.finishActivity(Chooser.class);
        assertTrue(chooser1.isFinishing());
        assertTrue(chooser2.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void navigateToStartsTheScreenFromTheTopOneAndClearsWhatIsAbove() {
        // Home is created first so that Chooser is the top activity, and the start is expected to
        // come from it.
        Robolectric.buildActivity(Home.class).create();
        Activity top = Robolectric.buildActivity(Chooser.class).create().get();
        ActivityNavigator.navigateTo(Home.class);
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing Home and finish the activities
        // above it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
