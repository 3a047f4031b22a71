/*
 * Lists the user's saved video projects from the database in a paged ViewPager, three per page,
 * and lets each one be played, edited, shared, renamed or deleted. startLoading reads the list
 * into projects and posts LoadSuccess, whose handling builds or refreshes the pager adapter; the
 * adapter calls bindProjectItem for each slot. Cover images load through the application's bitmap
 * loader, and late results come back through onLoadSuccess as MESSAGE_LOAD_IMAGE on the same
 * Handler. A project's getName() value is used as its directory, holding Project.mp4 and
 * Project.png, while getPath() is used as its display title.
 */
package com.dortera.starvideo.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dortera.starvideo.base.ActivityNavigator;
import com.dortera.starvideo.base.BaseActivity;
import com.dortera.starvideo.base.WSApplication;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.caption.MediaInfo;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.ProgressView;
import com.cydalin.filmorago.view.ProjectInfoView;
import com.cydalin.filmorago.view.OnProjectInfoLongClickListener;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.filmorago.view.indicator.CirclePageIndicator;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zenvanex.ads.AdConfig;

public class ProjectActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, OnProjectInfoLongClickListener, LoadCallback {
    private static final int LoadSuccess = 1281;
    private static final int MESSAGE_LOAD_IMAGE = 1282;
    private static final int MSG_FULLSCREEN = 1283;

