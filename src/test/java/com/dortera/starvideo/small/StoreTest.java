/*
 * Drives the resource store screens under Robolectric against a local server rule. The tabs list
 * items with their states, and an item's detail page either downloads it or leaves it to buy. A
 * bad checksum is rejected, pages step through an item's files, and locked items unlock and then
 * download. Before each test the store's singletons are cleared by reflection and the download
 * service is bound to the application, so every test starts empty and detail pages can reach the
 * binder. The helpers tap views, then pump the main looper through idle and waitFor, because
 * lists, downloads and images arrive from worker threads.
 */
package com.dortera.starvideo.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.utils.MediaPaths;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.small.download.DownloadListener2;
import com.dortera.starvideo.small.download.MallService;
import com.dortera.starvideo.small.mall.MallDatabase;
import com.dortera.starvideo.small.mall.MallRepository;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.dortera.starvideo.small.resources.ResourcePaths;
import com.video.star.moviefx.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.LocalServerRule;

/** The store as a user meets it: its tabs, an item's pages, a download, over the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    /** Each test is a fresh install: the store's singletons are made again on its application. */
    @Before
    public void freshInstallWithTheDownloadServiceBoundAsTheDeviceWould() throws Exception {
        // Robolectric makes a new application for each test, so a static instance kept from an
        // earlier test would carry that test's context and records; setting the field to null
        // drops it.
        for (Class<?> single : new Class<?>[]{MallDatabase.class, MallRepository.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Robolectric does not start a service on bindService by itself; registering this
        // service's own binder for the intent makes the detail pages' bind connect, which the
        // tests then wait for through serviceBound.
        MallService service = Robolectric.setupService(MallService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), MallService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), MallService.class), service.onBind(null));
    }

    @Test
    public void theFilterTabListsTheServersItemsWithTheirStates() throws Exception {
        // Index 2 is the filter tab in openTab's type table.
        RecyclerView list = openTab(Robolectric.buildActivity(StoreMallActivity.class).setup().get(), 2);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        assertEquals(3, list.getAdapter().getItemCount()); // "Future" needs a newer app
        // Each row reads title then state; the third item is locked, so its lock icon is visible.
        assertEquals("Warm Free", row(list, 0));
        assertEquals("Cool Buy", row(list, 1));
        assertEquals("Mono Locked", row(list, 2));
        assertEquals(View.VISIBLE, rowView(list, 2).findViewById(R.id.lock_state).getVisibility());

        MallDatabase.getInstance().addLock("103", "filter"); // as the unlock popup's confirm records it
        // A new screen reads the store database again, so the recorded unlock turns the third row
        // Free and hides its lock.
        RecyclerView again = openTab(Robolectric.buildActivity(StoreMallActivity.class).setup().get(), 2);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0);
        assertEquals("Mono Free", row(again, 2));
        assertEquals(View.GONE, rowView(again, 2).findViewById(R.id.lock_state).getVisibility());
    }

    @Test
    public void anOfflineTabShowsItsRetryAndRetryListsTheItems() throws Exception {
        // Stopping the server before the screen opens makes tab 3, the overlay tab, fail to load
        // and show its retry layout.
        server.stop();
        StoreMallActivity store = Robolectric.buildActivity(StoreMallActivity.class).setup().get();
        RecyclerView list = openTab(store, 3);
        // The retry views belong to the tab layout around the list, so they are looked up from the
        // list's parent.
        View tab = (View) list.getParent();
        waitFor(() -> tab.findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE);

        // Restarting before tapping retry lets the reload reach the server; the two overlay items
        // then show.
        server.start();
        tab.findViewById(R.id.pic_retry).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Sparkle Free", row(list, 0));
        assertEquals("Frame Buy", row(list, 1));
    }

    /** The start learnt of a newer filter list; offline, the list already had still shows. */
    @Test
    public void offlineATabShowsTheListItHadWhenANewerOneIsAnnounced() throws Exception {
        RecyclerView list = openTab(Robolectric.buildActivity(StoreMallActivity.class).setup().get(), 2);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The first visit has cached the filter list; announcing version "2" marks it as outdated
        // just as the server goes down.
        WSApplication.getInstance().setResourceVersion("filter", "2");
        server.stop();

        RecyclerView again = openTab(Robolectric.buildActivity(StoreMallActivity.class).setup().get(), 2);
        // Waits for either an adapter or the retry layout; the count check then shows the cached
        // three items were used instead of the retry.
        waitFor(() -> again.getAdapter() != null || ((View) again.getParent()).findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE);
        assertEquals(3, again.getAdapter().getItemCount());
        server.start();
        // No fetch succeeded, so hasNewVersion still reports the filter list as outdated.
        assertTrue(ResourcePaths.hasNewVersion("filter"));
    }

    @Test
    public void aFreeItemDownloadsIntoTheFilterFolderAndAPaidOneStaysToBuy() throws Exception {
        StoreMallActivity store = Robolectric.buildActivity(StoreMallActivity.class).setup().get();
        RecyclerView list = openTab(store, 2);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // Row 0 is the free Warm item; tapping its state label starts the download once the page
        // is bound to the service.
        Activity detail = openItem(store, list, 0);
        TextView state = detail.findViewById(R.id.text_state);
        waitFor(() -> ((StoreDetailActivity) detail).serviceBound);
        state.performClick();
        File folder = new File(MediaPaths.getFilterDir(), "warm");
        // The download is done when both the state label and the progress bar are gone; the file
        // must then be unpacked into the warm folder and a record stored under id 101.
        waitFor(() -> state.getVisibility() == View.GONE && detail.findViewById(R.id.download_progress).getVisibility() == View.GONE);
        assertTrue(new File(folder, "warm.png").isFile());
        assertTrue(MallDatabase.getInstance().hasDownloadRecord("101", "filter"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_state).getVisibility());
        // The store list updates its own row as well, shown by the downloaded mark on row 0.
        waitFor(() -> rowView(list, 0).findViewById(R.id.image_state).getVisibility() == View.VISIBLE);

        // Row 1 is paid: tapping its state must leave it at Buy, start no task with that id and
        // create no folder.
        Activity paid = openItem(store, list, 1);
        waitFor(() -> ((StoreDetailActivity) paid).serviceBound);
        ((TextView) paid.findViewById(R.id.text_state)).performClick();
        assertEquals("Buy", ((TextView) paid.findViewById(R.id.text_state)).getText().toString());
        assertFalse(((StoreDetailActivity) paid).downloadBinder.isRunning("1filter|102"));
        assertFalse(new File(MediaPaths.getFilterDir(), "cool").exists());
    }

    @Test
    public void aZipThatDoesNotMatchItsMd5IsNeitherUnpackedNorRecorded() throws Exception {
        StoreMallActivity store = Robolectric.buildActivity(StoreMallActivity.class).setup().get();
        RecyclerView list = openTab(store, 2);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The detail page is opened by hand so the item's expected checksum can be changed in the
        // intent first; the downloaded zip then cannot match it.
        rowView(list, 0).findViewById(R.id.item_image_view).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        ((ResourceInfo) intent.getSerializableExtra("mallInfo")).getItems().get(0).setDownloadUrlMd5("0123456789abcdef0123456789abcdef");
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.serviceBound);

        // StringBuffer because the callbacks arrive on a worker thread; the assertion expects only
        // the onFinish entry to have been appended.
        final StringBuffer ended = new StringBuffer();
        detail.downloadBinder.addListener(new DownloadListener2() {
            @Override public void onFinish(String taskId) { ended.append("failed"); }
            @Override public void onProgress(String taskId, int progress, long downloaded, int total, int speed) { }
            @Override public void onSpeed(String taskId, int speed, long eta, int progress, int downloaded) { }
            @Override public void onStart(String taskId) { ended.append("succeeded"); }
        });
        ((View) detail.findViewById(R.id.text_state)).performClick();
        waitFor(() -> ended.length() > 0);
        // One more idle lets the page handle the end of the task on the main thread before its
        // label is read.
        idle();
        assertEquals("failed", ended.toString());
        assertEquals("Free", ((TextView) detail.findViewById(R.id.text_state)).getText().toString());
        // A checksum mismatch must leave neither an unpacked folder nor a download record, and the
        // label goes back to Free.
        assertFalse(new File(MediaPaths.getFilterDir(), "warm").exists());
        assertFalse(MallDatabase.getInstance().hasDownloadRecord("101", "filter"));
    }

    @Test
    public void anItemsDetailPagePagesThroughItsFiles() throws Exception {
        StoreMallActivity store = Robolectric.buildActivity(StoreMallActivity.class).setup().get();
        RecyclerView list = openTab(store, 2);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Activity detail = openItem(store, list, 0);
        TextView page = detail.findViewById(R.id.page_navigation);
        // The first item has two preview files, so the pager starts at 1/2.
        waitFor(() -> "1/2".equals(page.getText().toString()));

        ((ViewPager) detail.findViewById(R.id.detail_view_pager)).setCurrentItem(1);
        assertEquals("2/2", page.getText().toString());
        ImageView image = ((StoreDetailActivity) detail).getSupportFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.detail_image);
        // The second page loads its picture in the background; the bitmap width must reach 160
        // pixels, and the file must be cached under the web folder's filter subfolder.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
        assertTrue(new File(MediaPaths.getWebDir() + "filter", "detail-Still.png").isFile());
    }

    @Test
    public void aCollectionListsItsItemsAndShowsTheChosenOnesFiles() throws Exception {
        StoreMallActivity store = Robolectric.buildActivity(StoreMallActivity.class).setup().get();
        // Index 1 is the collection tab.
        RecyclerView list = openTab(store, 1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        StoreCollectionDetailActivity collection = (StoreCollectionDetailActivity) openItem(store, list, 0);
        waitFor(() -> collection.contentLayout.getVisibility() == View.VISIBLE);

        ListView items = collection.findViewById(R.id.resource_list);
        // Three resource groups; each row joins title and count, so "Filters(2)" is a group of
        // two.
        assertEquals(3, items.getCount());
        assertEquals("Filters(2)", rowText(items, 0));
        assertEquals("Overlays(1)", rowText(items, 1));
        assertEquals("2", String.valueOf(collection.contentPager.getAdapter().getCount()));

        // Choosing the overlay row loads that group's single file; with one page the indicator is
        // hidden.
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle();
        assertEquals("1/1", ((TextView) collection.pageNavigation).getText().toString());
        assertEquals(View.GONE, collection.pageIndicator.getVisibility());
    }

    @Test
    public void aLockedFilterAndALockedCollectionUnlockOnTheirPagesAndThenDownload() throws Exception {
        StoreMallActivity store = Robolectric.buildActivity(StoreMallActivity.class).setup().get();
        RecyclerView filters = openTab(store, 2);
        waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() > 0);
        // Row 2 is the locked Mono filter.
        unlockAndDownload(openItem(store, filters, 2), "Mono");
        assertTrue(MallDatabase.getInstance().isLocked("103", "filter"));
        assertTrue(new File(MediaPaths.getFilterDir(), "mono/mono.png").isFile());

        RecyclerView collections = openTab(store, 1);
        // More than one row is awaited because row 1, the Winter collection, is used next.
        waitFor(() -> collections.getAdapter() != null && collections.getAdapter().getItemCount() > 1);
        unlockAndDownload(openItem(store, collections, 1), "Winter");
        // The collection's unlock is stored under 502, and its download records element 302 as
        // downloaded.
        assertTrue(MallDatabase.getInstance().isLocked("502", "collection"));
        assertTrue(MallDatabase.getInstance().hasDownloadRecord("302", "element"));
    }

    /** Taps Lock on the page, confirms its popup, and taps the popup's download once the page says Free. */
    private static void unlockAndDownload(Activity page, String title) throws Exception {
        TextView state = page.findViewById(R.id.text_state);
        // The page must start Locked; the tap below opens the unlock popup.
        assertEquals("Locked", state.getText().toString());
        state.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(title, ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString());
        // The popup's second button first confirms the unlock, turning the page's label Free; a
        // second tap starts the download and closes the popup.
        popup.getContentView().findViewById(R.id.button_2).performClick();
        assertEquals("Free", state.getText().toString());
        popup.getContentView().findViewById(R.id.button_2).performClick();
        assertFalse(popup.isShowing());
        // The downloaded mark on the page shows that the download finished.
        waitFor(() -> page.findViewById(R.id.image_state).getVisibility() == View.VISIBLE);
    }

    private static RecyclerView openTab(StoreMallActivity store, int index) {
        ((ViewGroup) store.findViewById(R.id.mall_indicator)).getChildAt(index).performClick();
        idle();
        // Each tab index maps to the intent_type its fragment gets in its arguments; the fragment
        // with that type owns the list.
        String type = new String[]{"featured", "collection", "filter", "overlay", "element", "content"}[index];
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("intent_type"))) return f.getView().findViewById(R.id.recycler_view);
        }
        // No fragment of that type means the tab never opened.
        throw new AssertionError(type);
    }

    /** Taps an item's picture and opens the screen that it starts. */
    private static Activity openItem(Activity store, RecyclerView list, int position) throws Exception {
        rowView(list, position).findViewById(R.id.item_image_view).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        // The started screen's class is read from the intent, so one helper opens either a detail
        // page or a collection page.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View rowView(RecyclerView list, int position) {
        // Scrolling and idling first lets the RecyclerView bind the row;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String row(RecyclerView list, int position) {
        View row = rowView(list, position);
        // Title and state joined by a space, for example "Warm Free".
        return ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.text_state)).getText();
    }

    private static String rowText(ListView list, int position) {
        View row = list.getChildAt(position);
        // No separator is added, so the count view's text follows the title directly.
        return ((TextView) row.findViewById(R.id.resource_title)).getText() + "" + ((TextView) row.findViewById(R.id.resource_count)).getText();
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms and runs what falls due, so delayed posts fire
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main thread until the condition holds, while the app's worker threads go on. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of a 50 ms idle and a 25 ms sleep, about 10 s of real time and 20 s
        // of looper time; the final assertion fails the test if the condition never held.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
