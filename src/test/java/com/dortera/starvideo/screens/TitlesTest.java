/*
 * Robolectric tests that drive MainActivity's editor on two empty video files and one image, bound
 * to a RenderService built in-process, and read back through NativeInterface which captions and
 * subtitles the engine holds. The setup hands the service's binder to bindService, so the activity
 * and the test talk to one service instance; the `service` and `activity` fields are set there and
 * used by every helper. A test first selects a clip in the bottom bar, then opens a page and taps
 * its buttons through `tap`. Text is entered by running the InputTitleProActivity the editor
 * launched and passing its result back with `edit`.
 */
package com.dortera.starvideo.screens;

import static com.dortera.starvideo.screens.StartActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.filmorago.media.player.CaptionEffect;
import com.cydalin.filmorago.view.RangeSeekBar;
import com.cydalin.filmorago.view.adapter.ButtonAdapter;
import com.cydalin.filmorago.view.coverflow.FancyCoverFlow;
import com.cydalin.jni.CaptionClip;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.filmorago.share.MediaData;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Titles and subtitles in the editor over the engine stand-in, on three picked clips. */
@RunWith(RobolectricTestRunner.class)
public class TitlesTest {
    /**
     * JUnit deletes these files after each test; their paths are the keys the metadata shadow
     * looks up, so they are created before any metadata is added.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created in setup and destroyed after each test; the activity and the assertions reach the
     * same RenderService through it.
     */
    private ServiceController<RenderService> service;
    private MainActivity activity;

