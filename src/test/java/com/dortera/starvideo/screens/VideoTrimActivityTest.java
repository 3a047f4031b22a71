/*
 * Opens the trim screen the way the editor's trim tool does, drives it by dragging its trim bar
 * and pressing its buttons, and checks both the labels it shows and the clip times the bound
 * render service holds afterwards. Setup registers a 10 s and a 2 s video and an 8 by 8 PNG,
 * frames for the thumbnail strip, and a descriptor-to-path mapping so media opened by descriptor
 * finds that metadata. openTrimOn builds the editor and returns the intent its trim tool starts,
 * and trimScreen builds the screen from it; the result reaches the editor only where a test passes
 * it on. Trimming and cancelling are read back through NativeInterface, including the track
 * positions of clips and titles after the trimmed clip.
 */
package com.dortera.starvideo.screens;

import static com.dortera.starvideo.screens.StartActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.image.BitmapUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The trim screen as the editor's trim tool opens it, over the engine stand-in. The screen is 532
 * px wide, so the trim bar's track (the width less two 16 px handles) is 500 px: 20 ms a pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w532dp")
public class VideoTrimActivityTest {
    /**
     * Holds the three media files and the project folder for the current test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ServiceController<RenderService> service;
    /**
     * Kept so a test can pause, stop, restart and resume the editor around the trim screen.
     */
    private ActivityController<MainActivity> editor;
    /**
     * The project folder; the reverse test puts the reversed copy here for the screen to find.
     */
    private String project;
    /**
     * Filled in setup with walk.mp4 (video), sky.jpg (image) and sea.mp4 (video), in track order.
     */
    private final ArrayList<MediaData> clips = new ArrayList<>();

