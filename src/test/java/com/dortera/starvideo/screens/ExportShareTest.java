/*
 * Drives the editor's Save through a RenderService that each test builds and binds in-process,
 * then drives the share screen the export opens. Setup clears the app's singletons, registers
 * encoders that pass input through, and mounts storage with free space. It hands the service's
 * binder to any bind of RenderService, so the editor and the tests see the same service state.
 * waitFor advances real threads and main-looper time together; tests use it to wait for dialogs,
 * files and uploads. Helpers build the share screen's intent, tap its grid, read the top window
 * toast, and sign in and upload through the file service.
 */
package com.dortera.starvideo.screens;

import static com.dortera.starvideo.screens.StartActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.filmorago.view.dialog.ProgressDialog;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.database.DatabaseManager;
import com.dortera.starvideo.services.FileService;
import com.dortera.starvideo.services.RenderService;
import com.dortera.starvideo.small.StoreDetailActivity;
import com.dortera.starvideo.small.mall.MallDatabase;
import com.dortera.starvideo.small.mall.MallRepository;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServerRule;

/** Export to Project.mp4, then the share screen: apps, camera roll, Vimeo upload and the unlock popup. */
@RunWith(RobolectricTestRunner.class)
public class ExportShareTest {
    /**
     * Holds the project folders, the clip files and Project.mp4; removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Local HTTP server rule; signInToVimeo opens the login page's URL and expects a 302 from it.
     */
    @Rule public LocalServerRule server = new LocalServerRule();
    /**
     * Created in setup and destroyed in teardown; the tests read its clip count, encoding and
     * exporting state.
     */
    private ServiceController<RenderService> service;
    private final Context app = RuntimeEnvironment.getApplication();

    /** A fresh install on a phone with storage to spare, whose fake codecs pass their input on. */
    @Before
    public void freshInstallWithEncodersAndStorage() {
        // Static "instance" fields outlive a test, so clearing them makes the next getInstance
        // build a new one on this test's application.
        for (Class<?> single : new Class<?>[]{DatabaseManager.class, MallDatabase.class, MallRepository.class}) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
        // Copies each input buffer to the output unchanged, so the bytes fed to the encoder reach
        // Project.mp4, which is how the first test finds the logo's frame bytes.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(35280, 35280, copy));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 = 1048576 blocks with 1 << 19 = 524288 free and available on external
        // storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        service = Robolectric.buildService(RenderService.class).create();
        // Any bindService for RenderService gets this service's binder, so the editor binds to the
        // instance built above rather than to a new one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(app, RenderService.class), service.get().onBind(null));
    }

    /** Lets a toast go, and stops the engine. */
    @After
    public void stopService() {
        // Four seconds of looper time lets a pending toast's timer run out before the service is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        service.destroy();
    }

    /** The editor on two one-second clips of a project that the list knows as "Trip". */
    private MainActivity editor(String project) throws Exception {
        // Stores the project under its folder path with "Trip" as its name.
        DatabaseManager.getInstance().insertProject(project, "Trip");
        ArrayList<MediaData> clips = new ArrayList<>();
        for (String name : new String[]{"walk.mp4", "sea.mp4"}) {
            MediaData data = new MediaData();
            data.setType("video");
            // The clip files are empty; their 1000 ms durations come only from the retriever
            // metadata added next.
            data.setPath(tmp.newFile(name).getPath());
            ShadowMediaMetadataRetriever.addMetadata(data.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            clips.add(data);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.projectTypeKey, true);
        bundle.putString(MainActivity.projectPathKey, project);
        bundle.putParcelableArrayList(MainActivity.clipInitKey, clips);
        bundle.putInt(MainActivity.clipAddKey, 1);
        bundle.putLong(MainActivity.clipChangeTimeKey, System.nanoTime());
        // Built through setup so the editor is created, started and resumed before the service's
        // clips are checked.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class,
            new Intent(app, MainActivity.class).putExtra("bundle", bundle)).setup().get();
        // Blocks until the bound service holds both clips.
        runUntil(() -> service.get().getVideoClipCount() == 2);
        // A condition that is never true just runs the app for 1000 ms: 10 rounds of the loop.
        waitFor(() -> false, 1000);
        return editor;
    }

