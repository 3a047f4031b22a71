/*
 * Shows one store entry, taken from the serialized ResourceInfo in the intent, and pages its file
 * list, fetched on a background thread, through a ViewPager with an "i/n" label. On start it binds
 * MallService; DetailServiceConnection stores the returned DownloadBinder and sets serviceBound,
 * so a download can begin only after the bind completes. The state view is the screen's single
 * control. showState decides its label and whether a tap downloads. Binder callbacks, filtered by
 * task id, swap the label for the progress ring and back. The static helpers take their views as
 * arguments, so they use no activity state.
 */
package com.dortera.starvideo.small;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.h;
import com.dortera.starvideo.base.BaseActivity2;
import com.dortera.starvideo.small.download.CircularProgressBar;
import com.dortera.starvideo.small.download.DownloadBinder;
import com.dortera.starvideo.small.download.DownloadListener2;
import com.dortera.starvideo.small.download.MallService;
import com.dortera.starvideo.small.mall.MallDatabase;
import com.dortera.starvideo.small.mall.MallDetailFetchThread;
import com.dortera.starvideo.small.mall.MallFile;
import com.dortera.starvideo.small.mall.MallItem;
import com.dortera.starvideo.small.mall.MallLoadListener;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.dortera.starvideo.small.resources.ResourcePaths;
import com.dortera.starvideo.small.unlock.PopupListener;
import com.dortera.starvideo.small.unlock.PopupSource;
import com.dortera.starvideo.small.unlock.UnlockPopup;
import com.video.star.moviefx.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One store item (the extra "mallInfo"): its detail files page by page, and its state, where a
 * tap on Free (or on an unlocked item) downloads it through MallService with the progress shown,
 * and a tap on Lock opens the unlock popup.
 */
public class StoreDetailActivity extends BaseActivity2 implements View.OnClickListener, DownloadListener2 {
    /**
     * Null until showFiles stores a successful fetch result; a retry replaces it.
     */
    ArrayList<MallFile> resourceFiles;
    View pageNavigation;
    View pageIndicator;
    /**
     * DetailServiceConnection fills this and serviceBound; onClick and onDestroy check
     * serviceBound before touching the binder, which is null until then.
     */
    DownloadBinder downloadBinder;
    ResourceInfo resource;
    boolean serviceBound;