    /** The platform's geocoder, which finds this city wherever it is asked. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Ignores the coordinates and `max` and always returns one Address, so the project
         * directory becomes the city name.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Lisbon");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void openTheEditorOnThreeClips() throws Exception {
        // Without this grant the editor cannot read the simulated location that the first title
        // test depends on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // simulateLocation in the title test uses NETWORK_PROVIDER, so that provider has to be
        // enabled here.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
            .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ArrayList<MediaData> clips = new ArrayList<>();
        for (String name : new String[] {"walk.mp4", "sky.jpg", "sea.mp4"}) {
            MediaData data = new MediaData();
            // Any name ending in ".jpg" becomes an image clip and every other name a video clip;
            // here that gives video, image, video.
            data.setType(name.endsWith(".jpg") ? "image" : "video");
            data.setPath(tmp.newFile(name).getPath());
            clips.add(data);
        }
        // The files are empty, so the duration comes only from these entries: the first clip
        // reports 4000 ms and the third 2000 ms. The image gets no entry.
        ShadowMediaMetadataRetriever.addMetadata(clips.get(0).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(clips.get(2).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        service = Robolectric.buildService(RenderService.class).create();
        // bindService for this component then returns the service's own binder, so no real service
        // start happens.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(RuntimeEnvironment.getApplication(), RenderService.class), service.get().onBind(null));
        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.projectTypeKey, true);
        bundle.putString(MainActivity.projectPathKey, tmp.newFolder("project1").getPath());
        bundle.putParcelableArrayList(MainActivity.clipInitKey, clips);
        bundle.putInt(MainActivity.clipAddKey, 1);
        bundle.putLong(MainActivity.clipChangeTimeKey, System.nanoTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bundle", bundle);
        // setup() takes the activity through create, start, resume and visible, which starts the
        // bind and the clip load.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until the service holds all three clips and the most recent dialog is closed. That
        // assumes a dialog was shown while loading, since getLatestDialog is dereferenced
        // directly.
        runUntil(() -> service.get().getVideoClipCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        settle();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * Each of the ten rounds sleeps 50 ms of real time, so other threads can finish and post back,
     * then runs 100 ms of main-looper time. In total that is 0.5 s real and 1 s virtual.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private RecyclerView bar(int id) {
        // Idles first so fragment transactions and adapter updates from an earlier click have
        // landed before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // `id` is the fragment's container; every bar keeps its buttons in a RecyclerView with id
        // `recyclerview`.
        return (RecyclerView) activity.getFragmentManager().findFragmentById(id).getView().findViewById(R.id.recyclerview);
    }

    /** Taps the button of a bar whose text is that string, scrolling the bar to it. */
    private void tap(int barId, String text) throws InterruptedException {
        RecyclerView list = bar(barId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling binds the holder at position i; without it
            // findViewHolderForAdapterPosition returns null for rows off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View button = list.findViewHolderForAdapterPosition(i).itemView;
            TextView label = (TextView) button.findViewById(R.id.txt);
            // The label must match exactly, and the first match wins, so two buttons with the same
            // text can't be told apart.
            if (text.equals(label.getText().toString())) {
                button.performClick();
                settle();
                return;
            }
        }
        // Reached only when no position in the adapter has that label.
        throw new AssertionError("no button " + text);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the view's own pixels. Down time and event time are both now, and
        // meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the range bar's handles from its ends to a quarter and three quarters of its track. */
    private void timeToTheMiddleHalf() {
        RangeSeekBar<?> range = (RangeSeekBar<?>) activity.findViewById(R.id.range_seekbar);
        // Ten density-independent pixels are taken as the handle's inset at each end, and the
        // track is what lies between them. For example, with a width of 500 px at density 1, r =
        // 10 and track = 480.
        float r = 10 * range.getResources().getDisplayMetrics().density;
        float track = range.getWidth() - 2 * r;
        // Continuing that example, the left handle moves from 10 to 130 and the right one from 490
        // to 370. On a 4 s clip that marks 1000 to 3000 ms, which the range assertions check.
        drag(range, r, range.getHeight() / 2f, r + track / 4, range.getHeight() / 2f);
        drag(range, r + track, range.getHeight() / 2f, r + track * 3 / 4, range.getHeight() / 2f);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten equal steps: step i sits i/10 of the way, so step 5 is the midpoint. The last move
        // lands on the target before the up event.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // Runs posted work so the view's reaction to the gesture is applied before the caller
        // reads the engine.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the left bar's marked button: null for Back, "none" when none is marked. */
    private String markedStyle() {
        ButtonAdapter buttons = (ButtonAdapter) bar(R.id.fragment_left).getAdapter();
        for (int i = 0; i < buttons.getItemCount(); i++) {
            if (buttons.getItem(i).isSelected()) {
                // Returns the item's source path, not its visible label; callers compare it with
                // strings such as "3".
                return buttons.getItem(i).getSourcePath();
            }
        }
        return "none";
    }

    private InterfaceClip subtitles() {
        // Becomes null once the first clip's last subtitle is deleted or its subtitle clip is
        // dropped.
        return service.get().getVideoClip(0).getAttachSubTitleClip();
    }

    /** Runs the title screen that the editor started, lets it do its part, and hands its result back. */
    private void edit(String text, InputTitleHand hand) throws InterruptedException {
        edit(text, R.id.button_ok, hand);
    }

    private void edit(String text, int button, InputTitleHand hand) throws InterruptedException {
        // Pops the launch intent, so each edit consumes one started activity; the editor must have
        // started the title screen just before.
        Intent started = shadowOf(activity).getNextStartedActivity();
        InputTitleProActivity input = Robolectric.buildActivity(InputTitleProActivity.class, started).setup().get();
        if (hand != null) {
            // The hand runs before the text is set, so its font, alignment or colour choices and
            // any check of the prefilled text come first.
            hand.use(input);
        }
        input.editText.setText(text);
        input.findViewById(button).performClick();
        // Delivers the screen's result code and intent to MainActivity as its activity result, as
        // the platform would on finish.
        shadowOf(activity).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        settle();
    }

    /**
     * Lets a test work the title screen before its text is typed. It may throw
     * InterruptedException so a lambda can settle or idle.
     */
    interface InputTitleHand {
        void use(InputTitleProActivity input) throws InterruptedException;
    }

    /**
     * The geocoder shadow makes every location resolve to Lisbon, so the city written into the
     * title is predictable.
     */
    @Test
    @Config(shadows = CityGeocoder.class)
    public void aTitleGetsTheCityDateOrYearAndItsText() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(38.7);
        here.setLongitude(-9.1);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The project directory takes the geocoded city name, which shows the location was read
        // before any title is added.
        runUntil(() -> "Lisbon".equals(MainActivity.getProjectDir()));
        // Selects the first clip; the titles button acts on the selected clip.
        bar(R.id.fragment_bottom).getChildAt(0).performClick();
        settle();
        tap(R.id.fragment_bottom, activity.getString(R.string.main_btn_titiles));
        tap(R.id.fragment_bottom, "Hand_sketch_title");
        // After this tap, the template button at adapter position 8 is the marked one.
        assertTrue(((ButtonAdapter) bar(R.id.fragment_bottom).getAdapter()).getItem(8).isSelected());
        InterfaceClip title = service.get().getVideoClip(0).getAttachCaptionClip();
        // Caption index 1 of this template holds the city.
        assertEquals("Lisbon", NativeInterface.getCaptionText(title.getVideoClipId(), 1));

        // The box over the title opens the title screen; OK writes the text.
        View box = activity.findViewById(R.id.virtual_box);
        // Regions are fractions of the preview, so they are scaled by the box's pixel size;
        // tapping the centre opens the title screen.
        RectF region = NativeInterface.getCaptionTextRegion(title.getVideoClipId(), 0);
        touch(box, MotionEvent.ACTION_DOWN, region.centerX() * box.getWidth(), region.centerY() * box.getHeight());
        touch(box, MotionEvent.ACTION_UP, region.centerX() * box.getWidth(), region.centerY() * box.getHeight());
        edit("Hello", null);
        // The typed text goes into caption index 0 of the template.
        assertEquals("Hello", NativeInterface.getCaptionText(title.getVideoClipId(), 0));

        tap(R.id.fragment_bottom, "Love_arrow_end_credit");
        title = service.get().getVideoClip(0).getAttachCaptionClip();
        // The new template takes over the text typed for the old one at index 0.
        assertEquals("Hello", NativeInterface.getCaptionText(title.getVideoClipId(), 0));
        // This template's index 1 gets today's date as year-month-day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), NativeInterface.getCaptionText(title.getVideoClipId(), 1));
        tap(R.id.fragment_bottom, "newyear");
        title = service.get().getVideoClip(0).getAttachCaptionClip();
        String year = new SimpleDateFormat("yyyy").format(new Date());
        // This template's index 2 gets the last two digits of the four-digit year.
        assertEquals(year.substring(2), NativeInterface.getCaptionText(title.getVideoClipId(), 2));
    }

    /** The first clip's subtitles page, where Add puts a subtitle at the play position; its key. */
    private int addSubtitle() throws InterruptedException {
        // Selects the first clip before opening the subtitles page, so the new subtitle belongs to
        // clip 0.
        bar(R.id.fragment_bottom).getChildAt(0).performClick();
        settle();
        tap(R.id.fragment_bottom, activity.getString(R.string.main_btn_titiles2));
        tap(R.id.fragment_right, activity.getString(R.string.main_btn_add));
        // The key, not the position, is what later engine calls use to name this subtitle.
        return NativeInterface.getKeyOfCaptionPosition(subtitles().getVideoClipId(), 0);
    }

    private TextView subtitleButton() {
        // The bottom bar lists the selected clip's subtitles; the first item is the one added
        // first.
        return (TextView) bar(R.id.fragment_bottom).getChildAt(0).findViewById(R.id.txt);
    }

    @Test
    public void aSubtitleTakesTextFontColourAlignmentAndShapedArabic() throws Exception {
        int key = addSubtitle();
        assertEquals(1, bar(R.id.fragment_bottom).getAdapter().getItemCount());
        // A new subtitle has no text yet, so its button shows the tap-to-add prompt.
        assertEquals(activity.getString(R.string.tap_to_add_title), subtitleButton().getText().toString());

        // The selected subtitle opens the title screen: text, the third font, red, right alignment.
        subtitleButton().performClick();
        edit("Hello", input -> {
            // Opens the font panel; the grid is then idled so its holders exist before position 2
            // is clicked.
            input.findViewById(R.id.font).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) input.findViewById(R.id.font_grid)).findViewHolderForAdapterPosition(2).itemView.performClick();
            GridView align = (GridView) input.findViewById(R.id.align_grid);
            // Grid position 2 is right alignment, checked through getCaptionAlignment below.
            align.performItemClick(align.getChildAt(2), 2, 2);
            input.findViewById(R.id.color).performClick();
            ((FancyCoverFlow) input.findViewById(R.id.color_list)).setSelection(7);
            // Colour-list selection 7 comes out as opaque red, 0xFFFF0000, in the engine.
            shadowOf(Looper.getMainLooper()).idle();
        });
        int id = subtitles().getVideoClipId();
        assertEquals("Hello", NativeInterface.getCaptionText(id, key));
        // The third font item maps to this font path in the engine.
        assertEquals("Resources/Captions/Fonts/ALTGOT2N.TTF", NativeInterface.getCaptionFontName(id, key));
        assertEquals(0xFFFF0000, NativeInterface.getCaptionColor(id, key));
        assertEquals(CaptionClip.E_TEXT_ALIGN_RIGHT, NativeInterface.getCaptionAlignment(id, key));
        assertEquals("Hello", subtitleButton().getText().toString());

