/*
 * Lets the user pick media from five tabbed sources and hand the chosen items to MainActivity.
 * initData builds the five GridFragment tabs in a fixed order, and the index-based code in
 * onActivityResult, onPageSelected, onKeyDown and onClick relies on that order. Pressing next
 * gathers every tab's selected paths into selectedPaths and starts an AlbumImportThread. Progress
 * and results come back as Handler messages that handleMessage turns into dialog updates, and the
 * finish message launches MainActivity. The isActive flag is shared by the dialogs, the click
 * handlers and downloadFile, and clearing it stops a running download and blocks the final launch.
 */
package com.dortera.starvideo.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortera.starvideo.base.ActivityNavigator;
import com.dortera.starvideo.base.BaseActivity2;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.fragment.AlbumFragment;
import com.dortera.starvideo.fragment.AlbumFragment2;
import com.dortera.starvideo.fragment.DeviceAlbumFragment;
import com.dortera.starvideo.fragment.GridFragment;
import com.dortera.starvideo.fragment.InstagramAlbumFragment;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.share.DownloadListener;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.ProgressView;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.filmorago.view.dialog.ProgressDialog;
import com.cydalin.filmorago.view.dialog.ProgressListener;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenvanex.ads.AdConfig;

/**
 * Acts as its own Handler callback, page listener and click listener, so all tab, button and
 * message handling lands in the methods of this one class.
 */
