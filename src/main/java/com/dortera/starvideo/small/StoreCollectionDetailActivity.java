/*
 * Shows one store collection and lets the user download it. initViews reads the ResourceInfo and
 * wires up the list, pager and indicator. initData binds MallService and starts loading the
 * details. Detail batches collect in categoryResources on the UI thread, and a final null triggers
 * loadCategory for the chosen item. Download callbacks arrive off the UI thread and are filtered
 * by the task id "1" plus the key before they update the ring there. downloadBinder is only usable
 * once the connection has set serviceBound.
 */
package com.dortera.starvideo.small;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.h;
import com.dortera.starvideo.base.BaseActivity2;
import com.dortera.starvideo.small.download.CircularProgressBar;
import com.dortera.starvideo.small.download.DownloadBinder;
import com.dortera.starvideo.small.download.DownloadListener2;
import com.dortera.starvideo.small.download.MallService;
import com.dortera.starvideo.small.mall.MallDetailThread;
import com.dortera.starvideo.small.mall.MallFile;
import com.dortera.starvideo.small.mall.MallItem;
import com.dortera.starvideo.small.mall.MallLoadListener;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.video.star.moviefx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A store collection (the extra "mallInfo"): the list of its items, one per category, with the
 * chosen one's detail files page by page, and the collection's state, where a tap on Free (or on
 * an unlocked collection) downloads all its items through MallService with the progress shown,
 * and a tap on Lock opens the unlock popup.
 */
public class StoreCollectionDetailActivity extends BaseActivity2 implements View.OnClickListener, DownloadListener2 {
    /**
     * An index into categories; it starts at 0, so the first item shows first.
     */
    int selectedCategory;
    View contentLayout;
    ViewPager contentPager;
    View pageIndicator;
    View pageNavigation;
    View loadingView;
    TextView loadingHint;
    ResourceListAdapter categoryAdapter;
    ArrayList<MallItem> categories;
    /** The detail files by category, as they arrive. */
    Map<String, List<MallFile>> categoryResources = new HashMap<>();
    /** The page last shown, by category index. */
    SparseIntArray pagePositions = new SparseIntArray();
    DownloadBinder downloadBinder;
    ResourceInfo resource;
    /**
     * Set by the connection; it guards every use of downloadBinder.
     */
    boolean serviceBound;

