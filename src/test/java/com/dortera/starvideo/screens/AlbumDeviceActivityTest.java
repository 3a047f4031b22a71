/*
 * Drives AlbumDeviceActivity under Robolectric with a device media store that each test fills
 * first. Its two tabs list device folders, open a folder into a grid of ticked items, count the
 * ticks and pass them through the preview, then import them into a new or already open project and
 * start the editor. Background loading and importing are waited for by polling with the main
 * looper idled between tries. Items unusable for import raise a confirm dialog that can accept the
 * import without them or decline it, and the import can also be cancelled.
 */
package com.dortera.starvideo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.filmorago.view.dialog.ProgressDialog;
import com.cydalin.utils.database.DatabaseHelper;
import com.dortera.starvideo.fragment.GridFragment;
import com.video.star.moviefx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** New project: the device's folders, ticks, the preview and the import into a project. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDeviceActivityTest {
    private AlbumDeviceActivity activity;

    @Before
    public void device() {
        // Installed before each test, so DeviceMedia.add calls in that test fill a new media
        // store.
        DeviceMedia.install();
    }

    /**
     * Polls the condition and fails once 15 seconds have passed.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling lets posted results reach the UI, and the 20 ms sleep gives background work
            // time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static GridView grid(GridFragment fragment) {
        return (GridView) fragment.getView().findViewById(R.id.fragment_base_grid);
    }

    /**
     * Builds a new item view for the position and clicks its tick flag, so ticking doesn't depend
     * on the grid's children being laid out.
     */
    static void tick(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.image_flag).performClick();
    }

    /**
     * Clicks as the grid itself would, with no view and the position used as the id too.
     */
    static void click(GridView grid, int position) {
        grid.performItemClick(null, position, position);
    }

    /**
     * setup creates, starts, resumes and shows the activity, so its tabs and fragments exist on
     * return.
     */
    static AlbumDeviceActivity open(int albumFlag) {
        return Robolectric.buildActivity(AlbumDeviceActivity.class, new Intent().putExtra("albumFlag", albumFlag)).setup().get();
    }

    /** Opens a tab with its button and, once its folders are listed, its first folder. */
    private GridView openFolder(int tab, int button) throws Exception {
        // The button switches tabs, whose grid first lists folders; every test puts a tab's files
        // in one folder, so a count of 1 means the list is loaded.
        activity.findViewById(button).performClick();
        final GridView grid = grid(activity.tabFragments.get(tab));
        waitFor(() -> grid.getCount() == 1);
        click(grid, 0);
        return grid;
    }

    /** Three photos and two videos in the camera folder; the two videos and the first two photos ticked. */
    private void tickFour() throws Exception {
        for (String name : new String[]{"a.png", "b.png", "c.png"}) DeviceMedia.add("DCIM/Camera", name, DeviceMedia.IMAGE, true);
        for (String name : new String[]{"d.mp4", "e.mp4"}) DeviceMedia.add("DCIM/Camera", name, DeviceMedia.VIDEO, true);
        activity = open(1);
        // The grid has one more item than files: two videos give 3, so the files start at position
        // 1.
        GridView videos = openFolder(0, R.id.album_local_video);
        assertEquals(3, videos.getCount());
        tick(videos, 1);
        tick(videos, 2);
        GridView photos = openFolder(1, R.id.album_local_photo);
        // Three photos give 4, and ticks at 1 and 2 take the first two photos.
        assertEquals(4, photos.getCount());
        tick(photos, 1);
        tick(photos, 2);
    }

    private Intent started() throws Exception {
        // Waits until the activity has started another one, then takes that intent off the
        // shadow's queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bothTabsListTheirFolderAndTheTicksAreCounted() throws Exception {
        tickFour();
        TextView count = (TextView) activity.findViewById(R.id.selected_count);
        // Four ticks over both tabs are counted together, while the photo tab's button shows only
        // its own two.
        assertEquals(" (4)", count.getText().toString());
        assertEquals("Photos (2)", ((TextView) activity.findViewById(R.id.album_local_photo)).getText().toString());

        // BACK in a folder returns to the folder list and keeps the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // After BACK the photo tab lists its single folder again.
        assertEquals(1, grid(activity.tabFragments.get(1)).getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyTabsIconOpensTheCamera() throws Exception {
        // No media is added, so the photo tab has nothing to list and shows its empty layout.
        activity = open(1);
        activity.findViewById(R.id.album_local_photo).performClick();
        waitFor(() -> activity.tabFragments.get(1).getView().findViewById(R.id.no_resource_layout).isShown());
        activity.tabFragments.get(1).getView().findViewById(R.id.no_resource_icon).performClick();
        // The empty layout's icon starts an image capture for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aTickRemovedInThePreviewIsGoneFromTheGrid() throws Exception {
        tickFour();
        GridView photos = grid(activity.tabFragments.get(1));
        // Clicking the item, not its tick, opens the preview for a result.
        click(photos, 1);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The captured intent is replayed into a real PreviewActivity, whose pager is expected to
        // hold three pages, with the clicked photo's check set since it was ticked.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals(3, preview.pager.getAdapter().getCount());
        CheckBox check = (CheckBox) preview.findViewById(R.id.top_button_check);
        assertTrue(check.isChecked());
        // Unticking and then cancelling still sets RESULT_OK, so the change is reported back.
        check.setChecked(false);
        ((View) check.getParent()).findViewById(R.id.top_button_cancel).performClick(); // the top bar's, not a video page's
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // The result arrives with an empty intent, so the grid and the count must pick up the
        // untick from something other than result extras.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertFalse(photos.getAdapter().getView(1, null, photos).findViewById(R.id.image_flag).isSelected());
        // Four ticks less one gives (3).
        assertEquals(" (3)", ((TextView) activity.findViewById(R.id.selected_count)).getText().toString());
    }

    @Test
    public void nextMakesTheProjectAndOpensTheEditorWithTheFourClips() throws Exception {
        tickFour();
        // Next imports the ticked items into a new project and starts the editor with them.
        activity.findViewById(R.id.button_next).performClick();
        Intent editor = started();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        Bundle bundle = editor.getBundleExtra("bundle");
        ArrayList<MediaData> clips = bundle.getParcelableArrayList(MainActivity.clipInitKey);
        assertEquals(4, clips.size());
        // The clips keep the tick order: clip 0 is one of the videos, ticked first, and clip 3 a
        // photo, ticked last.
        assertEquals("video", clips.get(0).getType());
        assertEquals("image", clips.get(3).getType());
        String project = bundle.getString(MainActivity.projectPathKey);
        // The project folder exists before the editor opens, and projectTable has a row for it
        // titled Project1, the title the first project gets.
        assertTrue(new File(project).isDirectory());
        try (Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT projectTitle FROM projectTable WHERE projectPath = ?", new String[]{project})) {
            assertTrue(row.moveToFirst());
            assertEquals("Project1", row.getString(0));
        }
    }

    @Test
    public void fromTheEditorTheClipsGoToItsOpenProject() throws Exception {
        // Pictures holds a single photo, so it sits at position 1 of the folder's grid.
        DeviceMedia.add("Pictures", "g.png", DeviceMedia.IMAGE, true);
        // albumFlag 2 with a project path makes the screen add clips to that open project rather
        // than create one.
        activity = Robolectric.buildActivity(AlbumDeviceActivity.class, new Intent().putExtra("albumFlag", 2)
                .putExtra(MainActivity.projectPathKey, "/projects/open")).setup().get();
        tick(openFolder(1, R.id.album_local_photo), 1);
        activity.findViewById(R.id.button_next).performClick();
        Bundle bundle = started().getBundleExtra("bundle");
        assertEquals("/projects/open", bundle.getString(MainActivity.projectPathKey));
        // The editor is told the clips are added, with 2 under clipAddKey, and gets the single
        // ticked photo.
        assertEquals(2, bundle.getInt(MainActivity.clipAddKey));
        assertEquals(1, bundle.getParcelableArrayList(MainActivity.clipInitKey).size());
    }

    @Test
    public void anImportCancelledFromTheEditorKeepsItsOpenProject() throws Exception {
        // The photo sits in the open project's folder, and kept.getParent() passes that folder,
        // which must survive a cancelled import.
        File kept = DeviceMedia.add("projects/open", "a.png", DeviceMedia.IMAGE, true);
        // The false flag adds a video the import can't use, so Next stops to ask about it.
        DeviceMedia.add("Movies", "broken.mp4", DeviceMedia.VIDEO, false);
        DeviceMedia.add("Movies", "f.mp4", DeviceMedia.VIDEO, true);
        activity = Robolectric.buildActivity(AlbumDeviceActivity.class, new Intent().putExtra("albumFlag", 2)
                .putExtra(MainActivity.projectPathKey, kept.getParent())).setup().get();
        GridView videos = openFolder(0, R.id.album_local_video);
        tick(videos, 1);
        tick(videos, 2);
        activity.findViewById(R.id.button_next).performClick();
        // The import waits on the confirm dialog about broken.mp4.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        // The import is cancelled while it asks about the file it can't use; the answer lets it end.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Only the progress dialog's cancel is clicked; the confirm dialog stays open for the
            // answer below.
            if (shown instanceof ProgressDialog) shown.findViewById(R.id.progress_cancel).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // instanceCount going back to 0 is the sign the test uses that the import has ended.
        waitFor(() -> AlbumDeviceActivity.instanceCount == 0);
        // The open project's file is still there and no editor was started.
        assertTrue(kept.exists());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aFileThatCantBeUsedIsAskedAboutOnce() throws Exception {
        DeviceMedia.add("Movies", "broken.mp4", DeviceMedia.VIDEO, false);
        DeviceMedia.add("Movies", "f.mp4", DeviceMedia.VIDEO, true);
        activity = open(1);
        GridView videos = openFolder(0, R.id.album_local_video);
        tick(videos, 1);
        tick(videos, 2);

        // Declined: nothing is imported, and the next import starts at once.
        activity.findViewById(R.id.button_next).performClick();
        // The broken video raises a dialog before anything is imported.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.dialog_cancel).performClick();
        // After declining, the import ends with nothing imported and no activity started.
        waitFor(() -> AlbumDeviceActivity.instanceCount == 0);
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        // Accepted: the import goes on without it.
        activity.findViewById(R.id.button_next).performClick();
        // A dialog other than the declined one shows that the next import asks about the file
        // again.
        waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Accepting imports only the usable video, so a single clip ending in f.mp4 reaches the
        // editor.
        ArrayList<MediaData> clips = started().getBundleExtra("bundle").getParcelableArrayList(MainActivity.clipInitKey);
        assertEquals(1, clips.size());
        assertTrue(clips.get(0).getPath().endsWith("f.mp4"));
    }
}