public class AlbumDeviceActivity extends BaseActivity2 implements Handler.Callback, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Sent when next is pressed with at least one path; handleMessage shows the dialog at item 1
     * of selectedPaths.size().
     */
    private final int MSG_DOWNLOADING      = 0x1110;
    /**
     * Handled like 4117: dismisses the dialog and, if msg.obj is an ArrayList, opens MainActivity
     * with that list.
     */
    private final int MSG_DOWNLOAD_FINISH  = 0x1111;

    private final String tag = "AlbumDeviceActivity";

    /**
     * Set by the not-supported dialog: true for button action 1 and false for action 0, just
     * before notifyWaiters wakes threads waiting on lock.
     */
    boolean userChoice = false;
    // Monitor notified once the user has answered the "not supported" dialog
    Object lock = new Object();
    /**
     * Cleared by cancel, by dialog action 3 and by onDestroy, and set again by next. downloadFile
     * stops reading while it is false, and handleMessage skips the MainActivity launch.
     */
    boolean isActive = true;

    private TextView cancelView;
    private TextView nextView;
    private ViewPager viewPager;
    private Button localVideoButton;
    private Button localPhotoButton;
    private Button facebookButton;
    private Button instagramButton;
    private Button googleButton;
    private TextView selectedCountView;

    /**
     * Index equals page position: 0 local video, 1 local photo, 2 AlbumFragment, 3
     * InstagramAlbumFragment, 4 DeviceAlbumFragment. Casts elsewhere depend on this order.
     */
    List<GridFragment> tabFragments;
    private ProgressDialog loadingDialog;
    static volatile int instanceCount = 0;
    private ProgressView progressView;

    Handler handler;
    /**
     * Rebuilt on each next press and read by handleMessage for the total shown in the progress
     * dialog.
     */
    ArrayList<String> selectedPaths;
    private AlbumImportThread downloadThread;
    private AlbumPagerAdapter pagerAdapter;
    private int currentTab;
    /**
     * Read from the intent and forwarded to MainActivity under clipAddKey. When it is 1, the
     * cancel button becomes a back button and an empty selection shows a notice instead of
     * finishing.
     */
    int albumFlag = -1;
    /**
     * Set in onPause so that onResume reloads the current tab only after a real pause, not on the
     * first resume.
     */
    private boolean paused;
    /**
     * Put into the result bundle under MainActivity.projectPathKey when the import finishes.
     */
    String pendingTag;

    protected void starttaiomegodecembersepthember() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_album);

        AdConfig.loadAndShowAds("load_and_show_album_device_activity",AlbumDeviceActivity.this);

        cancelView = (TextView) findViewById(R.id.button_cancel);
        nextView = (TextView) findViewById(R.id.button_next);
        viewPager = (ViewPager) findViewById(R.id.view_pager_media);
        localVideoButton = (Button) findViewById(R.id.album_local_video);
        localPhotoButton = (Button) findViewById(R.id.album_local_photo);
        facebookButton = (Button) findViewById(R.id.album_web_facebook);
        instagramButton = (Button) findViewById(R.id.album_web_instagram);
        googleButton= (Button) findViewById(R.id.album_web_google);
        selectedCountView = (TextView) findViewById(R.id.selected_count);
        progressView = (ProgressView) findViewById(R.id.progress);
    }

    @Override
    protected void initData() {
        // The extra is required: the default -1 throws, so callers must always pass albumFlag.
        albumFlag = getIntent().getIntExtra("albumFlag", -1);

        if (albumFlag == -1) {
            throw new RuntimeException("intent must add albumFlag");
        } else if (albumFlag == 1) {
            Drawable back = getResources().getDrawable(R.drawable.main_btn_back_selector);
            cancelView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, back, null, null);
            cancelView.setText(R.string.umeng_back);
        }

        isActive = true;
        selectedPaths = new ArrayList<String>();
        // A limit of 5 keeps all five tab fragments alive, so selections in tabs the user has left
        // are still there when getSelectedCount and next read them.
        viewPager.setOffscreenPageLimit(5);
        tabFragments = new ArrayList<GridFragment>();

        AlbumFragment2 localVideoFragment = new AlbumFragment2();
        localVideoFragment.setKeyword("typeLocalVideo");
        tabFragments.add(localVideoFragment);

        AlbumFragment2 localPhotoFragment = new AlbumFragment2();
        localPhotoFragment.setKeyword("typeLocalPhoto");
        tabFragments.add(localPhotoFragment);

        AlbumFragment facebookFragment = new AlbumFragment();
        facebookFragment.setKeyword("typeWebFacebook");
        tabFragments.add(facebookFragment);

        InstagramAlbumFragment instagramAlbumFragment = new InstagramAlbumFragment();
        instagramAlbumFragment.setKeyword("typeWebInstagram");
        tabFragments.add(instagramAlbumFragment);

        DeviceAlbumFragment googleFragment = new DeviceAlbumFragment();
        googleFragment.setKeyword("typeWebGoogle");
        tabFragments.add(googleFragment);

        // The adapter is created after tabFragments is filled and before selectTab(0), so the
        // pager and the button highlight both start on tab 0.
        pagerAdapter = new AlbumPagerAdapter(this, fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        selectTab(0);
        // The handler is bound to the main looper, so messages sent from the import thread or from
        // downloadFile run handleMessage on the UI thread.
        handler = new Handler(getMainLooper(), this);
    }

    /**
     * Rewrites one tab button's label with its own count and then shows the total over all tabs.
     * With a count of 0 the suffix is empty, so the plain label is restored. Any type that matches
     * none of the four names, including typeWebGoogle, updates the last tab's button. The total
     * view is hidden when getSelectedCount returns 0.
     */
    public void updateTabLabel(String type, int count) {
        String countString;

        if (count != 0) {
            countString = String.format(getString(R.string.album_selected_count), count);
        } else {
            countString = "";
        }

        if ("typeLocalPhoto".equals(type)) {
            localPhotoButton.setText(getString(R.string.album_local_photo) + countString);
        } else if ("typeLocalVideo".equals(type)) {
            localVideoButton.setText(getString(R.string.album_local_video) + countString);
        } else if ("typeWebFacebook".equals(type)) {
            facebookButton.setText(getString(R.string.album_web_facebook) + countString);
        } else if ("typeWebInstagram".equals(type)) {
            instagramButton.setText(getString(R.string.album_web_instagram) + countString);
        } else {
            googleButton.setText(getString(R.string.album_web_google) + countString);
        }

        if (getSelectedCount() != 0) {
            selectedCountView.setVisibility(View.VISIBLE);
            selectedCountView.setText(String.format(getString(R.string.album_selected_count), getSelectedCount()));
        } else {
            selectedCountView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The reload runs only when paused was set and currentTab is still a valid index into
        // tabFragments.
        if (paused) {
            if (tabFragments != null && tabFragments.size() > currentTab) {
                tabFragments.get(currentTab).startLoading();
            }
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * The list travels through WSApplication rather than the intent, and only the start position
     * goes in the extras. A null list opens nothing. The result comes back as request 4113.
     */
    public void openPreview(ArrayList<MediaData> list, int start) {
        if (list != null) {
            trackerpro.trackEvent("Album", "preview");
            Intent intent = new Intent(this, PreviewActivity.class);
            WSApplication.getInstance().setPreviewList(list);
            intent.putExtra("position", start);
            startActivityForResult(intent, 4113);
        }
    }

    /**
     * The result comes back with a code of 4112, which falls into the default branch of
     * onActivityResult and reloads the current web tab.
     */
    public void openShareLogin(int type) {
        Intent intent = new Intent(this, ShareLoginActivity.class);
        intent.putExtra("shareId", type);
        startActivityForResult(intent, 4112);
    }

    /**
     * Sums getSelectedCount over all five fragments. For example, 2 local videos plus 1 photo
     * gives 3.
     */
    public int getSelectedCount() {
        int count = 0;

        for (int i = 0; i < tabFragments.size(); i++) {
            count += tabFragments.get(i).getSelectedCount();
        }

        return count;
    }

    @Override
    protected void bindListeners() {
        cancelView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        localVideoButton.setOnClickListener(this);
        localPhotoButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppLog.debug(tag, "requestCode===>" + requestCode);
        AppLog.debug(tag, "resultCode===>" + resultCode);

        // Only RESULT_OK results are acted on; other result codes go straight to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (4113 == requestCode) {
                if (currentTab >= 0 && currentTab < tabFragments.size()) {
                    // The preview screen may have changed the shared list, so the current tab
                    // takes it back from WSApplication.
                    ArrayList<MediaData> list = WSApplication.getInstance().getPreviewList();
                    tabFragments.get(currentTab).setMediaList(list);
                }
            } else  if (4105 == requestCode) {

                // Saves the returned account name under googleUserName, then reloads the current
                // tab, which is cast to DeviceAlbumFragment and so must be tab 4.
                String email = data.getStringExtra("authAccount");
                PrefUtils.putString("googleUserName", email);

                if (currentTab >= 0 && currentTab < tabFragments.size()) {
                    DeviceAlbumFragment fragment = (DeviceAlbumFragment) tabFragments.get(currentTab);
                    fragment.setLoading(false);
                    fragment.loadMedia2();
                }
            } else if (4104 == requestCode){

            } else {
                // Any other request code, such as 4112 from openShareLogin, clears the loading
                // flag of the current web tab and reloads it. Local tabs 0 and 1 do nothing.
                switch (currentTab) {
                    case 2: {
                        if (currentTab >= 0 && currentTab < tabFragments.size()) {
                            AlbumFragment fragment = (AlbumFragment) tabFragments.get(currentTab);
                            fragment.setLoading(false);
                            fragment.refreshAlbums();
                        }
                    }
                    break;
                    case 3: {
                        if (currentTab >= 0 && currentTab < tabFragments.size()) {
                            InstagramAlbumFragment fragment = (InstagramAlbumFragment) tabFragments.get(currentTab);
                            fragment.setLoading(false);
                            fragment.reloadInstagram();
                        }
                    }
                    break;
                    case 4: {
                        if (currentTab >= 0 && currentTab < tabFragments.size()) {
                            DeviceAlbumFragment fragment = (DeviceAlbumFragment) tabFragments.get(currentTab);
                            fragment.setLoading(false);
                            fragment.loadMedia2();
                        }
                    }
                    break;
                    default:
                    break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageSelected(int position) {
        // currentTab is updated before anything else, because the key, result and click handlers
        // all read it.
        currentTab = position;
        if (currentTab >= 0 && currentTab < tabFragments.size()) {
            selectTab(position);

            // Each time a web tab (2, 3 or 4) is selected, its content is refreshed through the
            // method for that fragment type.
            if (position == 2) {
                ((AlbumFragment) tabFragments.get(position)).refreshAlbums();
            } else if (position == 3) {
                ((InstagramAlbumFragment) tabFragments.get(position)).reloadInstagram();
            } else if (position == 4) {
                ((DeviceAlbumFragment) tabFragments.get(position)).loadMedia2();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isActive here also stops any download loop still running in downloadFile.
        isActive = false;
        if (loadingDialog != null) {
            // The listener is released before the reference is dropped, so later showLoadingDialog
            // calls build a new dialog.
            loadingDialog.releaseListener();
            loadingDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first leaves a drill-down view: tab 2 returns to its album list, tabs 0 and 1
            // reselect album 0. The key is then used up; otherwise it closes the screen.
            if (currentTab >= 0 && currentTab < tabFragments.size() && (!tabFragments.get(currentTab).isLoadable())) {
                switch (currentTab) {
                    case 2: {
                        AlbumFragment fragment = (AlbumFragment) tabFragments.get(currentTab);
                        fragment.showAlbumList();
                    }
                    return true;
                    case 0:
                    case 1: {
                        AlbumFragment2 fragment = (AlbumFragment2) tabFragments.get(currentTab);
                        fragment.selectAlbum(0);
                    }
                    return true;
                    default:
                    break;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates the progress dialog once and reuses it. Action 3 from the dialog clears isActive,
     * which ends downloadFile's read loop and blocks the launch of MainActivity. The dialog is
     * only shown while isActive is still true.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setListener(new ProgressListener() {
                @Override
                public void onProgressAction(int action, Dialog dialog) {
                    switch (action) {
                        case 3:
                            isActive = false;
                            dialog.dismiss();
                        break;
                        default:
                        break;
                    }
                }

            });
        }

        if (loadingDialog != null && isActive) {
            loadingDialog.show();
        }
    }

    /**
     * Runs on the main looper and is the only place the progress dialog is updated from background
     * work. Most cases show the dialog on demand and then set its prefix, percent or item
     * progress. Every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4115:
                showNotSupportedDialog();
            break;
            case 4114:
                showLoadingDialog();
                if (loadingDialog != null) {
                    // arg1 is the item index and arg2 the percent, as downloadFile fills them; the
                    // total is the size of selectedPaths.
                    loadingDialog.updateProgress(msg.arg1, selectedPaths.size(), msg.arg2);
                }
            break;
            case 4116:
                showLoadingDialog();
                if (loadingDialog != null) {
                    loadingDialog.updatePercent(msg.arg1);
                }
            break;
            case 4117:
            case MSG_DOWNLOAD_FINISH:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                progressView.setVisibility(View.GONE);
                AppLog.debug(tag, "selectedList==MESSAGE_DOWNLOAD_FINISH=>" + Arrays.toString(selectedPaths.toArray()));

                // The launch needs both an ArrayList payload and isActive still true, so a
                // cancelled import only dismisses the dialog and logs.
                if (msg.obj instanceof ArrayList && isActive) {

                    AppLog.error(tag, "selectedList media data ok");
                    WSApplication.getInstance().reset();
                    ArrayList<MediaData> selectedList = (ArrayList<MediaData>) msg.obj;
                    Intent intent = new Intent(AlbumDeviceActivity.this, MainActivity.class);
                    // SINGLE_TOP plus the timestamp under clipChangeTimeKey lets an existing
                    // MainActivity receive the new clips. This screen then finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(MainActivity.projectTypeKey, true);
                    bundle.putString(MainActivity.projectPathKey,pendingTag);
                    bundle.putParcelableArrayList(MainActivity.clipInitKey, selectedList);
                    bundle.putLong(MainActivity.clipChangeTimeKey, System.currentTimeMillis());
                    bundle.putInt(MainActivity.clipAddKey, albumFlag);
                    intent.putExtra("bundle", bundle);
                    ActivityNavigator.launch(this, MainActivity.class, intent);
                    this.finish();
                } else {
                    AppLog.error(tag, "selectedList media data fail");
                }
            break;
            case 4118:
                showLoadingDialog();
                if (loadingDialog != null) {
                    loadingDialog.setPrefix(R.string.album_import);
                }
            break;
            case 4119:
                showLoadingDialog();
                if (loadingDialog != null) {
                    loadingDialog.updatePercent(msg.arg1);
                }
            break;
            case 4121:
                showLoadingDialog();
                if (loadingDialog != null) {
                    loadingDialog.setPrefix(R.string.album_checking);
                }
            break;
            case 4128:
                showLoadingDialog();
                if (loadingDialog != null) {
                    loadingDialog.setPrefix(R.string.album_copying);
                    loadingDialog.updatePercent(msg.arg1);
                }
                break;

            case 4129:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                break;
            case 4130: {
                WindowToast toast = WindowToast.makeTextRes(this, R.string.album_selected_notice, 2000);
                toast.setYOffset(0);
                toast.show();
            }
            break;
            case 4120:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // arg1 == -1 means the copy failed for lack of storage
                if (msg.arg1 == -1 && !isFinishing()) {
                    WindowToast.makeTextRes(this, R.string.sdcard_no_space, 2000).show();
                }
                break;

            case 4131:
                ToolbarActions.showNoSpaceDialog(this);
                break;
            case MSG_DOWNLOADING:
                showLoadingDialog();
                if (loadingDialog != null) {
                    loadingDialog.updateProgress(1, selectedPaths.size(), 0);
                    loadingDialog.setPrefix(R.string.album_downloading);
                }
                break;
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled, so only button actions 1 and 0 close it. Each records
     * userChoice first and then wakes threads waiting on lock.
     */
    public void showNotSupportedDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.dialog_not_support);
        confirmDialog.setCancelable(false);
        confirmDialog.setListener(new ConfirmCallback() {
            @Override
            public void onButtonClick(int action) {
                switch (action) {
                    case 1:
                        userChoice = true;
                        notifyWaiters();
                        confirmDialog.dismiss();
                    break;
                    case 0:
                        userChoice = false;
                        notifyWaiters();
                        confirmDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * notifyAll needs the monitor of lock, hence the synchronized block.
     */
    public void notifyWaiters() {
        synchronized(lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                // Clears shared application state and returns RESULT_OK with an empty intent.
                isActive = false;
                WSApplication.getInstance().reset();
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            case R.id.button_next:
                isActive = true;
                if (albumFlag == 1) {
                    trackerpro.trackEvent("Import-Num");
                }
                // Paths are collected tab by tab in index order. For example, 2 items on tab 0 and
                // 1 on tab 2 give three paths, and the dialog then starts at 1 of 3.
                selectedPaths.clear();
                for (int i = 0; i < tabFragments.size(); i++) {
                    List<MediaData> list = tabFragments.get(i).getMediaList();
                    if (list != null && list.size() > 0) {

                        if (i == 2) {
                            trackerpro.trackEvent("Import-SNS", "facebook");
                        } else if (i == 3) {
                            trackerpro.trackEvent("Import-SNS", "instagram");
                        } else if (i == 4) {
                            trackerpro.trackEvent("Import-SNS", "google");
                        }

                        for (int j = 0; j < list.size(); j++) {
                            selectedPaths.add(list.get(j).getPath());
                        }
                    }
                }

                AppLog.debug(tag, "selectedList===>" + Arrays.toString(selectedPaths.toArray()));

                if (selectedPaths.size() > 0) {
                    handler.sendEmptyMessage(MSG_DOWNLOADING);
                    // Any earlier import thread is interrupted before a new one starts, so only
                    // the newest one is referenced.
                    if (downloadThread != null) {
                        downloadThread.interrupt();
                    }
                    downloadThread = new AlbumImportThread(this);
                    downloadThread.start();
                } else {
                    // Nothing was selected: with albumFlag 1 the user gets a notice and stays,
                    // otherwise the screen closes.
                    if (albumFlag == 1 && !isFinishing()) {
                        WindowToast.makeTextRes(this, R.string.album_selected_notice, 2000).show();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.album_local_video:
                // Switches to the tab, and if it was already the current tab, scrolls its grid
                // back to the top.
                viewPager.setCurrentItem(0);
                if (currentTab == 0) {
                    if (tabFragments != null && tabFragments.size() > 0) {
                        tabFragments.get(0).scrollToTop();
                    }
                }
                break;
            case R.id.album_local_photo:
                viewPager.setCurrentItem(1);
                if (currentTab == 1) {
                    if (tabFragments != null && tabFragments.size() > 1) {
                        tabFragments.get(1).scrollToTop();
                    }
                }
                break;
            case R.id.album_web_facebook:
                viewPager.setCurrentItem(2);
                if (currentTab == 2) {
                    if (tabFragments != null && tabFragments.size() > 2) {
                        tabFragments.get(2).scrollToTop();
                    }
                }
                break;
            case R.id.album_web_instagram:
                viewPager.setCurrentItem(3);
                if (currentTab == 3) {
                    if (tabFragments != null && tabFragments.size() > 3) {
                        tabFragments.get(3).scrollToTop();
                    }
                }
                break;
            case R.id.album_web_google:
                viewPager.setCurrentItem(4);
                if (currentTab == 4) {
                    if (tabFragments != null && tabFragments.size() > 4) {
                        tabFragments.get(4).scrollToTop();
                    }
                }
                break;
            case R.id.no_resource_icon:
                // The view's tag chooses the capture mode: typeLocalPhoto opens image capture, and
                // any other tag opens video capture.
                String tag = (String) v.getTag();
                if ("typeLocalPhoto".equals(tag)) {
                    ScreenUtils.launchImageCapture(this);
                } else {
                    ScreenUtils.launchVideoCapture(this);
                }
                break;
        }
    }

    /**
     * Downloads address into a temp file named from the MD5 of path, then renames it to path. It
     * returns true only if the rename succeeds. Progress goes to callback if there is one,
     * otherwise to the handler as message 4114. Reading stops once isActive turns false, and in
     * that case the temp file is deleted and false is returned. URL, protocol and IO errors also
     * give false, and in those cases callback.onFinished is not called.
     */
    public boolean downloadFile(String address, String path, DownloadListener callback, int index) {
        long length;
        boolean ok = false;
        int progress = 0;

        try {
            URL url = new URL(address);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
            connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.130 Safari/537.36");
            connection.connect();

            // Download into a temp file first, then move it to the target path
            File temp = new File(MediaPaths.getTempFilePath(ShareUtils.getMd5(path)));
            FileOutputStream os = new FileOutputStream(temp);
            InputStream is = connection.getInputStream();

            if (is != null) {
                length = connection.getContentLength();

                if (callback != null) {
                    // length comes from getContentLength and is used as the divisor for the
                    // percent below.
                    callback.onTotalSize(length);
                }

                try {
                    byte data[] = new byte[1024];
                    int count;

                    // The isActive check in the condition lets a cancel or onDestroy stop the loop
                    // after the current 1024-byte chunk.
                    while ((count = is.read(data)) != -1 && isActive) {
                        os.write(data, 0, count);
                        progress += count;

                        if (callback != null) {
                            callback.onProgress(progress);
                        } else if (handler != null){
                            Message msg = handler.obtainMessage(4114);
                            msg.arg1 = index;
                            // Percent of bytes so far over the content length. For example, 512 of
                            // 2048 bytes gives arg2 = 25.
                            msg.arg2 = (int)((progress * 100f) / (float) length);
                            handler.sendMessage(msg);
                        }
                    }

                    os.flush();
                    // The target path only ever gets a complete file: the rename happens only if
                    // the loop was not stopped by isActive.
                    if (isActive) {
                        File file = new File(path);
                        ok = temp.renameTo(file);
                    } else {
                        ok = false;
                        temp.delete();
                    }

                } catch (IllegalStateException e) {
                    os.close();
                    os = null;
                } finally {
                    if (os != null) {
                        os.close();
                        os = null;
                    }
                }
            }

            if (callback != null) {
                callback.onFinished(ok);
            }

        } catch (MalformedURLException e) {
            ok = false;
        } catch (ProtocolException e) {
            ok = false;
        } catch (IOException e) {
            ok = false;
        }

        return ok;
    }

    /**
     * Highlights exactly one of the five tab buttons for an index from 0 to 4. Any other index
     * changes nothing.
     */
    public void selectTab(int index) {

        switch (index) {
            case 0:
                localVideoButton.setSelected(true);
                localPhotoButton.setSelected(false);
                facebookButton.setSelected(false);
                instagramButton.setSelected(false);
                googleButton.setSelected(false);
                break;
            case 1:
                localVideoButton.setSelected(false);
                localPhotoButton.setSelected(true);
                facebookButton.setSelected(false);
                instagramButton.setSelected(false);
                googleButton.setSelected(false);
                break;
            case 2:
                localVideoButton.setSelected(false);
                localPhotoButton.setSelected(false);
                facebookButton.setSelected(true);
                instagramButton.setSelected(false);
                googleButton.setSelected(false);
                break;
            case 3:
                localVideoButton.setSelected(false);
                localPhotoButton.setSelected(false);
                facebookButton.setSelected(false);
                instagramButton.setSelected(true);
                googleButton.setSelected(false);
                break;
            case 4:
                localVideoButton.setSelected(false);
                localPhotoButton.setSelected(false);
                facebookButton.setSelected(false);
                instagramButton.setSelected(false);
                googleButton.setSelected(true);
                break;
        }
    }
}