    /** Lets the app's threads and the main looper run until done, or for up to that many milliseconds. */
    private static boolean waitFor(BooleanSupplier done, int millis) throws InterruptedException {
        // Runs millis / 100 rounds, each sleeping 50 ms of real time and advancing the looper 100
        // ms; e.g. 10000 gives at most 100 rounds, about 5 s of real time. Below 100 no round runs
        // and only the final check is made.
        for (int i = 0; i < millis / 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** The editor's Save, the first button of its left bar. */
    private static void save(MainActivity editor) {
        // The fragment in R.id.fragment_left holds the bar's RecyclerView; its first child is the
        // Save item.
        RecyclerView left = (RecyclerView) editor.getFragmentManager().findFragmentById(R.id.fragment_left).getView().findViewById(R.id.recyclerview);
        left.getChildAt(0).performClick();
    }

    /** The share screen on a video of that many bytes, as the export (from 0) or the project list (1) opens it. */
    private Intent shareIntent(int from, int bytes) throws Exception {
        // Always in the temporary root; with 0 bytes nothing is written, so the file may not
        // exist, which the camera test uses to make its first copy fail.
        File video = new File(tmp.getRoot(), "Project.mp4");
        if (bytes > 0) {
            Files.write(video.toPath(), new byte[bytes]);
        }
        // The size extra is the given byte count, not a measured file length; the screen shows the
        // extra.
        return new Intent(app, ShareProjectActivity.class).putExtra("from_action", from).putExtra("mediaPath", video.getPath())
            .putExtra("mProjectName", "Trip").putExtra("mProjectDuration", "00:02")
            .putExtra("mProjectLastModifyTime", 1577880000000L).putExtra("mProjectSize", (long) bytes);
    }

    /** The share screen, shown with its window focused as on a phone. */
    private static ShareProjectActivity share(Intent intent) {
        // Window focus is given after setup, as a phone gives it once the screen is shown.
        return Robolectric.buildActivity(ShareProjectActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the share target at that place of the grid; its view. */
    private static TextView tapTarget(ShareProjectActivity screen, int position) {
        GridView grid = screen.findViewById(R.id.share_grid);
        // Idling before the click lets the grid lay out its children, and idling after runs the
        // work the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again after the tap so the caller sees the item's current text and selection.
        return grid.getChildAt(position).findViewById(R.id.grid_item_text);
    }

    /** The text of the window toast on top. */
    private static String toast(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // Window toasts are added as views to the window manager, so the last one added is taken;
        // with no views at all get(-1) throws.
        View last = views.get(views.size() - 1);
        // Null when the top view is not a TextView.
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    @Test
    public void savingRendersTheProjectWithTheLogoOfAFreeExportAndOpensTheShareScreen() throws Exception {
        // The engine's resources as the first start installs them, with a logo clip to append.
        File logo = new File(app.getFilesDir(), "Resources/SimpleVideo/logo_anim_720p.mp4");
        logo.getParentFile().mkdirs();
        logo.createNewFile();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(logo.getPath()),
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), "LOGO-FRAME".getBytes(StandardCharsets.UTF_8));
        String project = tmp.newFolder("project1").getPath();
        MainActivity editor = editor(project);
        save(editor);
        // Waits up to 10000 ms of looper time for the export's progress dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 10000));
        // An export may take many rounds, so up to 600 are allowed before the share screen must be
        // started.
        assertTrue(waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 60000));

        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareProjectActivity.class.getName(), intent.getComponent().getClassName());
        File mp4 = new File(project, "Project.mp4");
        assertEquals(mp4.getPath(), intent.getStringExtra("mediaPath"));
        // The temporary output is gone once the export is done.
        assertFalse(new File(project, "Project_temp.mp4").exists());
        // ISO_8859_1 maps every byte to one char, so a search through text can find the frame's
        // bytes inside binary data.
        assertTrue(new String(Files.readAllBytes(mp4.toPath()), StandardCharsets.ISO_8859_1).contains("LOGO-FRAME"));
        assertTrue(editor.isFinishing());

        ShareProjectActivity screen = share(intent);
        assertEquals("Trip", text(screen, R.id.media_name));
        // The size passed on exceeds the file's length; the line below checks the screen shows the
        // passed value.
        assertTrue(intent.getLongExtra("mProjectSize", 0) > mp4.length());
        assertEquals(screen.getString(R.string.project_size) + " : " + FileUtils.formatFileSize(intent.getLongExtra("mProjectSize", 0)),
            text(screen, R.id.media_size));
    }

    @Test
    public void cancellingTheProgressDialogStopsTheExportAndDropsItsFile() throws Exception {
        String project = tmp.newFolder("project1").getPath();
        MainActivity editor = editor(project);
        save(editor);
        File temp = new File(project, "Project_temp.mp4");
        // Waits for both the dialog and the temporary file, so the cancel comes while the export
        // is writing.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && temp.exists(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.progress_cancel).performClick();
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        // Two more seconds let the export's cleanup run before the files are checked.
        waitFor(() -> false, 2000);
        assertFalse(temp.exists());
        assertFalse(new File(project, "Project.mp4").exists());
        assertNull(shadowOf(editor).peekNextStartedActivity());
        // The encoder is let go, so that the next save can export.
        assertFalse(service.get().getPlayer().isEncoding());
        assertFalse(service.get().isExporting());
    }

    @Test
    public void aSaveWithinTenSecondsOfTheLastIsRefusedAndLeavesTheEditorTakingTaps() throws Exception {
        MainActivity editor = editor(tmp.newFolder("project1").getPath());
        save(editor);
        // Waits until the encoder runs, so the first save counts as a started export.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && service.get().getPlayer().isEncoding(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.progress_cancel).performClick();
        assertTrue(waitFor(() -> !service.get().isExporting(), 5000));
        save(editor); // seconds after the first
        // The refused save only shows a toast and leaves the center cover hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.check_update_get_resource), toast(editor));
        assertEquals(View.GONE, editor.findViewById(R.id.main_layout_center_cover).getVisibility());
        // Back must open the confirm dialog, which shows the editor still handles input.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theShareScreenShowsTheProjectAndSendsTheVideoToAppsByMailAndToThePreview() throws Exception {
        // From the project list with 2048 bytes, which the screen shows as 2048 / 1024 = 2.00KB.
        Intent intent = shareIntent(1, 2048);
        ShareProjectActivity screen = share(intent);
        assertEquals(screen.getString(R.string.project_duration) + " : 00:02", text(screen, R.id.media_duration));
        // The expected date is formatted in the default time zone, as the screen does, so the
        // check holds in any zone.
        assertEquals(screen.getString(R.string.project_modify) + " : " + new SimpleDateFormat("d/MM/yyyy").format(new Date(1577880000000L)),
            text(screen, R.id.media_modify));
        assertEquals(screen.getString(R.string.project_size) + " : 2.00KB", text(screen, R.id.media_size));
        Uri video = Uri.fromFile(new File(intent.getStringExtra("mediaPath")));

        // Position 0 with its app not installed shows a notice and starts nothing.
        tapTarget(screen, 0);
        assertEquals(screen.getString(R.string.instagram_notice), toast(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Once a package of that name is installed, the same tap sends the video to it.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);
        tapTarget(screen, 0);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(video, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Position 6 starts an intent that carries the mail intent in EXTRA_INTENT, as a chooser
        // intent does.
        tapTarget(screen, 6);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(video, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // The preview gets the exported video as the first item of its media list.
        screen.findViewById(R.id.share_preview).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditProPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<MediaData> list = preview.getParcelableArrayListExtra("mediaListOne");
        assertEquals(video.getPath(), list.get(0).getPath());
    }

    @Test
    public void saveToCameraCopiesIntoTheCameraFolderAndAFailedCopyFreesTheButton() throws Exception {
        // With 0 bytes the file is never written, so the first copy fails, and the button must be
        // unselected again and show its usual label.
        ShareProjectActivity screen = share(shareIntent(1, 0));
        TextView button = screen.findViewById(R.id.save_to_camera);
        button.performClick();
        assertTrue(waitFor(() -> !button.isSelected(), 3000));
        assertEquals(screen.getString(R.string.share_save_to_camera), button.getText().toString());

        // Then 300 * 1024 = 307200 bytes are written at the same path, so the second copy
        // succeeds.
        Files.write(new File(screen.mediaPath).toPath(), new byte[300 * 1024]);
        button.performClick();
        assertTrue(button.isSelected());
        // Expected name: project name, the modify time as yyyy_MM_dd, and the suffix _1, in
        // DCIM/Camera.
        File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/Trip_"
            + new SimpleDateFormat("yyyy_MM_dd").format(new Date(1577880000000L)) + "_1.mp4");
        assertTrue(waitFor(() -> !button.isSelected(), 5000));
        assertEquals(300 * 1024, copy.length());
        assertEquals(screen.getString(R.string.share_save_to_camera_notice, copy.getPath()), toast(screen));
        // The copy is handed to the media scanner so the gallery can list it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
    }

    /** Taps Vimeo and signs in as the WebView would: the login page redirects (to where, if given), the client catches it; the redirect. */
    private static String signInToVimeo(ShareProjectActivity screen, String redirect) throws Exception {
        // Position 5 is the sign-in item; tapping it starts the login page for a result.
        tapTarget(screen, 5);
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1949, login.intent.getIntExtra("shareId", 0));
        ShareLoginActivity page = Robolectric.buildActivity(ShareLoginActivity.class, login.intent).setup().get();
        // Opens the page's last loaded URL directly with redirects off, to read the 302 and its
        // Location as the WebView would get them.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page.webView).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        if (redirect == null) {
            redirect = connection.getHeaderField("Location");
        }
        // Reports the redirect as a page start, the point where the client reads the sign-in
        // result.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, redirect, null);
        runUntil(page::isFinishing);
        // Feeds the page's result code back to the screen, as returning from the page would.
        shadowOf(screen).receiveResult(login.intent, shadowOf(page).getResultCode(), null);
        return redirect;
    }

    /** The next service the app started, the billing service that the screen binds aside; null if none. */
    private static Intent nextService() {
        Intent intent;
        // Skips started services whose intent names no component, the billing bind among them;
        // null once the queue is empty.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Runs the upload that the screen started in the file service. */
    private static void runUpload() {
        Intent upload = nextService();
        assertEquals(FileService.class.getName(), upload.getComponent().getClassName());
        // startCommand(0, 1) runs the upload's onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(FileService.class, upload).create().startCommand(0, 1);
    }

    @Test
    public void vimeoSignsInKeepsTheTokenAndUploadsTheVideoWithItsProgressOnTheItem() throws Exception {
        ShareProjectActivity screen = share(shareIntent(1, 300 * 1024));
        String redirect = signInToVimeo(screen, null);
        assertEquals("Robin Sample", PrefUtils.getString("vimeoName", ""));
        // The kept token is the part of the redirect's fragment between "#access_token=" and "&".
        assertTrue(redirect.contains("#access_token=" + PrefUtils.getString("vimeoToken", "") + "&"));
        runUpload();
        TextView item = ((GridView) screen.findViewById(R.id.share_grid)).getChildAt(5).findViewById(R.id.grid_item_text);
        // Done when the service reports 100 and the item has left its selected, uploading state.
        assertTrue(waitFor(() -> FileService.getProgress() == 100 && !item.isSelected(), 10000));
        assertEquals(screen.getString(R.string.share_upload_succed), toast(screen));
        assertEquals("Robin Sample", item.getText().toString());
    }

    @Test
    public void aSignInWithoutATokenStartsNoUploadAndARefusedUploadShowsTheFailure() throws Exception {
        ShareProjectActivity screen = share(shareIntent(1, 1024));
        // A redirect whose fragment carries an error and no token must store no name and start no
        // upload.
        signInToVimeo(screen, "http://login.example/vimeo/done#error=access_denied");
        assertEquals("", PrefUtils.getString("vimeoName", ""));
        assertNull(nextService());

        // A sign-in kept from before whose token the service no longer knows.
        PrefUtils.putString("vimeoName", "Robin Sample");
        PrefUtils.putString("vimeoToken", "expired");
        // With a name already kept the tap uploads at once, shown by the item turning selected.
        TextView item = tapTarget(screen, 5);
        assertTrue(item.isSelected());
        runUpload();
        assertTrue(waitFor(() -> !item.isSelected(), 10000));
        // The failure toast shows, and the item goes back to the service's label.
        assertEquals(screen.getString(R.string.share_upload_fail), toast(screen));
        assertEquals(screen.getString(R.string.share_vimeo), item.getText().toString());
    }

    /** The unlock popup on show, once the store config has come; null if none shows. */
    private static PopupWindow popup(Activity screen) throws InterruptedException {
        // Two seconds let the store config arrive and the popup show.
        waitFor(() -> false, 2000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null both when no popup was made and when the latest one is no longer showing.
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The counts as the first export of the day leaves them. */
    private static void firstExportOfTheDay() {
        PrefUtils.putInt("export_count", 1);
        PrefUtils.putInt("show_count", 0);
        // Today's date in yyyy-MM-dd, so the counts count as today's.
        PrefUtils.putString("show_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Test
    public void theLockPopupShowsOnTheFirstShareOfTheDayNotPastTheDailyCountAndUnlocksItsItem() throws Exception {
        // The config allows three showings a day: once they are done, an export gets none.
        firstExportOfTheDay();
        // With three showings already done today, this export gets no popup.
        PrefUtils.putInt("show_count", 3);
        assertNull(popup(share(shareIntent(0, 1024))));

        firstExportOfTheDay();
        ShareProjectActivity screen = share(shareIntent(0, 1024));
        PopupWindow popup = popup(screen);
        View card = popup.getContentView();
        assertEquals("Mono", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals(screen.getString(R.string.share_unlock_desc), ((TextView) card.findViewById(R.id.lock_desc)).getText().toString());
        card.findViewById(R.id.button_2).performClick();
        assertTrue(MallDatabase.getInstance().isLocked("103", "filter"));
        assertEquals(screen.getString(R.string.share_unlock_succeed), ((TextView) card.findViewById(R.id.lock_desc)).getText().toString());
        // Showing the popup raised the count from 0 to 1.
        assertEquals(1, PrefUtils.getInt("show_count", 0));
        // After the unlock the same button opens the store detail and closes the popup.
        card.findViewById(R.id.button_2).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertFalse(popup.isShowing());
    }

    @Test
    public void theAdPopupShowsTheHouseAdAndOpensItsLink() throws Exception {
        File data = tmp.newFolder("server-data");
        // The config is served from this path under the temporary data folder; its Type of Ad
        // selects the ad card.
        File config = new File(data, "store-config.example/download/store/config.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("{\"CountPerDay\":\"3\",\"TimePerDay\":\"1\",\"Type\":\"Ad\",\"Ad\":{\"URL\":\"http://config.example/desktop.html\","
            + "\"Icon\":\"http://config.example/none.png\",\"TitleCN\":\"\",\"DescCN\":\"\",\"TitleEN\":\"Desktop editor\",\"DescEN\":\"On a computer.\"}}")
            .getBytes(StandardCharsets.UTF_8));
        // Points the local server at the temporary data; the finally clears it so other tests get
        // the default data.
        System.setProperty("stubs.server.data", data.getPath());
        try {
            firstExportOfTheDay();
            ShareProjectActivity screen = share(shareIntent(0, 1024));
            View card = popup(screen).getContentView();
            assertEquals("Desktop editor", ((TextView) card.findViewById(R.id.title)).getText().toString());
            card.findViewById(R.id.button_2).performClick();
            Intent ad = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, ad.getAction());
            // The ad's button opens its URL in a VIEW intent.
            assertEquals("http://config.example/desktop.html", ad.getDataString());
        } finally {
            System.clearProperty("stubs.server.data");
        }
    }
}
