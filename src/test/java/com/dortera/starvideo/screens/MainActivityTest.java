/*
 * Runs MainActivity under Robolectric against a RenderService that the test creates and binds, and
 * checks what the user sees against what the engine holds. @Before makes a fresh project folder
 * and three media files and registers the service's binder for bindService, so it must run before
 * any open() call. open() builds the launch bundle the way the album screen or the project list
 * does, then waits for the clips to show, the loading dialog to close and edit mode to end.
 * Helpers tap bar buttons by label, touch seek bars, press back and confirm dialogs. Assertions
 * read the service's clip list and NativeInterface state.
 */
package com.dortera.starvideo.screens;

import static com.dortera.starvideo.screens.StartActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.jni.ShadowNativeInterface;
import com.cydalin.filmorago.view.VerticalSeekBar;
import com.cydalin.filmorago.view.drawable.SpeedMarkDrawable;
import com.cydalin.utils.Dimension;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.file.FileUtils;
import com.dortera.starvideo.small.mall.MallDatabase;
import com.dortera.starvideo.small.mall.MallRepository;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The editor over the engine stand-in, opened on three picked clips as the import opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test gets a new project folder and new media files, and both are deleted after the
     * test, so one test's saved project never reaches another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ServiceController<RenderService> service;
    private String project;
    /**
     * Picked clips in timeline order: walk.mp4 (video), sky.jpg (image), sea.mp4 (video). Tests
     * index this list 0 to 2 and compare it with engine paths.
     */
    private final ArrayList<MediaData> clips = new ArrayList<>();

    @Before
    public void threeClipsAndTheService() throws Exception {
        project = tmp.newFolder("project1").getPath();
        String[] names = {"walk.mp4", "sky.jpg", "sea.mp4"};
        for (String name : names) {
            File file = tmp.newFile(name);
            MediaData data = new MediaData();
            // The type comes only from the extension: ".jpg" gives "image" and everything else
            // gives "video".
            data.setType(name.endsWith(".jpg") ? "image" : "video");
            data.setPath(file.getPath());
            clips.add(data);
        }
        // Only the two videos get a duration, 4000 ms and 2000 ms. The tests read the project as 4
        // s, 3 s and 2 s, which gives the "00:09" total checked later.
        ShadowMediaMetadataRetriever.addMetadata(clips.get(0).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(clips.get(2).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The app starts and binds its engine service; Robolectric hands the service's binder on.
        service = Robolectric.buildService(RenderService.class).create();
        // Binding the component to this service's binder means that when the activity binds
        // RenderService, it gets the instance created on the line above rather than a new one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(RuntimeEnvironment.getApplication(), RenderService.class), service.get().onBind(null));
    }

    @After
    public void stopService() {
        // Destroying the service ends each test's engine, so clip counts and music do not carry
        // into the next test.
        service.destroy();
    }

    /** The editor as the album screen opens it on new clips, or (media null) as the project list opens a saved project. */
    private MainActivity open(ArrayList<MediaData> media) throws InterruptedException {
        Bundle bundle = new Bundle();
        // true marks a new project built from the clips in the bundle. false (media null) opens
        // whatever was saved at projectPathKey.
        bundle.putBoolean(MainActivity.projectTypeKey, media != null);
        bundle.putString(MainActivity.projectPathKey, project);
        if (media != null) {
            bundle.putParcelableArrayList(MainActivity.clipInitKey, media);
            bundle.putInt(MainActivity.clipAddKey, 1);
        }
        // A fresh nanoTime on every open, so a second open in the same test carries a later change
        // time than the first.
        bundle.putLong(MainActivity.clipChangeTimeKey, System.nanoTime());
        // The extras are nested under the "bundle" key, not put flat on the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bundle", bundle);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Also used for open(null), so a reopened project must show all three clips again. It
        // assumes some dialog has been shown, because getLatestDialog is read unchecked.
        runUntil(() -> clipItems(activity).size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        settle();
        // the editing preview's frames are over, so a Play tap starts playback rather than stopping them
        runUntil(() -> service.get().isNotEditMode());
        return activity;
    }

    /** Lets the app's threads and the main looper run for a second, as a user looks at the screen. */
    static void settle() throws InterruptedException {
        // Ten rounds of a real 100 ms sleep and 100 ms of looper time. The sleeps give the app's
        // background threads wall-clock time, and idleFor moves the paused main looper's clock
        // forward by the same amount.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The clip buttons on show in the bottom bar. */
    private static List<TimelineItem> clipItems(Activity activity) {
        // Only children attached to the RecyclerView are inspected, so an item scrolled out of
        // view is not counted.
        List<TimelineItem> found = new ArrayList<>();
        RecyclerView list = bar(activity, R.id.fragment_bottom);
        for (int i = 0; i < list.getChildCount(); i++) {
            TimelineItem item = (TimelineItem) list.getChildAt(i).getTag();
            // A null tag means the child carries no TimelineItem. Track index 1 keeps clip items
            // and leaves out items on other tracks.
            if (item != null && item.getTrackIndex() == 1) {
                found.add(item);
            }
        }
        return found;
    }

    static RecyclerView bar(Activity activity, int id) {
        // Idling 50 ms first lets posted fragment transactions and layout run, so the fragment's
        // view and its list exist before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return (RecyclerView) activity.getFragmentManager().findFragmentById(id).getView().findViewById(R.id.recyclerview);
    }

    /** Taps the button of a bar whose text is that string, scrolling the bar to it. */
    static void tap(Activity activity, int barId, int textRes) {
        tap(activity, barId, activity.getString(textRes));
    }

    private static void tap(Activity activity, int barId, String text) {
        RecyclerView list = bar(activity, barId);
        // Scrolls to each adapter position in turn so its view holder is bound, then compares the
        // R.id.txt label exactly. If no label matches, it throws AssertionError, so the test fails
        // instead of going on without a tap.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View button = list.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((TextView) button.findViewById(R.id.txt)).getText().toString())) {
                button.performClick();
                // Runs the work the click posted, so the caller sees its result right away.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** A finger put down and lifted at that fraction of a seek bar's track. */
    private static void touch(SeekBar bar, float fraction) {
        // Maps the fraction onto the track inside the padding. For example, width 500 with 20 px
        // padding on each side at 0.5 gives 20 + 0.5 × 460 = 250.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // The UP comes at the same x 50 ms after the DOWN, so the bar sees a tap at one spot, not
        // a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly, so only the activity's own handler sees the key and no view
        // gets it first.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Answers whichever dialog was created last, so callers must have just opened the dialog
        // they mean to confirm.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> enginePaths() {
        List<String> paths = new ArrayList<>();
        // Media paths in the engine's clip order, which tests compare with the picked order.
        for (int i = 0; i < service.get().getVideoClipCount(); i++) {
            paths.add(service.get().getVideoClip(i).getMediaPath());
        }
        return paths;
    }

    @Test
    public void opensOnThreeClipsAndPlaysAndPauses() throws Exception {
        MainActivity activity = open(clips);
        assertEquals(3, service.get().getVideoClipCount());
        final TextView time = (TextView) activity.findViewById(R.id.playtime_current);
        final String start = time.getText().toString();

        // The play region toggles. This click starts playback, and the wait that follows ends when
        // the current-time label moves away from its starting text.
        activity.findViewById(R.id.workspace_process_play_region).performClick();
        runUntil(() -> !start.equals(time.getText().toString()));
        activity.findViewById(R.id.workspace_process_play_region).performClick();
        // After the second click pauses, half a second of both real and looper time passes. The
        // label must not change, which shows playback stopped rather than only slowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String paused = time.getText().toString();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(paused, time.getText().toString());
    }

    /** The seek bar lands at the touched share of the project, of the picked clip, and of that clip on its speed page. */
    @Test
    public void theSeekBarLandsAtTheTouchedShareInEachTimelineMode() throws Exception {
        MainActivity activity = open(clips); // 4 s, 3 s, 2 s
        SeekBar seek = (SeekBar) activity.findViewById(R.id.workspace_process_seek);
        touch(seek, 0.5f);
        // Half of the 9 s project is 4.5 s.
        runUntil(() -> landedAt(4.5));

        TextView total = (TextView) activity.findViewById(R.id.playtime_total);
        // Child 2 is sea, which starts at 7 s (4 + 3). Picking it switches the total label to the
        // clip's own 00:02.
        bar(activity, R.id.fragment_bottom).getChildAt(2).performClick(); // the last clip, at 7 s
        runUntil(() -> "00:02".contentEquals(total.getText()) && service.get().isNotEditMode());
        touch(seek, 0.5f);
        // Half of the 2 s clip is 1 s into it, which is 8.0 s on the project track because the
        // clip starts at 7 s.
        runUntil(() -> landedAt(8.0));
        // Waits until the seek's preview frames are over, so the speed-page tap below is not taken
        // as stopping them.
        runUntil(() -> service.get().isNotEditMode());

        tap(activity, R.id.fragment_right, R.string.main_btn_speed);
        settle(); // the page's own seek to the clip's start has shown before a finger comes
        touch(seek, 0.25f);
        // On the speed page the bar again spans the clip: a quarter of 2 s is 0.5 s, so 7.5 s on
        // the track.
        runUntil(() -> landedAt(7.5));
    }

    /** The player stands at the time, or a few preview frames past it (more on a busy machine). */
    private static boolean landedAt(double seconds) {
        // Reads the time of track 0 straight from NativeInterface, not from the labels.
        double time = NativeInterface.getCurrentTrackTime(0);
        // Allows 50 ms before the target and up to 400 ms after it. For 4.5 s it accepts 4.45 < t
        // < 4.9.
        return time > seconds - 0.05 && time < seconds + 0.4;
    }

    /** Leaving a clip's tools, by the back key or the left bar's Back, and reopening the project show the whole project. */
    @Test
    public void backFromAClipAndAReopenedProjectShowTheWholeProject() throws Exception {
        MainActivity activity = open(clips);
        TextView total = (TextView) activity.findViewById(R.id.playtime_total);
        bar(activity, R.id.fragment_bottom).getChildAt(2).performClick();
        runUntil(() -> "00:02".contentEquals(total.getText()));
        back(activity);
        // The total goes back to 4 + 3 + 2 = 9 s.
        runUntil(() -> "00:09".contentEquals(total.getText()));
        bar(activity, R.id.fragment_bottom).getChildAt(2).performClick();
        runUntil(() -> "00:02".contentEquals(total.getText()));
        tap(activity, R.id.fragment_left, R.string.main_btn_back);
        runUntil(() -> "00:09".contentEquals(total.getText()));

        // Leaves the editor in one clip's tools before finishing, so the reopen below checks that
        // this state was not saved as the project's view.
        bar(activity, R.id.fragment_bottom).getChildAt(2).performClick();
        activity.finish();
        MainActivity again = open(null);
        TextView reopened = (TextView) again.findViewById(R.id.playtime_total);
        runUntil(() -> "00:09".contentEquals(reopened.getText()));
        // alertDialog staying null means no missing-media notice was raised on reopening.
        assertNull(again.alertDialog); // all its media are there
    }

    /** The saved project opened again, once its load is over and a notice alone is up; the notice's text, once OK has closed it. */
    private String noticeOnOpening() throws InterruptedException {
        // Built like open(null), but it does not wait for clip items, because the projects opened
        // here may have no clips at all.
        Bundle bundle = new Bundle();
        bundle.putString(MainActivity.projectPathKey, project);
        bundle.putLong(MainActivity.clipChangeTimeKey, System.nanoTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bundle", bundle);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until alertDialog is set and is the only dialog still showing, so a loading dialog
        // that is still up keeps the wait going.
        runUntil(() -> activity.alertDialog != null && ShadowDialog.getShownDialogs().stream()
            .filter(Dialog::isShowing).collect(Collectors.toList()).equals(Collections.singletonList(activity.alertDialog)));
        Dialog notice = activity.alertDialog;
        // confirm() presses OK on the latest dialog, which the wait above has shown to be the
        // notice.
        confirm();
        assertFalse(notice.isShowing());
        // The text is read after dismissal, from the dialog's own view, which still holds it.
        return ((TextView) notice.findViewById(R.id.dialog_text)).getText().toString();
    }

    /** A project whose Project.xml is gone opens on "The project has no clips", and OK closes it. */
    @Test
    public void aProjectWithoutItsFileSaysItHasNoClipsAndOkClosesThat() throws Exception {
        // Nothing opened the editor in this test, so the fresh project folder holds no saved
        // project.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_show_no_clip), noticeOnOpening());
    }

    /** A project one of whose media files is gone says so once it has loaded, and OK closes that. */
    @Test
    public void aProjectWithAGoneMediaFileSaysSoAndOkClosesThat() throws Exception {
        // The first open saves the three-clip project, and finishing it leaves that save on disk.
        open(clips).finish();
        // Removing sea.mp4 leaves exactly one missing file, which gives the count in the expected
        // text.
        assertTrue(new File(clips.get(2).getPath()).delete());
        assertEquals("1 resources of this project are missing", noticeOnOpening());
    }

    @Test
    public void deletesDuplicatesAndDragsClips() throws Exception {
        final MainActivity activity = open(clips);
        // The second clip, then its delete button and the dialog's OK.
        bar(activity, R.id.fragment_bottom).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete asks for confirmation, so the confirm on the next line is needed before the
        // engine drops the clip.
        tap(activity, R.id.fragment_right, R.string.main_btn_delete);
        confirm();
        runUntil(() -> service.get().getVideoClipCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back leaves the clip's tools, so the bottom bar shows the whole project's clips again.
        back(activity);
        runUntil(() -> clipItems(activity).size() == 2);
        // With sky gone, sea moves up to engine index 1.
        assertEquals(clips.get(2).getPath(), enginePaths().get(1));

        bar(activity, R.id.fragment_bottom).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The copy goes right after the first clip, giving the engine order walk, walk, sea.
        tap(activity, R.id.fragment_right, R.string.main_btn_duplicate);
        runUntil(() -> service.get().getVideoClipCount() == 3);
        back(activity);
        runUntil(() -> clipItems(activity).size() == 3);
        assertEquals(clips.get(0).getPath(), enginePaths().get(1));

        // A long press on the first clip, then a drag past the last one.
        RecyclerView list = bar(activity, R.id.fragment_bottom);
        // The drag starts at the centre of the first clip's view.
        View first = list.getChildAt(0);
        float y = first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, y, 0));
        // Holding still for a second of looper time lets the long press fire before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Moves right in 10 px steps until a quarter of a clip's width past the third child's
        // right edge, so the dragged clip passes the last one.
        for (int x = first.getWidth() / 2; x <= list.getChildAt(2).getRight() + first.getWidth() / 4; x += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One of the two walk clips ends up last, giving walk, sea, walk. The bottom bar must show
        // the same order through each item's thumb path.
        assertEquals(clips.get(0).getPath(), enginePaths().get(2));
        List<TimelineItem> shown = clipItems(activity);
        assertEquals(clips.get(0).getPath(), shown.get(2).getThumbPath());
        assertEquals(clips.get(2).getPath(), shown.get(1).getThumbPath());
    }

    @Test
    public void clipToolsRotateSetVolumesMarkSpeedsAndOpenTrimAndTheAlbum() throws Exception {
        // Adding a music item gives the project a music clip. It is not on track 1, so open()
        // still waits for three clip items.
        MediaData music = new MediaData();
        music.setType("music");
        music.setPath(tmp.newFile("song.mp3").getPath());
        clips.add(music);
        MainActivity activity = open(clips);
        // The first clip's NativeClip is taken once. The later assertions read the same object
        // after each tool has acted on it.
        NativeClip clip = service.get().getVideoClip(0);
        bar(activity, R.id.fragment_bottom).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tap(activity, R.id.fragment_right, R.string.main_btn_rotate);
        // A single rotate tap gives -90 degrees.
        assertEquals(-90f, clip.getRotateAngle(), 0.01f);

        tap(activity, R.id.fragment_right, R.string.main_btn_volume);
        // Called only for its 50 ms idle, so the volume page has laid out its seek bars before
        // they are touched.
        bar(activity, R.id.fragment_bottom);
        touch((SeekBar) activity.findViewById(R.id.clip_volume_seekbar), 0.4f);
        touch((SeekBar) activity.findViewById(R.id.music_volume_seekbar), 0.3f);
        // Touching at 0.4 and 0.3 of the tracks is expected to give rates of 40 and 30, within 1.
        assertEquals(40, NativeInterface.getClipVolumeRate(clip.getAudioClipId()), 1);
        assertEquals(30, NativeInterface.getClipVolumeRate(service.get().getMusicClip().getAudioClipId()), 1);
        back(activity);
        tap(activity, R.id.fragment_right, R.string.main_btn_volume);
        // Reopening the volume page shows the music bar back at 30, so the setting was kept, not
        // just shown.
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.music_volume_seekbar)).getProgress(), 1);
        back(activity);

        tap(activity, R.id.fragment_right, R.string.main_btn_speed);
        tap(activity, R.id.fragment_bottom, "2.0x");
        // The "2.0x" tap on the bottom bar creates the clip's first speed mark at speed 2.0.
        assertEquals(2.0, NativeInterface.getClipSpeedMarks(clip.getVideoClipId()).get(0).getSpeed(), 0.001);
        tap(activity, R.id.fragment_left, R.string.main_btn_back);

        tap(activity, R.id.fragment_right, R.string.main_btn_trim);
        // getNextStartedActivity removes the intent it returns, so each check reads only the
        // intent started by the tap just before it.
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        // The trim screen is told the index of the picked clip, which is 0 here.
        assertEquals(0, trim.getIntExtra("clipIndex", -1));

        back(activity);
        // Back leaves the clip's tools first, because Add is a button on the project-level bottom
        // bar.
        tap(activity, R.id.fragment_bottom, R.string.main_btn_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDeviceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("albumFlag", 0));
        // The album screen gets this project's path, so the clips it adds go into this project.
        assertEquals(project, add.getStringExtra(MainActivity.projectPathKey));
    }

    @Test
    public void theBackKeyOnTheSpeedPageLeavesSpeedMarking() throws Exception {
        MainActivity activity = open(clips);
        SeekBar seek = (SeekBar) activity.findViewById(R.id.workspace_process_seek);
        bar(activity, R.id.fragment_bottom).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, R.id.fragment_right, R.string.main_btn_speed);
        settle();
        // The speed page swaps the seek bar's progress drawable for a SpeedMarkDrawable. Back must
        // leave single-clip mode and swap it back.
        assertTrue(seek.getProgressDrawable() instanceof SpeedMarkDrawable);
        back(activity);
        assertFalse(service.get().isShowOneClipPure());
        assertFalse(seek.getProgressDrawable() instanceof SpeedMarkDrawable);
    }

    @Test
    public void backCancelsToHomeAndTheProjectOpensAgain() throws Exception {
        MainActivity activity = open(clips);
        back(activity);
        // Back on the project-level editor asks first. Confirming goes to StartActivity and
        // empties the engine.
        confirm();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, service.get().getVideoClipCount());
        activity.finish();

        // Expected after reopening: all three picked paths in the order picked.
        List<String> saved = new ArrayList<>();
        for (MediaData data : clips) {
            saved.add(data.getPath());
        }
        // Leaving through back saved the project, so opening it again restores the same three
        // paths.
        open(null);
        assertEquals(saved, enginePaths());
    }

    /** The app's resources, as the start screen unpacks them. */
    private static void unpackResources() throws Exception {
        // The filter and overlay tests need the unpacked resources in the app's files directory,
        // as they are after the start screen.
        FileUtils.unzip(0, RuntimeEnvironment.getApplication().getAssets().open("nleResources.zip"),
            RuntimeEnvironment.getApplication().getFilesDir() + File.separator, null);
    }

    @Test
    public void aFilterGoesOnTheFirstClipThenOnAllAndADownloadedOneIsOffered() throws Exception {
        unpackResources();
        // The store leaves a download as a folder, a record and its list.
        for (String name : new String[]{"warm", "cool"}) { // cool has no download record: a broken download
            new File(MediaPaths.getFilterDir(), name).mkdirs();
            new File(MediaPaths.getFilterDir(), name + "/" + name + ".png").createNewFile();
        }
        // Clearing each singleton's static instance makes getInstance build a new one for this
        // test's application, instead of returning one left over from an earlier test.
        for (Class<?> single : new Class<?>[]{MallDatabase.class, MallRepository.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Only filter 101 (Warm) gets a download record. Cool has a folder but no record.
        MallDatabase.getInstance().addDownloadRecord("101", "filter");
        // The stored store list names both filters. Together with the folders and the single
        // record, only Warm should be offered, as checked further down.
        MallRepository.getInstance().saveDetail(MallRepository.getInstance().buildPackageUrl("filter"),
            "{filterList:[{id:101,version:1,type:1,title_picture:'',detail_picture:'',download_url:'http://store/warm.zip',title:Warm},"
                + "{id:102,version:1,type:1,title_picture:'',detail_picture:'',download_url:'http://store/cool.zip',title:Cool}]}");
        MainActivity activity = open(clips);
        bar(activity, R.id.fragment_bottom).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first Filters tap opens the list of groups. The second picks the app's own group,
        // whose button has the same label.
        tap(activity, R.id.fragment_bottom, R.string.main_btn_filters);
        tap(activity, R.id.fragment_bottom, R.string.main_btn_filters); // the app's own group
        tap(activity, R.id.fragment_bottom, "f3");
        List<NativeClip> all = new ArrayList<>(service.get().getVideoClips());
        // Picking a filter puts it on the selected first clip only, and the second clip's effect
        // stays empty.
        assertEquals("f3.png.fog", ShadowNativeInterface.effectOf(all.get(0).getVideoClipId()));
        assertEquals("", ShadowNativeInterface.effectOf(all.get(1).getVideoClipId()));
        View left = activity.getFragmentManager().findFragmentById(R.id.fragment_left).getView();
        ((VerticalSeekBar) left.findViewById(R.id.intensity_seekbar)).setProgress(50);
        // Apply all copies both the filter and its intensity to every clip, as the loop below
        // checks.
        tap(activity, R.id.fragment_right, R.string.main_btn_apply_all);
        tap(activity, R.id.fragment_left, R.string.main_btn_back);
        for (NativeClip clip : all) {
            assertEquals("f3.png.fog", ShadowNativeInterface.effectOf(clip.getVideoClipId()));
            assertEquals(0.5f, NativeInterface.getClipLookupTableIntensity(clip), 0.01f);
        }

        tap(activity, R.id.fragment_bottom, R.string.main_btn_filters); // reopens on the group last used
        back(activity);
        tap(activity, R.id.fragment_bottom, R.string.main_btn_filters);
        // The groups are the app's own and Warm. Cool is missing because it has no download
        // record.
        assertEquals(2, bar(activity, R.id.fragment_bottom).getAdapter().getItemCount()); // the app's own and Warm
        // Tapped twice, as with the app's own group: once to open Warm's group and once to pick
        // the filter shown in it.
        tap(activity, R.id.fragment_bottom, "Warm");
        tap(activity, R.id.fragment_bottom, "Warm");
        assertEquals("warm", ShadowNativeInterface.effectOf(all.get(0).getVideoClipId()));
    }

    @Test
    public void noOverlayAppliedToAllTakesTheOthersOff() throws Exception {
        unpackResources();
        MainActivity activity = open(clips);
        bar(activity, R.id.fragment_bottom).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, R.id.fragment_bottom, R.string.main_btn_overlays);
        tap(activity, R.id.fragment_bottom, R.string.main_btn_overlays);
        // The overlay goes on the second clip, which was selected before the Overlays page opened.
        tap(activity, R.id.fragment_bottom, "snow1");
        tap(activity, R.id.fragment_left, R.string.main_btn_back);
        assertEquals("snow1.flv", service.get().getVideoClip(1).getAttachOverlayClip().getEffectId());

        back(activity);
        bar(activity, R.id.fragment_bottom).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, R.id.fragment_bottom, R.string.main_btn_overlays);
        // The first clip has no overlay, so applying that to all removes snow1 from the second
        // clip as well.
        tap(activity, R.id.fragment_right, R.string.main_btn_apply_all);
        tap(activity, R.id.fragment_left, R.string.main_btn_back);
        for (NativeClip clip : service.get().getVideoClips()) {
            assertNull(clip.getAttachOverlayClip());
        }
    }

    @Test
    public void aTransitionPickedBetweenTheFirstTwoClipsIsTheEnginesAndShows() throws Exception {
        MainActivity activity = open(clips);
        // Nothing is selected on the bottom bar here, so Themes opens on the project level.
        tap(activity, R.id.fragment_right, R.string.main_btn_themes);
        // The clips with a transition button before each one after the first.
        View between = bar(activity, R.id.fragment_bottom).findViewHolderForAdapterPosition(1).itemView;
        between.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, R.id.fragment_left, "Dissolve");
        NativeClip second = service.get().getVideoClip(1);
        // Dissolve appears in the engine as main transition type 2 on the second clip's attached
        // transition.
        assertEquals(2, NativeInterface.getClipTransitionTypeMain(second.getAttachTransClip().getVideoClipId()));
        ImageView icon = (ImageView) bar(activity, R.id.fragment_bottom).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_clip_img);
        // The joint's button changes its icon to main_tran_add_click once a transition is set.
        assertEquals(R.mipmap.main_tran_add_click, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Only the joint that was picked gets a transition, so the third clip still has none.
        assertEquals(null, service.get().getVideoClip(2).getAttachTransClip());

        // With the page's apply-to-all check ticked, the transition picked goes on every joint.
        tap(activity, R.id.fragment_right, R.string.main_btn_apply_all);
        tap(activity, R.id.fragment_left, "Wipe");
        for (int i = 1; i < 3; i++) {
            // After apply all, Wipe sits on both joints, before clips 1 and 2, with main type 0.
            assertEquals(0, NativeInterface.getClipTransitionTypeMain(service.get().getVideoClip(i).getAttachTransClip().getVideoClipId()));
        }
    }

    @Test
    public void aThemeAppliesAndPickedAgainTakesItsNextVariant() throws Exception {
        MainActivity activity = open(clips);
        tap(activity, R.id.fragment_right, R.string.main_btn_themes);
        tap(activity, R.id.fragment_left, R.string.chaplin_theme);
        NativeClip first = service.get().getVideoClip(0);
        // A theme applies in the background, so the wait checks both the first clip's filter and
        // that the service is no longer busy.
        runUntil(() -> "f6.png.fog".equals(ShadowNativeInterface.effectOf(first.getVideoClipId())) && !service.get().isBusy());
        assertEquals("OldMovie.flv", first.getAttachOverlayClip().getEffectId());
        // The theme also adds an overlay, a caption with the theme's name, its music and a type-2
        // transition at the first joint.
        assertEquals(activity.getString(R.string.chaplin_theme), NativeInterface.getCaptionText(first.getAttachCaptionClip().getVideoClipId(), 0));
        assertTrue(service.get().getMusicClip().getMediaPath().endsWith("Chaplin.mp3"));
        assertEquals(2, NativeInterface.getClipTransitionTypeMain(service.get().getVideoClip(1).getAttachTransClip().getVideoClipId()));

        // Picking the same theme again switches to its next variant: filter f7 in place of f6 and
        // theme type 1.
        tap(activity, R.id.fragment_left, R.string.chaplin_theme);
        runUntil(() -> "f7.png.fog".equals(ShadowNativeInterface.effectOf(first.getVideoClipId())) && !service.get().isBusy());
        assertEquals(1, NativeInterface.getChamplinTypeForTheme());
    }

    @Test
    public void squareRatioIsWrittenAndShownThenFillAndBlur() throws Exception {
        MainActivity activity = open(clips);
        tap(activity, R.id.fragment_right, R.string.main_btn_ratio);
        tap(activity, R.id.fragment_left, R.string.main_btn_ratio_square);
        // The square ratio is written to the project's database entry as 720 by 720.
        Dimension size = DatabaseManager.getInstance().getProjectProperty(project);
        assertEquals(720, size.getWidth());
        assertEquals(720, size.getHeight());
        // The engine's render size changes later than the database entry, so this waits until
        // width equals height.
        runUntil(() -> NativeInterface.getRenderWidth() == NativeInterface.getRenderHeight());
        tap(activity, R.id.fragment_left, R.string.main_btn_render_fill);
        // Fill is expected as render mode 1, and a blurred background as background type 1.
        assertEquals(1, NativeInterface.getRenderMode());
        tap(activity, R.id.fragment_left, R.string.main_btn_background_blur);
        assertEquals(1, NativeInterface.getRenderBackgoundType());
    }
}
