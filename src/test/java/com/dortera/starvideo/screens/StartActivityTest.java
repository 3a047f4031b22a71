/*
 * Runs StartActivity under Robolectric against a local server, checking what start-up installs
 * into files and preferences, the screens its buttons and side-menu rows launch, its dialogs and
 * toasts, and exiting with back. Each test builds the activity through start, which steps the main
 * looper with short real-time pauses until the home buttons are wired, because the install runs on
 * the app's own threads. Stopping the server partway through a test drives the network-error path.
 */
package com.dortera.starvideo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cydalin.filmorago.view.dialog.ProgressDialog;
import com.cydalin.filmorago.view.dialog.UpdateDialog;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.database.DatabaseManager;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.small.StoreMallActivity;
import com.video.star.moviefx.R;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The app's network calls in these tests go to this rule's server, and the menu test stops it
     * to make a request fail.
     */
    @Rule public LocalServerRule server = new LocalServerRule();

    /** DatabaseManager is the process's singleton: each test's app gets its own. */
    @Before
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    /** Runs the main looper in steps of 100 ms, letting the app's threads work, until done (at most 30 s). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // gives up after 30 s of the app's clock and 30 s of real time, whichever ends later: the
        // app's own threads run in real time, slower on a busy machine
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; (i < 300 || System.currentTimeMillis() < end) && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets the app's background threads progress between the looper's
            // 100 ms steps.
            Thread.sleep(10);
        }
        // A condition still false after the time limit fails the test here, instead of letting it
        // run on with half-finished state.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the home screen and waits until its buttons answer. */
    static StartActivity start() throws InterruptedException {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A click listener on the new-project button is the sign start-up is done; the tests then
        // read the files and preferences it wrote.
        runUntil(() -> activity.findViewById(R.id.btn_new_project).hasOnClickListeners());
        return activity;
    }

    /** The text of the window toast on top; a test that shows one lets it go before it ends. */
    private static String toast(StartActivity activity) {
        // Window toasts show up as views added to the window manager's shadow, and the latest one
        // is the last in the list; if that view is not a TextView the helper returns null.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        View last = views.get(views.size() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    @Test
    public void firstStartInstallsTheEngineResourcesAndTheButtonsOpenTheirScreens() throws Exception {
        StartActivity activity = start();
        // The first dialog shown is the install progress dialog, which has already been dismissed
        // by the time start returns.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        // The music's share ends with the unpacked bytes against the stored zip's size, which
        // its headers make a little larger: not past 100% (a deflated zip), nor stuck at 60% (an
        // asset the package compresses, whose size can't be read).
        TextView progress = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.progress_notice);
        assertEquals(activity.getString(R.string.copy_nle_resource) + "99%", progress.getText().toString());
        // The install puts the engine's XML and a sample video in the files directory and a music
        // track in the music directory.
        assertTrue(new File(activity.getFilesDir(), "NLEResourceLib.xml").exists());
        assertTrue(new File(activity.getFilesDir(), "Resources/SimpleVideo/logo_anim_720p.mp4").exists());
        assertTrue(new File(MediaPaths.getMusicDir(), "Chaplin.mp3").exists());
        // Each preference is read with a default different from the expected value, so a key that
        // was never written fails the assert.
        assertEquals("4.0", PrefUtils.getString("app_version", ""));
        assertEquals(818715L, PrefUtils.getLong("resource_size", 0));
        assertTrue(PrefUtils.getBoolean("resource_cpoy_succed", false));
        // the resource versions came from the server: one filter item counts 1
        assertEquals("4", WSApplication.getInstance().getResourceVersion("filter"));
        // No project exists yet, so My projects stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_my_project).getVisibility());

        activity.findViewById(R.id.btn_new_project).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDeviceActivity.class.getName(), album.getComponent().getClassName());
        // The new-project button opens the album screen with albumFlag set to 1.
        assertEquals(1, album.getIntExtra("albumFlag", 0));
        activity.findViewById(R.id.mall_store).performClick();
        assertEquals(StoreMallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInstallStoppedByAFolderInTheWayIsNotRecordedAsDone() throws Exception {
        // A directory placed where NLEResourceLib.xml must be written makes that write fail.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "NLEResourceLib.xml/old").mkdirs());
        start();
        // Reading with a default of true shows the flag was written as false, not merely left out.
        assertFalse(PrefUtils.getBoolean("resource_cpoy_succed", true));
    }

    @Test
    public void aSecondStartFindsTheResourcesAndOffersMyProjectsOnceThereAreSome() throws Exception {
        StartActivity first = start();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first start broadcasts a launcher shortcut whose intent resolves back to
        // StartActivity.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartActivity.class.getName(),
                first.getPackageManager().resolveActivity(opens, 0).activityInfo.name);
        first.finish();
        // Clearing the broadcasts lets the second start be checked for sending none.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // A file planted under Resources must still be there after the second start, showing the
        // resources were found rather than installed again.
        File kept = new File(first.getFilesDir(), "Resources/kept");
        assertTrue(kept.createNewFile());
        // One saved project is enough to make My projects visible next time.
        DatabaseManager.getInstance().insertProject(MediaPaths.getProjectDir("project1"), "Holiday");
        int dialogs = ShadowDialog.getShownDialogs().size();

        StartActivity second = start();
        assertTrue(kept.exists());
        // An unchanged dialog count means the second start showed no install progress.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        View myProjects = second.findViewById(R.id.btn_my_project);
        assertEquals(View.VISIBLE, myProjects.getVisibility());
        myProjects.performClick();
        assertEquals(ProjectActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSideMenuOpensTheConfigLinksAndChecksForUpdates() throws Exception {
        StartActivity activity = start();
        activity.findViewById(R.id.btn_menu).performClick();
        // This waits out the slide animation, since taps made while shown is true are ignored.
        runUntil(() -> !activity.menuView.isMenuShown());
        assertTrue(activity.menuView.isOnScreen());

        // Row indices follow the menu_items array; picking a row also slides the menu back off
        // screen, as the check below shows.
        activity.menuView.getChildAt(0).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.video.star.moviefx", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.menuView.isOnScreen());
        activity.menuView.getChildAt(4).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://config.example/desktop.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // The server reports an update here, so checking for updates ends in a showing
        // UpdateDialog.
        activity.menuView.getChildAt(3).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With the server gone, row 1's request fails: the loading dialog is cleared, an error
        // toast appears and no screen opens.
        server.stop();
        activity.menuView.getChildAt(1).performClick();
        runUntil(() -> activity.loadingDialog == null);
        assertEquals(activity.getString(R.string.common_net_error), toast(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        StartActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.common_back_exit), toast(activity));
        assertFalse(activity.isFinishing());
        // The second press comes straight after the first, with the looper clock unmoved, and it
        // finishes the activity.
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
