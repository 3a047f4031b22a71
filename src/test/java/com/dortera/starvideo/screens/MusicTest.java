/*
 * Tests the editor's music tool, from the chooser's three tabs through the trim screen to the
 * music clip in the engine. @Before resets the DatabaseManager singleton, unpacks the bundled
 * songs, registers an MP3 decoder, binds a created RenderService and opens the editor on a single
 * 4 s video. chooser() taps the editor's music button and builds MusicChooseActivity from the
 * intent that tap started. tab, cells and tapCell drive a tab's grid, and trimScreen opens
 * MusicTrimActivity, whose OK puts the chosen range into the project, which engineRange then
 * reads. music() gives a file one duration for the extractor, the player and the metadata
 * retriever alike, so every reader sees the same length.
 */
package com.dortera.starvideo.screens;

import static com.dortera.starvideo.screens.StartActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.TimelineBar;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.file.FileUtils;
import com.cydalin.utils.file.MusicData;
import com.dortera.starvideo.fragment.MusicChooseFragment;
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
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.LocalServer;
import stubs.server.LocalServerRule;

/** The editor's music tool as a user meets it: the chooser's three tabs, Find, a download and the trim screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Used only as the decoder's advertised capability, so a codec lookup for audio/mpeg finds
     * one.
     */
    private static final MediaFormat MP3 = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
    /**
     * Serves the files of the More tab. Downloads are compared against copies under
     * LocalServer.dataDir().
     */
    @Rule public LocalServerRule server = new LocalServerRule();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ServiceController<RenderService> service;
    private MainActivity editor;

    /** As after the start screen (which unpacks the bundled music) the editor is open on a clip; mp3s decode. */
    @Before
    public void theBundledMusicAndTheEditorOnAClip() throws Exception {
        // Clears DatabaseManager's static instance, so getInstance builds one for this test
        // instead of returning one with an earlier test's saved music list.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        // The bundled songs, such as Chaplin.mp3, are unpacked into the music folder, where the
        // Own tab looks for them and where later tests copy them from.
        FileUtils.unzip(0, RuntimeEnvironment.getApplication().getAssets().open("music.zip"), MediaPaths.getMusicDir(), null);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MP3).build()).build());
        service = Robolectric.buildService(RenderService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RenderService.class), service.get().onBind(null));
        MediaData clip = new MediaData();
        clip.setType("video");
        clip.setPath(tmp.newFile("walk.mp4").getPath());
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ArrayList<MediaData> clips = new ArrayList<>();
        clips.add(clip);
        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.projectTypeKey, true);
        bundle.putString(MainActivity.projectPathKey, tmp.newFolder("project1").getPath());
        bundle.putParcelableArrayList(MainActivity.clipInitKey, clips);
        bundle.putInt(MainActivity.clipAddKey, 1);
        bundle.putLong(MainActivity.clipChangeTimeKey, System.nanoTime());
        editor = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bundle", bundle)).setup().get();
        // Waits until the engine holds the one video clip and the loading dialog has closed.
        runUntil(() -> service.get().getVideoClipCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** A music file of that length, as the device's decoder and the engine read it. */
    private static String music(String path, long ms) {
        // A new format on each call, because setLong changes the object and the shared MP3
        // constant must stay without a duration.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        // KEY_DURATION is in microseconds, so 30000 ms becomes 30,000,000.
        format.setLong(MediaFormat.KEY_DURATION, ms * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[64]);
        // The player's entry takes the duration in milliseconds and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return path;
    }

    /** Taps the right bar's music button and opens the chooser it starts. */
    private MusicChooseActivity chooser() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView bar = (RecyclerView) editor.getFragmentManager().findFragmentById(R.id.fragment_right).getView().findViewById(R.id.recyclerview);
        String music = editor.getString(R.string.main_btn_music);
        // Works like tapping a bar button by label. It stops at the first match, and the intent
        // read afterwards is the one that click started.
        for (int i = 0; i < bar.getAdapter().getItemCount(); i++) {
            bar.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View button = bar.findViewHolderForAdapterPosition(i).itemView;
            if (music.equals(((TextView) button.findViewById(R.id.txt)).getText().toString())) {
                button.performClick();
                break;
            }
        }
        Intent intent = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(MusicChooseActivity.class, intent).setup().get();
    }

    private static MusicChooseFragment page(MusicChooseActivity chooser, int page) {
        // Page 0 is the Own tab, 1 is Local and 2 is More, as the tests below use them.
        return (MusicChooseFragment) ((MusicChoosePagerAdapter) ((ViewPager) chooser.findViewById(R.id.view_pager_music)).getAdapter()).getItem(page);
    }

    /** Opens a tab by its button and waits until its grid shows at least that many cells. */
    private static GridView tab(MusicChooseActivity chooser, int button, int page, int cells) throws InterruptedException {
        chooser.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) page(chooser, page).getView().findViewById(R.id.fragment_base_grid);
        // The grid fills in after the tab opens, so the wait ends at the first layout with at
        // least this many cells.
        runUntil(() -> grid.getChildCount() >= cells);
        return grid;
    }

    /** What a cell shows: its name, or its title and second line. */
    private static List<String> cells(GridView grid) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView name = (TextView) cell.findViewById(R.id.text_name);
            // A cell with text_name visible shows just that, such as "No music". Otherwise it
            // shows title and second line joined as "Chaplin / Theme music".
            shown.add(name.getVisibility() == View.VISIBLE ? name.getText().toString()
                    : ((TextView) cell.findViewById(R.id.text_name1)).getText() + " / " + ((TextView) cell.findViewById(R.id.text_name2)).getText());
        }
        return shown;
    }

    private static void tapCell(GridView grid, String shown) {
        int i = cells(grid).indexOf(shown);
        // cells only sees attached children, so the position passed adds the first visible
        // position to the child's index.
        grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags the trim bar from one x to another. */
    private static void drag(TimelineBar bar, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        // A single move between down and up, so the bar sees the handle jump straight to the end
        // point.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the trim screen that the chooser started. */
    private static MusicTrimActivity trimScreen(MusicChooseActivity chooser, String expected) {
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        // Checks that the chooser passed the expected song path as "sourceUrl" before the trim
        // screen is built from the intent.
        assertEquals(expected, intent.getStringExtra("sourceUrl"));
        MusicTrimActivity trim = Robolectric.buildActivity(MusicTrimActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return trim;
    }

    private static long[] engineRange() {
        NativeClip music = NativeInterface.getMusicClipFromProject();
        // The engine gives the start in seconds, so it is scaled to milliseconds and rounded,
        // while the duration is already in milliseconds. For example, start 5.0 and duration 10000
        // give {5000, 15000}.
        long start = Math.round(NativeInterface.getClipStartTime(music.getAudioClipId(), false) * 1000);
        return new long[]{start, start + NativeInterface.getClipDuration(music.getAudioClipId())};
    }

    @Test
    public void theBundledMusicTrimsIntoTheProjectAndNoMusicTakesItOut() throws Exception {
        String chaplin = music(MediaPaths.getMusicDir() + "Chaplin.mp3", 30000);
        MusicChooseActivity chooser = chooser();
        GridView own = tab(chooser, R.id.music_own, 0, 8);
        List<String> shown = cells(own);
        assertEquals("No music", shown.get(0));
        assertEquals(8, shown.size()); // the zip's eight songs less the Christmas one, which the tab leaves out
        assertTrue(shown.contains("Chaplin / Theme music"));

        tapCell(own, "Chaplin / Theme music");
        MusicTrimActivity trim = trimScreen(chooser, chaplin);
        assertTrue(((TextView) trim.findViewById(R.id.music_title)).getText().toString().startsWith("Chaplin"));
        TimelineBar bar = (TimelineBar) trim.findViewById(R.id.timeline_bar);
        assertNotNull(((ImageView) trim.findViewById(R.id.background_blur_img)).getDrawable());
        assertNotNull(((ImageView) trim.findViewById(R.id.button_clip_img)).getDrawable());
        assertEquals(View.VISIBLE, bar.getWaveView().getVisibility());
        // The wave view's width in pixels is the whole 30 s song, so 30000 / track is the number
        // of milliseconds per pixel, which the range checks use as their tolerance.
        float track = bar.getWaveView().getWidth();
        float left = ((View) bar.getWaveView().getParent()).getLeft();
        // The left handle moves right by a sixth of the track, so the start is 30000 / 6 = 5000
        // ms. The right handle moves left from the far end by half, so the end is 30000 − 15000 =
        // 15000 ms.
        drag(bar, left + 2, left + 2 + track / 6);
        drag(bar, bar.getWidth() - 2, bar.getWidth() - 2 - track / 2);
        // The cover plays the range and stops at its end.
        trim.findViewById(R.id.button_clip_img).performClick();
        // While the 10 s range plays the play-status mark is hidden. After 11 s of looper time, a
        // little more than the range, it must show again.
        assertEquals(View.INVISIBLE, trim.findViewById(R.id.play_status).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, trim.findViewById(R.id.play_status).getVisibility());
        trim.findViewById(R.id.tap_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(chaplin, NativeInterface.getMusicClipFromProject().getMediaPath());
        long[] range = engineRange();
        // Each end may be off by one pixel's worth of time.
        assertEquals(5000, range[0], 30000 / track);
        assertEquals(15000, range[1], 30000 / track);
        // OK on the trim screen finishes both the trim screen and the chooser.
        assertTrue(chooser.isFinishing() && trim.isFinishing());

        chooser = chooser();
        // "No music" removes the project's music and closes the chooser without opening a trim
        // screen.
        tapCell(tab(chooser, R.id.music_own, 0, 8), "No music");
        assertNull(NativeInterface.getMusicClipFromProject());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theTrimScreenOpensOnTheProjectsRangeOfThatMusic() throws Exception {
        String chaplin = music(MediaPaths.getMusicDir() + "Chaplin.mp3", 30000);
        MediaData song = new MediaData();
        song.setType("music");
        song.setPath(chaplin);
        // Song length 30000 ms, with the range of 5500 to 12500 ms that the assertions below
        // expect to survive.
        song.setTrimRange(30000, 5500, 12500);
        ArrayList<MediaData> list = new ArrayList<>();
        list.add(song);
        // Loaded straight into the engine, so the project already has this song and range before
        // the chooser opens.
        service.get().loadMediaList(list);
        MusicChooseActivity chooser = chooser();
        tapCell(tab(chooser, R.id.music_own, 0, 8), "Chaplin / Theme music");
        // OK is pressed without any drag, so the range comes only from what the trim screen opened
        // on.
        trimScreen(chooser, chaplin).findViewById(R.id.tap_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5500, engineRange()[0]);
        assertEquals(12500, engineRange()[1]);
    }

    /** The device's media store, holding one song. */
    public static class MediaStoreWithASong extends ContentProvider {
        /**
         * Set by the test before the provider is registered, because query reads it on every call.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The array alternates column name and value. Each value goes at its column's index in
            // the requested projection, so the row follows whatever column order the caller asks
            // for.
            Object[] values = {"_id", 7, "title", "Waves", "album", "Sea", "artist", "Gulls", "_data", path, "duration", 30000, "_size", 6378};
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < values.length; i += 2) {
                row[Arrays.asList(projection).indexOf(values[i])] = values[i + 1];
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theLocalTabTakesTheMediaStoreThenMusicFoundInATickedFolderAndKeepsItAll() throws Exception {
        // Chaplin sits at the top of Songs and winter.mp3 in the nested deep folder, so finding
        // both shows the search goes into subfolders.
        File songs = new File(Environment.getExternalStorageDirectory(), "Songs");
        new File(songs, "deep").mkdirs();
        Files.copy(new File(MediaPaths.getMusicDir(), "Chaplin.mp3").toPath(), new File(songs, "Chaplin.mp3").toPath());
        Files.copy(new File(MediaPaths.getMusicDir(), "Upbeat Winter.mp3").toPath(), new File(songs, "deep/winter.mp3").toPath());
        MediaStoreWithASong.path = tmp.newFile("waves.mp3").getPath();
        // Registered under MediaStore's authority, so the Local tab's media-store query reaches
        // this provider.
        Robolectric.setupContentProvider(MediaStoreWithASong.class, MediaStore.AUTHORITY);
        MusicChooseActivity chooser = chooser();
        GridView local = tab(chooser, R.id.music_local, 1, 2);
        // Before any search, Local holds only the Find cell and the media store's one song.
        assertEquals(Arrays.asList("Find music", "Waves / Sea"), cells(local));
        tapCell(local, "Find music");
        // Find is started for a result. Robolectric does not deliver results by itself, so the
        // result is handed back below with receiveResult.
        Intent request = shadowOf(chooser).getNextStartedActivityForResult().intent;
        MusicFindActivity find = Robolectric.buildActivity(MusicFindActivity.class, request).setup().get();
        ListView rows = (ListView) find.findViewById(R.id.list_view);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Songs".equals(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                // Only the Songs row is ticked, so only that folder is searched.
                rows.getChildAt(i).findViewById(R.id.check).performClick();
            }
        }
        find.findViewById(R.id.button_find).performClick();
        TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_ok);
        // The progress dialog's button reads OK once the search is over.
        runUntil(() -> find.getString(R.string.common_ok).equals(button.getText().toString()));
        // Two files found: Chaplin and the nested winter.mp3.
        assertEquals(find.getString(R.string.found_file, 2), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.file_path)).getText().toString());
        button.performClick();
        assertTrue(find.isFinishing());
        shadowOf(chooser).receiveResult(request, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        List<String> all = Arrays.asList("Find music", "Chaplin / Theme music", "Upbeat Winter / Theme music", "Waves / Sea");
        // Found songs show by their own titles next to the media store's song. The order after
        // Find may vary, so the check sorts it first.
        assertEquals(all, sorted(cells(local)));
        chooser.finish();
        // A new chooser lists all four again, so the found songs were kept and not only shown
        // once.
        assertEquals(all, sorted(cells(tab(chooser(), R.id.music_local, 1, 4))));
    }

    private static List<String> sorted(List<String> cells) {
        // Sorts every cell after the first in place, so "Find music" stays at the head, and
        // returns the same list.
        Collections.sort(cells.subList(1, cells.size()));
        return cells;
    }

    /** The song that downloading a more-music cell keeps in the music folder. */
    private static File downloaded(String name) {
        String url = "http://media.example/music/" + name;
        // A downloaded song is kept in the music folder under the MD5 of its URL plus ".mp3".
        return new File(MediaPaths.getMusicDir() + ShareUtils.getMd5(url) + ".mp3");
    }

    private static View cell(GridView grid, String shown) {
        return grid.getChildAt(cells(grid).indexOf(shown));
    }

    @Test
    public void aSongOfTheServersListDownloadsAndIsKeptWhenItsMd5Matches() throws Exception {
        MusicChooseActivity chooser = chooser();
        GridView more = tab(chooser, R.id.music_more, 2, 3);
        assertEquals(Arrays.asList("Drive / Road Band", "Morning / Early Birds", "Night / Owl Trio"), cells(more));
        // The flag on a More cell is visible until its song has been downloaded.
        assertEquals(View.VISIBLE, cell(more, "Drive / Road Band").findViewById(R.id.image_flag).getVisibility());

        tapCell(more, "Drive / Road Band");
        // The download runs in the background, so the wait ends when the page reports it is no
        // longer downloading.
        runUntil(() -> !page(chooser, 2).isDownloading());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cell(more, "Drive / Road Band").findViewById(R.id.image_flag).getVisibility());
        File song = downloaded("drive.mp3");
        // The kept file must have the same MD5 as the copy the server holds.
        assertEquals(ShareUtils.getFileMd5(new File(LocalServer.dataDir(), "media.example/music/drive.mp3")), ShareUtils.getFileMd5(song));
        tapCell(more, "Drive / Road Band");
        // A second tap on a downloaded cell opens the trim screen on the local file instead of
        // downloading again.
        assertEquals(song.getPath(), shadowOf(chooser).getNextStartedActivity().getStringExtra("sourceUrl"));
    }

    @Test
    public void aDownloadWhoseMd5DiffersFromTheListIsNotKept() throws Exception {
        // The list as an earlier visit stored it, since when the song has changed on the server.
        MusicData night = new MusicData();
        // Laid out as the More tab stores the list: the song's address in the display name and a
        // checksum in the thumbnail path. The file the server sends does not match that checksum,
        // so it must be dropped.
        night.setId(3);
        night.setTitle("Night");
        night.setAlbum("Owl Trio");
        night.setFilePath("http://media.example/music/night.png");
        night.setDisplayName("http://media.example/music/night.mp3");
        night.setThumbnailPath("0123456789abcdef0123456789abcdef");
        DatabaseManager.getInstance().saveMusicList(Arrays.asList(night));
        PrefUtils.putString("version_music", "");
        MusicChooseActivity chooser = chooser();
        // The stored list has only Night, so one cell is enough to wait for.
        GridView more = tab(chooser, R.id.music_more, 2, 1);
        tapCell(more, "Night / Owl Trio");
        runUntil(() -> !page(chooser, 2).isDownloading());
        shadowOf(Looper.getMainLooper()).idle();
        // The download that failed its check leaves no file behind, and the cell still shows the
        // not-downloaded flag.
        assertFalse(downloaded("night.mp3").exists());
        assertEquals(View.VISIBLE, cell(more, "Night / Owl Trio").findViewById(R.id.image_flag).getVisibility());
    }
}