    private ViewPager viewPager;
    private h indicatorHelper;
    private DetailPagerAdapter pagerAdapter;
    private TextView stateText;
    private View downloadedMark;
    private CircularProgressBar progressBar;
    private View loadingView;
    private TextView loadingHint;
    /**
     * Built with this activity so the connection callback can write the package-private binder
     * fields above.
     */
    private DetailServiceConnection connection = new DetailServiceConnection(this);

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_store_detail);
        // A missing extra gives null here, and the next line then throws, so every caller must
        // pass "mallInfo".
        resource = (ResourceInfo) getIntent().getSerializableExtra("mallInfo");

        ((TextView) findViewById(R.id.title)).setText(resource.getFolderName());
        ((TextView) findViewById(R.id.title_desc)).setText(resource.getCoverUrl());
        viewPager = (ViewPager) findViewById(R.id.detail_view_pager);
        pageIndicator = findViewById(R.id.page_indicator);
        pageNavigation = findViewById(R.id.page_navigation);
        stateText = (TextView) findViewById(R.id.text_state);
        downloadedMark = findViewById(R.id.image_state);
        progressBar = (CircularProgressBar) findViewById(R.id.download_progress);
        loadingView = findViewById(R.id.loading_view);
        loadingHint = (TextView) findViewById(R.id.loading_hint);

        // Links the indicator to the pager now; the adapter is handed over later, in showFiles.
        indicatorHelper = new h((FixedIndicatorView) pageIndicator, viewPager);
        viewPager.addOnPageChangeListener(new DetailPageChangeListener(this));
        // -1 hides the ring and shows the item's state before any download has begun.
        showDownloadProgress(-1);
    }

    @Override
    protected void initData() {
        super.initData();
        // Binding is asynchronous: until the connection's callback runs, serviceBound stays false
        // and a tap on the state starts no download.
        bindService(new Intent(this, MallService.class), connection, BIND_AUTO_CREATE);
        // The fetch starts at once, in parallel with the bind.
        loadFiles();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        findViewById(R.id.button_cancel).setOnClickListener(this);
        stateText.setOnClickListener(this);
        loadingHint.setOnClickListener(this);
    }

    private void loadFiles() {
        loadingView.setVisibility(View.VISIBLE);
        loadingHint.setText(R.string.check_update_get_resource);
        // Disabled while loading, so a tap on the hint cannot start a second fetch; showRetry
        // enables it again.
        loadingHint.setEnabled(false);
        // The listener is called on the fetch thread, so each result is posted to the UI thread
        // before any view is touched.
        new MallDetailFetchThread(resource.getFileName(), resource.getGroupId(), new MallLoadListener() {
            @Override
            public void onLoaded(final ArrayList<?> items) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unchecked cast: the loaded list is taken to hold MallFile objects.
                        showFiles((ArrayList<MallFile>) items);
                    }
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRetry(loadingView, loadingHint);
                    }
                });
            }
        }, false).start();
    }

    private void showFiles(ArrayList<MallFile> files) {
        // The fetch may end after the user has left, and a finishing activity's views are then
        // left alone.
        if (isFinishing()) return;
        resourceFiles = files;
        loadingView.setVisibility(View.GONE);
        loadingHint.setVisibility(View.GONE);
        // A new adapter on every successful load, so a retry replaces the pages instead of adding
        // to them.
        pagerAdapter = new DetailPagerAdapter(this, getSupportFragmentManager());
        indicatorHelper.a(pagerAdapter);
        // Sets the label for the page already shown; later changes come through
        // DetailPageChangeListener.
        handlePageSelected(viewPager.getCurrentItem());
    }

    /** The list couldn't be had: the hint says so, and a tap on it loads the list again. */
    static void showRetry(View loadingView, TextView loadingHint) {
        loadingView.setVisibility(View.GONE);
        loadingHint.setText(R.string.common_net_error);
        loadingHint.setEnabled(true);
        loadingHint.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on pagerAdapter being set, which showFiles does before its first call. Example:
     * position 0 with 5 pages gives "1/5".
     */
    void handlePageSelected(int position) {
        ((TextView) pageNavigation).setText((position + 1) + "/" + pagerAdapter.a());
    }

    /** progress from 0 to 1 shows the ring; -1 (none) or 1 shows the item's state instead. */
    void showDownloadProgress(float progress) {
        // This is an exact float comparison. onProgress yields 1 only when done equals total, for
        // example 500 of 500 gives 1.0f, so a finished transfer shows the state again.
        if (progress == -1 || progress == 1) {
            progressBar.setVisibility(View.GONE);
            showState(resource, stateText, downloadedMark);
        } else {
            stateText.setVisibility(View.GONE);
            downloadedMark.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Shows an item's state as the store's list does: a paid item says Purchase (no purchase is
     * ever recorded), a locked one Lock until an unlock is recorded, and a free or unlocked one
     * Free, or the downloaded mark once all its items lie in their resource folders. Returns
     * whether a tap downloads it.
     */
    static boolean showState(ResourceInfo info, TextView stateText, View downloadedMark) {
        // Type 2 is paid. An item is free when it is not paid and needs no unlock. Download status
        // is checked only for free items, so a locked item never shows the downloaded mark.
        boolean free = info.getType() != 2 && !needsUnlock(info);
        boolean downloaded = free && isDownloaded(info);
        stateText.setText(info.getType() == 2 ? R.string.store_Purchase : free ? R.string.store_free : R.string.store_lock);
        stateText.setVisibility(downloaded ? View.GONE : View.VISIBLE);
        downloadedMark.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        // True only for a free item that is not yet downloaded. onClick uses this one call both to
        // refresh the label and to decide whether to download.
        return free && !downloaded;
    }

    /** A locked item, neither free nor paid, whose unlock isn't recorded. */
    static boolean needsUnlock(ResourceInfo info) {
        // Type 1 never needs an unlock. isLocked is read here as "an unlock is recorded", the same
        // record that addLock writes in the popup's confirm.
        return info.getType() != 1 && info.getType() != 2
                && !MallDatabase.getInstance().isLocked(info.getFileName(), info.getGroupId());
    }

    /**
     * The store's unlock popup for the item. Its confirm records the unlock, and the state then
     * shows Free; its download button then taps that state.
     */
    static void showUnlockPopup(Activity activity, final ResourceInfo info, final TextView stateText, final View downloadedMark) {
        UnlockPopup popup = new UnlockPopup(activity, PopupSource.Store);
        popup.setItem(info);
        popup.setListener(new PopupListener() {
            @Override
            public void onConfirm(UnlockPopup popup) {
                popup.onUnlockSucceeded();
                // Records the unlock first, so the following showState reads it and switches the
                // label to Free.
                MallDatabase.getInstance().addLock(info.getFileName(), info.getGroupId());
                showState(info, stateText, downloadedMark);
            }

            @Override
            public void onDownload(UnlockPopup popup, PopupSource source) {
                popup.dismiss();
                // performClick goes into the activity's onClick for text_state, which starts the
                // download only if the service is bound.
                stateText.performClick();
            }

            @Override
            public void onLater(UnlockPopup popup) {
                popup.dismiss();
            }

            @Override
            public void onClose(UnlockPopup popup) {
                popup.dismiss();
            }
        });
        popup.showAt(stateText, true);
        popup.loadConfig();
    }

    /** As MallAdapter.bindFreeState: "content" counts as downloaded. */
    private static boolean isDownloaded(ResourceInfo info) {
        // The "content" group counts as downloaded without any look at the files.
        if ("content".equals(info.getGroupId())) return true;
        // An empty item list also gives true.
        for (MallItem item : info.getItems()) {
            if (!isDownloaded(item)) {
                return false;
            }
        }
        return true;
    }

    /** An item is downloaded when its resource folder holds files and its download is recorded. */
    public static boolean isDownloaded(MallItem item) {
        // list() returns null when the folder is missing or is not a directory; that and an empty
        // folder both count as not downloaded.
        String[] files = new File(ResourcePaths.getResourceDir(item.getDownloadUrl(), item.getCategory())).list();
        return files != null && files.length > 0
                && MallDatabase.getInstance().hasDownloadRecord(String.valueOf(item.getId()), item.getCategory());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                finish();
                break;
            case R.id.loading_hint:
                loadFiles();
                break;
            case R.id.text_state:
                // If the service is not bound, showState is skipped by short-circuit and control
                // falls to the unlock check, so a tap on a free item then does nothing.
                if (serviceBound && showState(resource, stateText, downloadedMark)) {
                    downloadBinder.startTask(resource);
                    // 0 shows the ring at once, before the first progress callback arrives.
                    showDownloadProgress(0);
                } else if (needsUnlock(resource)) {
                    showUnlockPopup(this, resource, stateText, downloadedMark);
                }
                break;
        }
    }

    @Override
    public void onProgress(final String taskId, final int done, final long total, int itemIndex, int itemCount) {
        // This item's task id is "1" followed by its key; callbacks for any other id are ignored.
        if (taskId.equals("1" + resource.getKey())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fraction is done over total, for example 250 of 1000 gives 0.25.
                    showDownloadProgress(done * 1.0f / total);
                }
            });
        }
    }

    @Override
    public void onSpeed(String taskId, int done, long total, int itemIndex, int itemCount) {
    }

    /** The task has ended well (see DownloadBinder). */
    @Override
    public void onStart(String taskId) {
        onFinish(taskId);
    }

    /** The task has failed (see DownloadBinder); either way the item's state shows again. */
    @Override
    public void onFinish(String taskId) {
        if (taskId.equals("1" + resource.getKey())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadProgress(-1);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed only when bound, because downloadBinder is null before that.
        if (serviceBound) downloadBinder.removeListener(this);
        unbindService(connection);
        super.onDestroy();
    }
}