    private CollectionPagerAdapter pagerAdapter;
    private TextView stateText;
    private View downloadedMark;
    private CircularProgressBar progressBar;
    private CollectionServiceConnection connection = new CollectionServiceConnection(this);

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_store_collection_detail);
        // The extra must be present, because resource and categories are used throughout.
        resource = (ResourceInfo) getIntent().getSerializableExtra("mallInfo");
        categories = resource.getItems();

        ((TextView) findViewById(R.id.title)).setText(resource.getFolderName());
        ((TextView) findViewById(R.id.title_desc)).setText(resource.getCoverUrl());
        contentLayout = findViewById(R.id.content_layout);
        contentPager = (ViewPager) findViewById(R.id.content_pager);
        pageIndicator = findViewById(R.id.page_indicator);
        pageNavigation = findViewById(R.id.page_navigation);
        loadingView = findViewById(R.id.loading_view);
        loadingHint = (TextView) findViewById(R.id.loading_hint);
        stateText = (TextView) findViewById(R.id.text_state);
        downloadedMark = findViewById(R.id.image_state);
        progressBar = (CircularProgressBar) findViewById(R.id.download_progress);

        categoryAdapter = new ResourceListAdapter(this);
        ListView list = (ListView) findViewById(R.id.resource_list);
        list.setAdapter(categoryAdapter);
        list.setOnItemClickListener(new CollectionItemClickListener(this));
        pagerAdapter = new CollectionPagerAdapter(this, getSupportFragmentManager());
        new h((FixedIndicatorView) pageIndicator, contentPager).a(pagerAdapter);
        contentPager.addOnPageChangeListener(new CollectionPageChangeListener(this));
        // -1 shows the collection's state rather than the ring.
        updateDownloadProgress(-1, 0, 0);
    }

    @Override
    protected void initData() {
        super.initData();
        // Binding completes later, so until then a tap on the state skips the download branch.
        bindService(new Intent(this, MallService.class), connection, BIND_AUTO_CREATE);
        loadDetails();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        findViewById(R.id.button_cancel).setOnClickListener(this);
        stateText.setOnClickListener(this);
        loadingHint.setOnClickListener(this);
    }

    /** Fetches every item's detail files; MallDetailThread ends with onLoaded(null). */
    private void loadDetails() {
        loadingView.setVisibility(View.VISIBLE);
        loadingHint.setText(R.string.check_update_get_resource);
        loadingHint.setEnabled(false);
        new MallDetailThread(categories, new MallLoadListener() {
            @Override
            public void onLoaded(final ArrayList<?> items) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (items != null) {
                            // The batch's first file supplies the key, so a batch must hold at
                            // least one file.
                            categoryResources.put(((MallFile) items.get(0)).getFileType(), (List<MallFile>) items);
                        } else if (!isFinishing()) {
                            categoryAdapter.notifyDataSetChanged();
                            loadCategory();
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        }, false).start();
    }

    /** Shows the chosen category's files on the page last shown for it, or the retry hint. */
    void loadCategory() {
        List<MallFile> files = categoryResources.get(categories.get(selectedCategory).getCategory());
        // A category whose batch never arrived shows the retry hint; tapping the hint runs
        // loadDetails again.
        if (files == null) {
            StoreDetailActivity.showRetry(loadingView, loadingHint);
            return;
        }
        loadingView.setVisibility(View.GONE);
        loadingHint.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        contentPager.setVisibility(View.VISIBLE);
        pagerAdapter.updateItems(new ArrayList<>(files));
        pagerAdapter.notifyDataSetChanged();
        // Returns to the page last shown, without animation.
        contentPager.setCurrentItem(pagePositions.get(selectedCategory), false);
        refreshCurrentPage();
    }

    void refreshCurrentPage() {
        ((TextView) pageNavigation).setText((contentPager.getCurrentItem() + 1) + "/" + pagerAdapter.a());
    }

    /** As MallItemHolder.setProgressDetailed: the ring with "done/total" items, else the state. */
    void updateDownloadProgress(float progress, int done, int total) {
        // -1 means idle and 1 means done, and both show the state. For example, 0.4 shows the ring
        // at 40%.
        if (progress == -1 || progress == 1) {
            progressBar.setVisibility(View.GONE);
            StoreDetailActivity.showState(resource, stateText, downloadedMark);
        } else {
            stateText.setVisibility(View.GONE);
            downloadedMark.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress, done, total);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                finish();
                break;
            case R.id.loading_hint:
                loadDetails();
                break;
            case R.id.text_state:
                // The download starts only when bound and showState, which also redraws the state,
                // returns true. Otherwise a collection that needs unlocking gets the popup, and in
                // any other case nothing happens.
                if (serviceBound && StoreDetailActivity.showState(resource, stateText, downloadedMark)) {
                    downloadBinder.startTask(resource);
                    // The ring starts at 0 with one step per item.
                    updateDownloadProgress(0, 0, categories.size());
                } else if (StoreDetailActivity.needsUnlock(resource)) {
                    StoreDetailActivity.showUnlockPopup(this, resource, stateText, downloadedMark);
                }
                break;
        }
    }

    @Override
    public void onProgress(final String taskId, final int done, final long total, final int itemIndex, final int itemCount) {
        // Only this collection's task counts; for key "abc" the id is "1abc".
        if (taskId.equals("1" + resource.getKey())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example, done 300 of total 1000 gives 0.3.
                    updateDownloadProgress(done * 1.0f / total, itemIndex, itemCount);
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

    /** The task has failed (see DownloadBinder); either way the collection's state shows again. */
    @Override
    public void onFinish(String taskId) {
        if (taskId.equals("1" + resource.getKey())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDownloadProgress(-1, 0, 0);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed only when bound, but the connection is always unbound.
        if (serviceBound) downloadBinder.removeListener(this);
        unbindService(connection);
        super.onDestroy();
    }
}
