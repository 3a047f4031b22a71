/*
 * Exercises the saved-projects screen under Robolectric. Each test seeds project folders and
 * database rows through project, opens the screen with open, and then reads or drives the pager's
 * slots through slot, cover and text. These helpers reach into the adapter's page views by page
 * and child position, so the tests depend on that layout order. Each test starts from a cleared
 * DatabaseManager singleton. Asynchronous loading is awaited with the runUntil loop shared from
 * StartActivityTest.
 */
package com.dortera.starvideo.screens;

import static com.dortera.starvideo.screens.StartActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.ProjectInfoView;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.database.DatabaseManager;
import com.video.star.moviefx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {
    /** DatabaseManager is the process's singleton: each test's app gets its own. */
    @Before
    public void freshDatabase() {
        // Nulling the static field makes the next getInstance build a new manager, so this has to
        // run before project inserts any row.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }


    /** A saved project as the editor leaves it: its folder with a cover, and its row. */
    private static String project(int n, String title) throws Exception {
        // The folder name comes from n, so n must differ between projects in one test; the cover
        // name below is appended straight onto the returned path.
        String dir = MediaPaths.getProjectDir("project" + n);
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(dir + "Project.png")) {
            // A 16x9 bitmap gives the cover a size the first test can recognise once it has
            // loaded.
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DatabaseManager.getInstance().insertProject(dir, title);
        // The modify time is what the list and the share intent show as the duration: n=2 gives
        // "00:02" and n=1 gives "00:01". Only a single-digit n keeps the mm:ss shape.
        DatabaseManager.getInstance().updateProjectModifyTime(dir, "00:0" + n);
        // Moving the clock on one second between inserts orders the rows by age, so the
        // newest-first list puts Party before Holiday.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return dir;
    }

    /**
     * The adapter is set only after the projects have loaded, so the looper is pumped until it
     * exists; calling this again builds a second screen that re-reads the list.
     */
    private static ProjectActivity open() throws InterruptedException {
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        runUntil(() -> activity.viewPager.getAdapter() != null);
        return activity;
    }

    /**
     * A page holds three slots, as the counts below show: two projects fill one page with the
     * third slot hidden, and four projects need two pages.
     */
    private static ProjectInfoView slot(ProjectActivity activity, int page, int i) {
        return (ProjectInfoView) ((ProjectPagerAdapter) activity.viewPager.getAdapter()).getPageView(page).getChildAt(i);
    }

    /**
     * Returns null while the cover is still loading, so callers poll it with runUntil.
     */
    private static Bitmap cover(View slot) {
        Object drawable = ((ImageView) slot.findViewById(R.id.project_cover)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEachProjectWithItsCoverNameDurationAndDate() throws Exception {
        project(1, "Holiday");
        project(2, "Party");
        ProjectActivity activity = open();
        // With only one page the indicator stays invisible.
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.project_indicator).getVisibility());
        ProjectInfoView newest = slot(activity, 0, 0);
        assertEquals("Party", text(newest, R.id.myproject_name));
        assertEquals("00:02", text(newest, R.id.project_duration_text));
        assertFalse(text(newest, R.id.project_date_text).isEmpty());
        assertEquals("Holiday", text(slot(activity, 0, 1), R.id.myproject_name));
        // A page's unused slot is hidden, not removed, so it still occupies child index 2.
        assertEquals(View.INVISIBLE, slot(activity, 0, 2).getVisibility());
        // Covers arrive asynchronously, so the width is checked only after both slots have one.
        runUntil(() -> cover(slot(activity, 0, 0)) != null && cover(slot(activity, 0, 1)) != null);
        assertEquals(16, cover(newest).getWidth());
    }

    /** On the default 320x470 dp screen each row's buttons show whole (they once had no height). */
    @Test
    public void eachRowShowsItsEditShareAndDeleteButtonsWhole() throws Exception {
        project(1, "Holiday");
        project(2, "Party");
        ProjectActivity activity = open();
        // Idling lets a frame lay out the page; before that, every height reads 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the page out
        Rect shown = new Rect();
        for (int i = 0; i < 2; i++) {
            for (int id : new int[]{R.id.project_edit, R.id.project_share, R.id.project_delete}) {
                View button = slot(activity, 0, i).findViewById(id);
                assertTrue(button.getHeight() > 0 && button.getGlobalVisibleRect(shown));
                // A visible rect as tall as the button means neither the row nor the screen clips
                // it.
                assertEquals(button.getHeight(), shown.height());
            }
        }
    }

    @Test
    public void aRenameIsKeptOnDoneAndADeleteTakesTheRowAndFolderOfThatProjectOnly() throws Exception {
        // Newest first gives D, C and B on page 0 and A alone on page 1, so slot(1, 0) is dirs[0].
        String[] dirs = {project(1, "A"), project(2, "B"), project(3, "C"), project(4, "D")};
        ProjectActivity activity = open();
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.project_indicator).getVisibility());

        EditText name = slot(activity, 0, 0).findViewById(R.id.myproject_name);
        name.setText("Trip");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Reading the name back from a freshly opened screen proves the rename was stored, not
        // just typed into the field.
        assertEquals("Trip", text(slot(open(), 0, 0), R.id.myproject_name));

        activity.viewPager.setCurrentItem(1);
        slot(activity, 1, 0).findViewById(R.id.project_delete).performClick();
        // Cancelling the confirm dialog has to leave the folder in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(new File(dirs[0]).exists());
        slot(activity, 1, 0).findViewById(R.id.project_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(new File(dirs[0]).exists());
        assertTrue(new File(dirs[1]).exists());
        // Only A's row goes, so four rows become three. Three rows fit on one page, so the pager
        // drops to one page, returns to item 0 and hides the indicator.
        assertEquals(3, DatabaseManager.getInstance().getProjectList().size());
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.project_indicator).getVisibility());
    }

    @Test
    public void playEditShareAndNewOpenTheirScreens() throws Exception {
        String dir = project(1, "Holiday");
        // A zero-filled video file gives the play button something to pass on.
        try (OutputStream out = new FileOutputStream(dir + "Project.mp4")) {
            out.write(new byte[20000]);
        }
        ProjectActivity activity = open();
        ProjectInfoView item = slot(activity, 0, 0);

        item.findViewById(R.id.project_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The play intent carries the video as the first MediaData under "mediaListOne".
        ArrayList<MediaData> media = play.getParcelableArrayListExtra("mediaListOne");
        assertEquals(new File(dir, "Project.mp4").getPath(), media.get(0).getPath());
        // Building the preview from the captured intent starts it just as the launch would.
        EditProPreviewActivity preview = Robolectric.buildActivity(EditProPreviewActivity.class, play).setup().get();
        VideoView video = preview.findViewById(R.id.video_view);
        assertEquals(media.get(0).getPath(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        preview.findViewById(R.id.forward).performClick();
        preview.findViewById(R.id.back).performClick();
        assertEquals(10000, video.getCurrentPosition());
        preview.findViewById(R.id.pause).performClick();
        assertFalse(video.isPlaying());
        preview.findViewById(R.id.top_button_cancel).performClick();
        assertTrue(preview.isFinishing());

        activity.findViewById(R.id.button_new).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDeviceActivity.class.getName(), album.getComponent().getClassName());
        // New opens the album picker with albumFlag 1, the same as the home screen's new-project
        // button.
        assertEquals(1, album.getIntExtra("albumFlag", 0));

        item.findViewById(R.id.project_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareProjectActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Holiday", share.getStringExtra("mProjectName"));
        assertEquals("00:01", share.getStringExtra("mProjectDuration"));

        item.findViewById(R.id.project_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        Bundle bundle = edit.getBundleExtra("bundle");
        assertEquals(dir, bundle.getString(MainActivity.projectPathKey));
        // Because the default passed is true, reading false proves the key was stored as false.
        assertFalse(bundle.getBoolean(MainActivity.projectTypeKey, true));
        // Edit hands off to the editor and finishes the list screen.
        assertTrue(activity.isFinishing());
    }
}