    private TextView cancelButton;
    private TextView newButton;
    ViewPager viewPager;
    private ProgressView progressView;
    private Handler handler;
    private CirclePageIndicator pageIndicator;
    private final String logTag = "ProjectActivity";
    List<MediaInfo> projects;
    private ProjectPagerAdapter pagerAdapter;
    private Bitmap playBitmap;
    private Bitmap playPressedBitmap;
    private RecyclingImageView backgroundView;
    private boolean skipReload;
    public final int sentinelCode = 28673;

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_project);
        AdConfig.loadAndShowAds("load_and_show_project_activity", this);
        cancelButton = findViewById(R.id.button_cancel);
        newButton = findViewById(R.id.button_new);
        viewPager = findViewById(R.id.view_pager_project);
        progressView = findViewById(R.id.progress);
        pageIndicator = findViewById(R.id.project_indicator);
        playBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.video_project_play_normal);
        playPressedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.video_project_play_pressed);
        backgroundView = findViewById(R.id.project_main_background);
    }

    @Override
    protected void startLoading() {
        // handler is created here rather than in initViews, so loadProjects and every handler use
        // depend on startLoading having run first.
        super.startLoading();
        progressView.setVisibility(View.VISIBLE);
        handler = new Handler(this);
        loadProjects();
        // Setting this makes the onResume that follows skip a second database read; onResume then
        // clears it so later resumes reload the list.
        skipReload = true;
    }

    public void loadProjects() {
        // The list is read synchronously, but the pager is only rebuilt when LoadSuccess is
        // handled on a later pass of the handler's looper.
        projects = DatabaseManager.getInstance().getProjectList();
        handler.sendEmptyMessage(LoadSuccess);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        cancelButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case LoadSuccess:
                progressView.setVisibility(View.GONE);
                refreshPager(-1);
                break;
            case MESSAGE_LOAD_IMAGE:
                if (msg.obj instanceof ImageRequest) {
                    ImageRequest info = (ImageRequest) msg.obj;
                    if (pagerAdapter == null) {
                        AppLog.warn(logTag, "MESSAGE_LOAD_IMAGE mPagerAdapter== null");
                        break;
                    }
                    AppLog.info(logTag, "info.getPosition()=" + info.getPriority());
                    // The request's priority carries the page index set in bindProjectItem, so it
                    // selects which page's views to search.
                    ViewGroup pageView = pagerAdapter.getPageView(info.getPriority());
                    if (pageView != null) {
                        for (int i = 0; i < pageSize; i++) {
                            ProjectInfoView projectInfoView = (ProjectInfoView) pageView.getChildAt(i);
                            if (projectInfoView != null && projectInfoView.getVisibility() == View.VISIBLE) {
                                MediaInfo nProjectInfo = projectInfoView.getProjectData();
                                if (nProjectInfo != null && nProjectInfo.getName() != null) {
                                    // The cover path is rebuilt with the same rule as
                                    // bindProjectItem (the mp4 when it exists and exceeds 10240
                                    // bytes, else the png), so only the view whose project
                                    // produced this request gets the bitmap.
                                    String dstPic = nProjectInfo.getName() + File.separator + "Project.mp4";
                                    File fileInfo = new File(dstPic);
                                    if (fileInfo == null || !fileInfo.exists() || !(fileInfo.length() > 10240)) {
                                        dstPic = nProjectInfo.getName() + File.separator + "Project.png";
                                    }
                                    if (nProjectInfo != null && ShareUtils.toMediaPath(dstPic).equals(info.getUrl())) {
                                        // The listener is cleared before reloading, so this
                                        // request no longer refers back to onLoadSuccess.
                                        info.setListener(null);
                                        Bitmap bitmap = ((WSApplication) getApplication()).loadBitmap(info, LoadOrder.Stack);
                                        if (bitmap != null) {
                                            projectInfoView.setImageBitmap(bitmap);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case MSG_FULLSCREEN:
                // Removing pending copies first keeps only one fullscreen loop alive; it then
                // reposts itself every 500 ms until onEditorAction removes it.
                handler.removeMessages(MSG_FULLSCREEN);
                ScreenUtils.setFullscreen(ProjectActivity.this);
                handler.sendEmptyMessageDelayed(MSG_FULLSCREEN, 500);
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (playBitmap != null && !playBitmap.isRecycled()) {
            playBitmap.recycle();
            playBitmap = null;
        }
        if (playPressedBitmap != null && !playPressedBitmap.isRecycled()) {
            playPressedBitmap.recycle();
            playPressedBitmap = null;
        }
        if (handler != null) {
            // Dropping all pending messages stops the fullscreen loop and any delayed image
            // message from running on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * A pageIndex of -1 keeps the current page; any value of 0 or more jumps to that page.
     */
    public void refreshPager(int pageIndex) {
        if (pagerAdapter == null) {
            pagerAdapter = new ProjectPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.refresh();
        }
        pageIndicator.setViewPager(viewPager);
        // The indicator shows only when there is more than one page: with pageSize 3, four
        // projects show it and three hide it.
        if (projects.size() > pageSize) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
        if (pageIndex >= 0) {
            viewPager.setCurrentItem(pageIndex);
        }
    }

    /**
     * Binds one slot of a page; an index outside the list hides the view with INVISIBLE, so the
     * page keeps its layout for the last, partly filled page.
     */
    public void bindProjectItem(ProjectInfoView projectView, List<MediaInfo> projects, int index, int pageIndex) {
        if (projects == null || projects.size() <= index || index < 0) {
            projectView.setVisibility(View.INVISIBLE);
            return;
        }
        projectView.setVisibility(View.VISIBLE);
        MediaInfo projectInfo = projects.get(index);
        projectView.setProjectData(projectInfo);
        projectView.setFlagText(projectInfo.getPath());
        String coverPath = projectInfo.getName() + File.separator + "Project.png";
        String mp4Path = projectInfo.getName() + File.separator + "Project.mp4";
        File mediaFile = new File(mp4Path);
        // An mp4 larger than 10240 bytes switches the view to play mode and makes the video itself
        // the cover source instead of Project.png.
        if (mediaFile != null && mediaFile.exists() && mediaFile.length() > 10240) {
            projectView.updateMode(true, playBitmap, playPressedBitmap);
            coverPath = projectInfo.getName() + File.separator + "Project.mp4";
        } else {
            projectView.updateMode(false, playBitmap, playPressedBitmap);
        }
        File file = new File(coverPath);
        if (file != null && file.exists()) {
            ImageRequest request = new ImageRequest();
            // The page index stored as priority is read back in handleMessage to find the page
            // holding this view.
            request.setPriority(pageIndex);
            request.setSampleSize(ScreenUtils.getScreenWidth(this));
            request.setCacheable(false);
            request.setUrl(coverPath);
            request.setMediaType(MediaType.Image);
            request.setListener(this);
            // A non-null bitmap is shown at once; when it is null, the listener set above routes a
            // later onLoadSuccess back through MESSAGE_LOAD_IMAGE.
            Bitmap bitmap = ((WSApplication) getApplication()).loadBitmap(request, LoadOrder.Stack);
            if (bitmap != null) {
                projectView.setImageBitmap(bitmap);
            }
        }
        projectView.setNameEditListeners(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list when returning from another screen, so projects created, renamed or
        // deleted elsewhere appear.
        if (skipReload == false) {
            loadProjects();
        }
        Bitmap bitmap = WSApplication.getInstance().getBitmap(R.mipmap.connect_screen_video_first, 4);
        if (bitmap != null && !bitmap.isRecycled() && backgroundView != null) {
            backgroundView.setImageBitmap(bitmap);
        }
        skipReload = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                finish();
                break;
            case R.id.button_new:
                Intent intent = new Intent(this, AlbumDeviceActivity.class);
                // albumFlag 1 is passed on to AlbumDeviceActivity to start a new project.
                intent.putExtra("albumFlag", 1);
                startActivity(intent);
                trackerpro.logEvent("Project", "new");
                break;
        }
    }

    @Override
    public void onLoadSuccess(ImageRequest info) {
        AppLog.info(logTag, "onBitmapLoad ");
        Message msg = new Message();
        msg.obj = info;
        msg.what = MESSAGE_LOAD_IMAGE;
        // Posting through handler moves the view update onto the handler's thread, and the 1000 ms
        // delay defers it by one second.
        handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public void onLoadFailed(ImageRequest info) {
        AppLog.info(logTag, "onLoadFail ");
    }

    /**
     * Removes the first list entry whose getName() matches, then redraws the pager on the page the
     * entry was on; an empty list finishes the screen.
     */
    public void removeProjectItem(MediaInfo project) {
        if (project == null || project.getName() == null) {
            AppLog.info(logTag, "refreshProjectItemWhileDelete error 1");
            return;
        }
        String path = project.getName();
        for (int a = 0; a < projects.size(); a++) {
            MediaInfo projectItem = projects.get(a);
            if (projectItem != null && path.equals(projectItem.getName())) {
                projects.remove(projectItem);
                int count = projects.size();
                if (count <= 0) {
                    refreshPager(-1);
                    finish();
                } else {
                    int pageIndex;
                    // With pageSize 3 and four projects, deleting index 3 leaves count 3, so a % 3
                    // == 0 and a == count, and pageIndex becomes 0, since page 1 no longer exists;
                    // deleting index 1 gives 1 / 3 = 0.
                    if ((a % pageSize) == 0 && a == count) {
                        pageIndex = a / pageSize - 1;
                    } else {
                        pageIndex = a / pageSize;
                    }
                    refreshPager(pageIndex);
                    AppLog.info(logTag, "refreshProjectItemWhileDelete remove project a=" + a + ",projectpath=" + path + ",pageIndex=" + pageIndex);
                }
                return;
            }
        }
    }

    @Override
    public boolean onProjectInfoLongClick(ProjectInfoView projectItemView, int onclickType) {
        if (projectItemView == null || projectItemView.getProjectData() == null) {
            AppLog.info(logTag, "onProjectItemClick error 1: onclickType=" + onclickType);
            return false;
        }
        MediaInfo mediaInfo = projectItemView.getProjectData();
        String preFile = mediaInfo.getName() + File.separator + "Project.mp4";
        switch (onclickType) {
            case 0:
                Intent intent1 = new Intent(this, EditProPreviewActivity.class);
                // The preview screen receives a one-item list holding the project's mp4 path.
                ArrayList<MediaData> list = new ArrayList();
                MediaData media = new MediaData();
                media.setPath(ShareUtils.toMediaPath(preFile));
                list.add(media);
                intent1.putExtra("mediaListOne", list);
                startActivity(intent1);
                trackerpro.logEvent("Project", "play");
                break;
            case 1:
                //编辑
                Intent intent = new Intent(this, MainActivity.class);
                // The bundle asks MainActivity to open an existing project (type false) from its
                // directory, stamped with the current time.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle bundle = new Bundle();
                bundle.putBoolean(MainActivity.projectTypeKey, false);
                bundle.putString(MainActivity.projectPathKey, mediaInfo.getName());
                bundle.putLong(MainActivity.clipChangeTimeKey, System.currentTimeMillis());
                intent.putExtra("bundle", bundle);
                ActivityNavigator.startActivity(this, MainActivity.class, intent);
                // Both this instance and any tracked ProjectActivity are finished so the editor
                // does not return to a stale list.
                finish();
                ActivityNavigator.finishActivity(ProjectActivity.class);
                trackerpro.logEvent("Project", "edit");
                break;
            case 2:
                Intent shareIntent = new Intent(this, ShareProjectActivity.class);
                shareIntent.putExtra("from_action", 1);
                shareIntent.putExtra("mediaPath", preFile);
                shareIntent.putExtra("mProjectName", mediaInfo.getPath());
                shareIntent.putExtra("mProjectDuration", mediaInfo.getChecksum());
                shareIntent.putExtra("mProjectLastModifyTime", mediaInfo.getDuration());
                // The size passed is that of the whole project directory.
                shareIntent.putExtra("mProjectSize", FileUtils.getFileSize(mediaInfo.getName(), 0, Integer.MAX_VALUE));
                startActivity(shareIntent);
                finish();
                ActivityNavigator.finishActivity(ProjectActivity.class);
                trackerpro.logEvent("Project", "share");
                break;
            case 3:
                //删除
                showDeleteDialog(mediaInfo);
                trackerpro.logEvent("Project", "delete");
                break;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId,
                                  KeyEvent event) {
        // Only the Done action on the project name field, whose tag holds its MediaInfo, is
        // handled; every path returns false.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (v.getId() == R.id.myproject_name) {
                if (v.getTag() instanceof MediaInfo) {
                    ScreenUtils.setFullscreen(this);
                    // Stops the fullscreen loop started by onFocusChange when editing began.
                    handler.removeMessages(MSG_FULLSCREEN);
                    v.clearFocus();
                    //更新项目的标题
                    MediaInfo mediaInfo = (MediaInfo) v.getTag();
                    if (mediaInfo != null) {
                        String path = mediaInfo.getName();
                        String srcTitle = mediaInfo.getPath();
                        // A blank entry restores the previous title, so a project is never saved
                        // with an empty name.
                        if (v.getText().toString().trim().equals("")) {
                            ((TextView) v).setText(srcTitle);
                        }
                        final String title = ((TextView) v).getText().toString();
                        InputMethodManager imm = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // The title is written to the database keyed by the project directory,
                        // then the matching in-memory entry is updated and re-tagged so the list
                        // and the field stay in step without a reload.
                        DatabaseManager.getInstance().updateProjectTitle(mediaInfo.getName(), title);
                        for (int a = 0; a < projects.size(); a++) {
                            if (path != null) {
                                MediaInfo projectInfo = projects.get(a);
                                if (projectInfo != null && path.equals(projectInfo.getName())) {
                                    projectInfo.setPath(title);
                                    v.setTag(projectInfo);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        trackerpro.logEvent("Project", "name");
                    }
                }
                return false;
            }
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus (as when the name field is edited) starts the repeating MSG_FULLSCREEN
        // loop; losing focus does nothing here.
        if (hasFocus) {
            handler.removeMessages(MSG_FULLSCREEN);
            handler.sendEmptyMessage(MSG_FULLSCREEN);
        }
    }

    /**
     * Number of project slots per pager page; paging, the indicator and removeProjectItem's page
     * math all depend on it.
     */
    int pageSize = 3;


    /**
     * Rounds up: seven projects give 7 / 3 + 1 = 3 pages, six give exactly 2.
     */
    public int getPageCount() {
        return projects.size() % pageSize == 0 ? projects.size() / pageSize
                : projects.size() / pageSize + 1;
    }

    public void showDeleteDialog(final MediaInfo mediaInfo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.dialog_delete_project);
        confirmDialog.setListener(new ConfirmCallback() {

            @Override
            public void onButtonClick(int action) {
                switch (action) {
                    // Action 0 only closes the dialog; action 1 confirms the deletion.
                    case 0:
                        confirmDialog.dismiss();
                        break;
                    case 1:
                        DatabaseManager databaseManager = DatabaseManager
                                .getInstance();
                        // The database rows are removed first, then the project's directory and
                        // its files, and only then the in-memory entry and pager.
                        databaseManager.deleteProject(mediaInfo.getName());
                        databaseManager.deleteProjectProperty(mediaInfo
                                .getName());

                        FileUtils
                                .deleteRecursively(mediaInfo.getName());
                        confirmDialog.dismiss();
                        removeProjectItem(mediaInfo);
                        confirmDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        confirmDialog.show();
    }
}