        // Opened again, the screen shows what was typed; Cancel keeps it, and an Arabic word
        // reaches the engine shaped.
        subtitleButton().performClick();
        // Cancel returns no change, so the caption keeps "Hello" although "Bye" was typed.
        edit("Bye", R.id.button_cancel, null);
        assertEquals("Hello", NativeInterface.getCaptionText(id, key));
        subtitleButton().performClick();
        // The hand checks the screen opens prefilled with the current text. The engine then
        // receives the shaped form of the typed word, which has fewer chars than the four typed.
        edit("\u0633\u0644\u0627\u0645", input -> assertEquals("Hello", input.editText.getText().toString()));
        assertEquals("\uFEE1\uFEFC\uFEB3", NativeInterface.getCaptionText(id, key));
    }

    private static void deleteSelected(View box, int id, int key) throws InterruptedException {
        // The region's top-left corner, scaled to box pixels, is where a tap deletes the selected
        // subtitle.
        RectF region = NativeInterface.getCaptionTextRegion(id, key);
        touch(box, MotionEvent.ACTION_DOWN, region.left * box.getWidth(), region.top * box.getHeight());
        touch(box, MotionEvent.ACTION_UP, region.left * box.getWidth(), region.top * box.getHeight());
        // Settles so the deletion reaches the engine and the bottom bar before the caller asserts.
        settle();
    }

    @Test
    public void aSubtitleIsResizedMovedTimedStyledAndDeletedOnThePreview() throws Exception {
        int key = addSubtitle();
        int id = subtitles().getVideoClipId();
        View box = activity.findViewById(R.id.virtual_box);
        // Engine regions are fractions of these sizes, so pixel offsets turn into fractions by
        // dividing by w or h.
        float w = box.getWidth();
        float h = box.getHeight();
        RectF before = NativeInterface.getCaptionTextRegion(id, key);
        // Dragging the bottom-right corner by 30 px resizes the subtitle.
        drag(box, before.right * w, before.bottom * h, before.right * w + 30, before.bottom * h + 30);
        RectF resized = NativeInterface.getCaptionTextRegion(id, key);
        assertEquals(before.left, resized.left, 0.002f);
        assertEquals(before.top, resized.top, 0.002f);
        // The resize keeps the top-left corner, within 0.002, and the aspect ratio, within 0.1.
        assertEquals(before.width() / before.height(), resized.width() / resized.height(), 0.1f);
        // Dragging from the centre by a tenth of the width and height moves the subtitle instead
        // of resizing it.
        drag(box, resized.centerX() * w, resized.centerY() * h, resized.centerX() * w - w / 10, resized.centerY() * h - h / 10);
        RectF moved = NativeInterface.getCaptionTextRegion(id, key);
        // Both edges shift by 0.1 of the preview, up and to the left.
        assertEquals(resized.left - 0.1f, moved.left, 0.01f);
        assertEquals(resized.bottom - 0.1f, moved.bottom, 0.01f);

        // The range bar under the preview sets the subtitle's start and length in the 4 s clip.
        timeToTheMiddleHalf();
        // A quarter of 4000 ms gives a start of 1000 ms, and the middle half is 2000 ms long; the
        // tolerances allow for pixel rounding.
        assertEquals(1000, NativeInterface.getCaptionStartTime(id, key), 30);
        assertEquals(2000, NativeInterface.getCaptionEndTime(id, key) - NativeInterface.getCaptionStartTime(id, key), 60);

        // The left bar's style buttons: the one tapped is marked. The sixth steps through its four
        // styles, the seventh through two. Once a style's range has played, the preview shows the
        // plain text again; the subtitle keeps its style.
        tap(R.id.fragment_left, "3");
        // Button "3" gives style 12. The button numbers and style values differ, so both are
        // asserted.
        assertEquals(12, subtitles().getCaptionStyle(key));
        assertEquals("3", markedStyle());
        // Each style tap plays the subtitle's range, so the next tap waits until playback stops.
        runUntil(() -> !service.get().isPlaybackActive());
        tap(R.id.fragment_left, "6");
        tap(R.id.fragment_left, "6");
        // A second tap on "6" moves on within that button's styles, and here ends at style 6.
        assertEquals(6, subtitles().getCaptionStyle(key));
        assertEquals("6", markedStyle());
        runUntil(() -> !service.get().isPlaybackActive());
        tap(R.id.fragment_left, "7");
        assertEquals(17, subtitles().getCaptionStyle(key));
        // Each style plays the subtitle's range, which stops at its end and goes back to its start.
        runUntil(() -> !service.get().isPlaybackActive());
        // The range started at 1.0 s, and playback returns there when it ends.
        assertEquals(1.0, service.get().getCurrentTrackTime(), 0.1);
        tap(R.id.fragment_left, "1");
        assertEquals(1, subtitles().getCaptionStyle(key));
        assertEquals("1", markedStyle());
        runUntil(() -> !service.get().isPlaybackActive());

        // A second subtitle joins the clip's subtitle clip. The box's delete corner takes the
        // selected one; the last one goes with its subtitle clip.
        tap(R.id.fragment_right, activity.getString(R.string.main_btn_add));
        // The second Add puts a second caption into the same subtitle clip.
        assertEquals(2, NativeInterface.getCaptionCount(id));
        // Position 1 is the newer caption, which is the selected one after Add.
        deleteSelected(box, id, NativeInterface.getKeyOfCaptionPosition(id, 1));
        assertEquals(1, NativeInterface.getCaptionCount(id));
        // One caption left means one button in the bottom bar.
        assertEquals(1, bar(R.id.fragment_bottom).getAdapter().getItemCount());
        subtitleButton().performClick(); // its style page opens with its style marked
        settle();
        // Reopening the remaining subtitle marks its own style, 1, on the left bar.
        assertEquals("1", markedStyle());
        deleteSelected(box, id, key);
        assertEquals(0, NativeInterface.getCaptionCount(id));
        // Deleting the last caption also removes the subtitle clip from the first video clip.
        assertEquals(null, subtitles());
        assertEquals(0, bar(R.id.fragment_bottom).getAdapter().getItemCount());
    }

    @Test
    public void aSubtitleOnTheThirdClipIsTimedAddedAndPlayedInsideIt() throws Exception {
        // walk 4 s, sky 3 s, sea 2 s: the third clip starts at 7 s of the track.
        bar(R.id.fragment_bottom).getChildAt(2).performClick();
        // Selects the third clip, at adapter position 2; the subtitle clip read below is the one
        // attached to clip 2.
        settle();
        tap(R.id.fragment_bottom, activity.getString(R.string.main_btn_titiles2));
        tap(R.id.fragment_right, activity.getString(R.string.main_btn_add));
        int id = service.get().getVideoClip(2).getAttachSubTitleClip().getVideoClipId();
        int key = NativeInterface.getKeyOfCaptionPosition(id, 0);
        // Add places the subtitle at the play position, about 1 s into the third clip, which
        // starts at 7 s.
        assertEquals(8.0, service.get().getCurrentTrackTime(), 1.0); // inside the third clip

        // Timed from 0.5 s to 1.5 s of the clip, the preview stands inside it (the editing
        // preview runs on a few frames), and the next Add starts there too.
        timeToTheMiddleHalf();
        // On the 2000 ms clip the quarter mark is 500 ms, measured from the clip's own start.
        assertEquals(500, NativeInterface.getCaptionStartTime(id, key), 30);
        assertEquals(8.0, service.get().getCurrentTrackTime(), 0.5);
        tap(R.id.fragment_right, activity.getString(R.string.main_btn_add));
        // The wide tolerance allows Add to start anywhere between 500 and 1500 ms, the range just
        // set.
        assertEquals(1000, NativeInterface.getCaptionStartTime(id, NativeInterface.getKeyOfCaptionPosition(id, 1)), 500);

        // Play starts at the selected subtitle, inside the third clip.
        activity.findViewById(R.id.workspace_process_play_region).performClick();
        // Play starts at the selected subtitle, so the track time stays inside the third clip.
        assertEquals(8.0, service.get().getCurrentTrackTime(), 1.0);
        // Waits for playback to end so the service is idle when it is destroyed.
        runUntil(() -> !service.get().isPlaybackActive());
    }

    @Test
    public void twoSubtitlesLateInAClipGoWithItsSubtitleClipWhenItIsMadeTwiceAsFast() throws Exception {
        // Two subtitles from 3.6 s, the last second of the 4 s first clip; then 2.0x from its start.
        bar(R.id.fragment_bottom).getChildAt(0).performClick();
        settle();
        SeekBar seek = (SeekBar) activity.findViewById(R.id.workspace_process_seek);
        // x is 90% of the seek bar's width between its paddings, which is 3.6 s on the 4 s first
        // clip.
        float x = seek.getPaddingLeft() + 0.9f * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        // A drag with no distance works as a tap at x.
        drag(seek, x, seek.getHeight() / 2f, x, seek.getHeight() / 2f);
        // The seek moves the track time asynchronously, so this waits until it passes 3.5 s before
        // adding.
        runUntil(() -> service.get().getCurrentTrackTime() > 3.5);
        tap(R.id.fragment_bottom, activity.getString(R.string.main_btn_titiles2));
        tap(R.id.fragment_right, activity.getString(R.string.main_btn_add));
        tap(R.id.fragment_right, activity.getString(R.string.main_btn_add));
        int id = subtitles().getVideoClipId();
        assertEquals(2, NativeInterface.getCaptionCount(id));
        // Both Adds start at the play position, which lies beyond 3 s of the clip.
        assertTrue(NativeInterface.getCaptionStartTime(id, NativeInterface.getKeyOfCaptionPosition(id, 0)) > 3000);

        // Back leaves the subtitles page; the clip is selected again so its speed page can be
        // opened.
        tap(R.id.fragment_left, activity.getString(R.string.main_btn_back));
        bar(R.id.fragment_bottom).getChildAt(0).performClick();
        settle();
        tap(R.id.fragment_right, activity.getString(R.string.main_btn_speed));
        tap(R.id.fragment_bottom, "2.0x");
        // At 2.0x the 4 s clip lasts 2 s, and the subtitles that started after 3 s go along with
        // the whole subtitle clip.
        assertEquals(0, NativeInterface.getCaptionCount(id));
        assertEquals(null, subtitles());
    }

    /** The engine's bitmap for drawing one char, asked for at that size. */
    private static Bitmap charBitmap(int width, int height) {
        // The method is not public, so it is called by reflection with int width and height.
        return ReflectionHelpers.callStaticMethod(CaptionEffect.class, "GetBmpForDrawText",
            ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
    }

    /** What the engine draws of a subtitle through CaptionEffect, as it calls it for each char. */
    @Test
    public void theEnginesDrawsOfASubtitleKeepItsPaintPlainAndItsCharsWhole() throws Exception {
        // Adds a subtitle on clip 0 so there is a real clip id and key for the draw calls.
        int key = addSubtitle();
        int id = subtitles().getVideoClipId();
        // Prepares both whole-frame bitmaps at 400 by 200 before any char is drawn.
        ReflectionHelpers.callStaticMethod(CaptionEffect.class, "GetBmpForDraw",
            ClassParameter.from(int.class, 400), ClassParameter.from(int.class, 200));
        ReflectionHelpers.callStaticMethod(CaptionEffect.class, "GetCustomizedBmpForDraw",
            ClassParameter.from(int.class, 400), ClassParameter.from(int.class, 200));

        // The gradient style's shader goes with its char, so the next style draws in its colour.
        CaptionEffect.drawTextToBitmap(10, 50, "Hi", id, 0, 40, 1f, 0xFFFF0000, 0, 15, 0f, 0f, key, false);
        // After a draw with style 15, the subtitle's paint is left with no shader.
        assertNull(subtitles().getCaptionPaint(key).getShader());
        // A rect for a clip that has gone draws nothing.
        CaptionEffect.drawRectToBitmap(0, 0, 10, 10, 0xFF00FF00, id + 1000, key);
        // A char taller than the last gets a bitmap of its whole height, though the last was wider.
        ReflectionHelpers.setStaticField(CaptionEffect.class, "mBmpText", null);
        // The cached char bitmap is cleared first, so the 100 by 10 call allocates it and the 50
        // by 20 call has to grow its height.
        charBitmap(100, 10);
        Bitmap tall = charBitmap(50, 20);
        // The returned bitmap may be larger than asked, but it must cover both the requested width
        // and height.
        assertTrue(tall.getWidth() >= 50 && tall.getHeight() >= 20);
    }
}