    @Before
    public void clipsAndTheService() throws Exception {
        project = tmp.newFolder("project1").getPath();
        for (String name : new String[]{"walk.mp4", "sky.jpg", "sea.mp4"}) {
            MediaData data = new MediaData();
            data.setType(name.endsWith(".jpg") ? "image" : "video");
            data.setPath(tmp.newFile(name).getPath());
            clips.add(data);
        }
        // The image file gets real PNG content so it can be decoded as a photo.
        BitmapUtils.saveAsPng(clips.get(1).getPath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(clips.get(0).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(clips.get(2).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frames the screen asks for, each a width of its own: each tenth of the 10 s, the last 10 us inside the end.
        for (int j = 0; j < 10; j++) {
            // Frame j is 10 + j px wide and registered at (j + 1) s, the tenth clamped to
            // 9,999,990 us; j = 9 gives a 19 px frame at 9.99999 s. The strip's asserts tell the
            // thumbnails apart by these widths.
            Bitmap frame = Bitmap.createBitmap(10 + j, 9, Bitmap.Config.ARGB_8888);
            ShadowMediaMetadataRetriever.addFrame(clips.get(0).getPath(), Math.min((j + 1) * 1000000L, 9999990L), frame);
        }
        // The screen opens media by file descriptor; the retriever's stand-in finds them by path.
        final Field fd = FileDescriptor.class.getDeclaredField("fd");
        fd.setAccessible(true);
        DataSource.setFileDescriptorTransform((descriptor, offset) -> {
            try {
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd.getInt(descriptor))).toString();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The binder is registered for RenderService's component, so the editor binds to this very
        // instance.
        service = Robolectric.buildService(RenderService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(RuntimeEnvironment.getApplication(), RenderService.class), service.get().onBind(null));
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** The editor on the three clips, its trim tool tapped on one: the intent it starts. */
    private Intent openTrimOn(int clip) throws InterruptedException {
        // The same bundle the title tests use: the three clips and this project folder.
        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.projectTypeKey, true);
        bundle.putString(MainActivity.projectPathKey, project);
        bundle.putParcelableArrayList(MainActivity.clipInitKey, clips);
        bundle.putInt(MainActivity.clipAddKey, 1);
        bundle.putLong(MainActivity.clipChangeTimeKey, System.nanoTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bundle", bundle);
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Waits for all three clips in the service and no dialog showing before a clip is
        // selected.
        runUntil(() -> service.get().getVideoClipCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        MainActivityTest.settle();
        // Selects the clip by its bottom-bar position, then taps Trim in the right bar; the next
        // started intent is what the tool sends.
        MainActivityTest.bar(editor.get(), R.id.fragment_bottom).getChildAt(clip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivityTest.tap(editor.get(), R.id.fragment_right, R.string.main_btn_trim);
        return shadowOf(editor.get()).getNextStartedActivity();
    }

    /**
     * Builds, starts and resumes the screen, then settles so thumbnails and media have loaded
     * before the asserts.
     */
    private static VideoTrimActivity trimScreen(Intent intent) throws InterruptedException {
        VideoTrimActivity activity = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
        MainActivityTest.settle();
        return activity;
    }

    /** A finger put down on the trim bar at one x, moved in steps to another and lifted. */
    private static void drag(VideoTrimActivity activity, float from, float to) {
        // Every event is at y 40; event times step 20 ms per move and the release comes 300 ms
        // after the press. On the 500 px track each pixel moved is 20 ms of the 10 s clip.
        View bar = activity.findViewById(R.id.timeline_bar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 40, 0));
        for (int i = 1; i <= 10; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, 40, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, to, 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The start and end labels joined by a hyphen, as in "00:02.0-00:06.0".
     */
    private static String times(Activity activity) {
        return ((TextView) activity.findViewById(R.id.left_text)).getText() + "-" + ((TextView) activity.findViewById(R.id.right_text)).getText();
    }

    /**
     * With false, the clip's in and out points in seconds; the tests pass true where they want a
     * position on the track.
     */
    private static double[] inOut(InterfaceClip clip) {
        return new double[]{NativeInterface.getClipStartTime(clip.getVideoClipId(), false), NativeInterface.getClipEndTime(clip.getVideoClipId(), false)};
    }

    /**
     * Takes the last view added to the window manager as the toast, so nothing else may be added
     * after it.
     */
    private static String toast(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        return ((TextView) views.get(views.size() - 1)).getText().toString();
    }

    @Test
    public void trimsAVideoToTwoToSixSecondsMovingWhatHangsOnItAndTheEditorFollows() throws Exception {
        Intent intent = openTrimOn(0);
        // Titles on the first two clips, as the titles tool lays them.
        List<InterfaceClip> titles = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            NativeClip clip = service.get().getVideoClip(i);
            InterfaceClip title = NativeInterface.addClip(NativeClip.CLIP_TYPE_CAPTION, "Title");
            clip.addDecoratorClip(title);
            NativeInterface.setClipTrackPosition(title.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
            titles.add(title);
        }
        // The editor is paused and stopped as it would be beneath the trim screen, so it can be
        // restarted later.
        editor.pause().stop();
        VideoTrimActivity activity = trimScreen(intent);
        ViewGroup strip = activity.findViewById(R.id.preview_images);
        // Ten thumbnails whose widths run from 10 to 19, the registered frames in order.
        assertEquals(10, strip.getChildCount());
        for (int j = 0; j < 10; j++) {
            assertEquals(10 + j, ((BitmapDrawable) ((ImageView) strip.getChildAt(j)).getDrawable()).getBitmap().getWidth());
        }
        assertEquals("00:00.0-00:10.0", times(activity));

        // The left handle, centred at 8 px, moves 100 px: 100 × 20 ms = 2 s. The right handle,
        // centred at 524 px, moves 200 px back: 10 s − 4 s = 6 s.
        drag(activity, 8, 108);
        drag(activity, 524, 324);
        assertEquals("00:02.0-00:06.0", times(activity));

        // Play runs the range: from its start (the player's seek done), until the player reaches its end.
        activity.findViewById(R.id.play_status).performClick();
        // Play seeks the video to the range start, 2000 ms, and hides the play button.
        assertEquals(ShadowVideoView.START, shadowOf(activity.videoView).getCurrentVideoState());
        assertEquals(2000, activity.videoView.getCurrentPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.play_status).getVisibility());
        // The video view never reports a finished seek itself, so onSeekComplete is called
        // directly; the seek to 6000 ms then puts the player at the range end, after which the
        // screen returns it to 2000 ms and shows the play button again.
        activity.onSeekComplete(null);
        MainActivityTest.settle();
        activity.videoView.seekTo(6000);
        MainActivityTest.settle();
        assertEquals(2000, activity.videoView.getCurrentPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_status).getVisibility());

        activity.findViewById(R.id.tap_button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        NativeClip clip = service.get().getVideoClip(0);
        // OK sets in 2.0 and out 6.0, so the clip lasts 4 s: the second clip now starts at 4.0 on
        // the track, the first title is cut to 4000 ms and the second title moves with its clip to
        // 4.0.
        assertEquals(2.0, inOut(clip)[0], 1e-9);
        assertEquals(6.0, inOut(clip)[1], 1e-9);
        assertEquals(4.0, NativeInterface.getClipStartTime(service.get().getVideoClip(1).getVideoClipId(), true), 1e-9);
        assertEquals(4000, NativeInterface.getClipDuration(titles.get(0).getVideoClipId()));
        assertEquals(4.0, NativeInterface.getClipStartTime(titles.get(1).getVideoClipId(), true), 1e-9);

        // Back in the editor, whose surface comes again: the clip plays at its new length.
        MainActivity main = editor.restart().get();
        shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        editor.resume();
        SurfaceView surface = main.findViewById(R.id.workspace_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Waits until the total play-time label reads the trimmed 4 s.
        runUntil(() -> "00:04".contentEquals(((TextView) main.findViewById(R.id.playtime_total)).getText()));
    }

    @Test
    public void anImageGetsTenSecondsToChooseFromCancelKeepsItsRangeAndOkSetsIt() throws Exception {
        Intent intent = openTrimOn(1);
        NativeClip clip = service.get().getVideoClip(1);
        VideoTrimActivity activity = trimScreen(intent);
        // An image starts at its 3 s, though its range can run to 10 s on the same 500 px track.
        assertEquals("00:00.0-00:03.0", times(activity));
        // The right handle moves 150 px right: 150 × 20 ms = 3 s more, to 6 s.
        drag(activity, 170, 320);
        // Back cancels: the result is RESULT_CANCELED and the clip's out point stays at 3.0.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(3.0, inOut(clip)[1], 1e-9);

        // Opened again, the photo comes from the image cache.
        activity = trimScreen(intent);
        assertNotNull(((ImageView) activity.findViewById(R.id.photo_view)).getDrawable());
        // The reopened screen again offers ten thumbnails, and the cancelled drag was not kept:
        // the same drag again yields 6 s, not 9 s.
        assertEquals(10, ((ViewGroup) activity.findViewById(R.id.preview_images)).getChildCount());
        drag(activity, 170, 320);
        assertEquals("00:00.0-00:06.0", times(activity));
        activity.findViewById(R.id.tap_button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0.0, inOut(clip)[0], 1e-9);
        assertEquals(6.0, inOut(clip)[1], 1e-9);
        // The third clip now follows at 10 s, the first clip's length, plus 6 s.
        assertEquals(16.0, NativeInterface.getClipStartTime(service.get().getVideoClip(2).getVideoClipId(), true), 1e-9);
    }

    /** Robolectric's extractor finds no track in the file, so the reversing fails as an undecodable clip does. */
    @Test
    public void reverseThatCannotDecodeSaysSoAndUnticks() throws Exception {
        // The reverse box is ticked; after the failed reversal the last window view holds the
        // failure text, the box is unticked, and OK leaves the clip on its original file.
        VideoTrimActivity activity = trimScreen(openTrimOn(0));
        CompoundButton reverse = activity.findViewById(R.id.video_use_reverse_btn);
        reverse.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.video_reverse_fail), toast(activity));
        assertFalse(reverse.isChecked());
        activity.findViewById(R.id.tap_button_ok).performClick();
        assertEquals(clips.get(0).getPath(), service.get().getVideoClip(0).getMediaPath());
    }

    @Test
    public void reverseUsesTheReversedCopyInTheProjectAndOkPointsTheClipAtIt() throws Exception {
        Intent intent = openTrimOn(0);
        // The copy's name is reverse_ plus the MD5 of the source path plus .mp4 in the project
        // folder; the asserts show the screen finds and uses the copy at that name.
        File reversed = new File(project, "reverse_" + ShareUtils.getMd5(clips.get(0).getPath()) + ".mp4");
        assertTrue(reversed.createNewFile());
        VideoTrimActivity activity = trimScreen(intent);
        activity.findViewById(R.id.video_use_reverse_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ticking reverse switches the video view to the copy.
        assertEquals(reversed.getPath(), shadowOf(activity.videoView).getVideoURIString());
        activity.findViewById(R.id.tap_button_ok).performClick();
        NativeClip clip = service.get().getVideoClip(0);
        assertEquals(reversed.getPath(), clip.getMediaPath());
        // After OK the clip plays the copy, and its info slots 0 and 1 hold the copy's and the
        // original's paths.
        assertEquals(reversed.getPath(), NativeInterface.getClipInfo(clip.getVideoClipId(), 0));
        assertEquals(clips.get(0).getPath(), NativeInterface.getClipInfo(clip.getVideoClipId(), 1));
    }
}
