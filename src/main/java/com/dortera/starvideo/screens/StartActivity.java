/*
 * The screen plays a looping background video, animates the launch logo into place, and offers the
 * new-project, my-projects, menu and store actions. Most timing runs through one Handler on the
 * main thread: delayed messages drive the logo animation, polling for video playback and the
 * double-back exit window, and background Runnables post their results to it. Resource-copy
 * progress arrives as 3xxx, 4xxx and 5xxx messages that update one ProgressDialog. The buttons
 * only get click listeners once message 5003 or 5004 reports the end of the copy. initViews must
 * run before initData, because initData writes to versionText.
 */
package com.dortera.starvideo.screens;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortera.starvideo.base.BaseActivity;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.services.RenderService;
import com.dortera.starvideo.small.StoreMallActivity;
import com.dortera.starvideo.small.download.HttpDownloader;
import com.dortera.starvideo.small.download.MallService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.caption.ExportInfo;
import com.cydalin.filmorago.view.MenuView;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.filmorago.view.dialog.LoadingDialog;
import com.cydalin.filmorago.view.dialog.ProgressDialog;
import com.cydalin.filmorago.view.dialog.UpdateDialog;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.RomDetector;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.file.VersionChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import zenvanex.ads.AdConfig;
import zenvanex.ads.RegistrationTracker;

/**
 * 首页界面
 */
public class StartActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener, View.OnTouchListener {

    /**
     * StartActivity 是否已启动
     */
    public static boolean started = false;
    /**
     * 前请画面Logo
     */
    ImageView logoView1;
    /**
     * 首页LogoIcon
     */
    ImageView logoView2;
    /**
     * 新建打开工程按钮
     */
    View newOpenLayout;
    /**
     * 商城按钮
     */
    private ImageView mallStoreIcon;
    /**
     * 新建工程按钮
     */
    private Button newProjectButton;
    /**
     * 我的工程按钮
     */
    private Button myProjectButton;
    /**
     * 菜单按钮
     */
    private Button menuButton;
    /**
     * 菜单视图
     */
    MenuView menuView;
    /**
     * 版本号TextView
     */
    private TextView versionText;
    /**
     * 版权说明TextView
     */
    private TextView copyrightText;
    /**
     * Points at the bundled raw video, as an android.resource URI built in initData; onResume
     * passes it to playVideo.
     */
    private String videoUri;
    /**
     * VideoView 模拟的背景
     */
    private VideoView videoView;
    /**
     * 新建工程按钮展开动画
     */
    Animation openAnimation;
    /**
     * 视频开始播放前显示的遮罩
     */
    private View firstView;
    /**
     * 菜单按下时的背景
     */
    private View menuBackground;
    /**
     * Created in initData with this activity as its callback, so every message in handleMessage
     * runs on the main thread; background Runnables reach the UI only through it.
     */
    Handler handler;
    /**
     * 更新类
     */
    VersionChecker updateDownloader;
    private final String welcomeTag = "welcome";
    /**
     * 资源复制完成标记
     */
    boolean resourcesReady = false;
    /**
     * Becomes true after the first poll that sees the video playing; a second playing poll 150 ms
     * later removes the mask. onPause and any non-playing poll reset it.
     */
    private boolean animationStarted = false;
    /**
     * 资源复制线程
     */
    private Thread resourceThread = null;
    /**
     * Shared by the copy-progress messages (3001, 3002, 4001 to 4003, 5001 to 5004). It is created
     * on first use and reused afterwards.
     */
    private ProgressDialog progressDialog = null;
    /**
     * True for the 2 seconds after the first back press; message 1002 clears it, and a second
     * press while it is true exits the process.
     */
    private boolean exitPending = false;
    /**
     * Each result message (1003, 4128, 4129, 4130) cancels it and sets it to null only when it is
     * showing.
     */
    LoadingDialog loadingDialog;

    /**
     * Gives the ad layer the back event first, then runs the normal back handling.
     */
    @Override
    public void onBackPressed() {
        AdConfig.onBackPress(this);
        super.onBackPressed();
    }

    /**
     * @param saveInstanceState
     */
    @Override
    protected void onCreate(final Bundle saveInstanceState) {
        started = true;
        setContentView(R.layout.activity_welcome);
        super.onCreate(saveInstanceState);
        // Schedules the logo animation (message 1000) two seconds after start; the handler must
        // already exist, so initData has to have run by this point.
        handler.sendEmptyMessageDelayed(1000, 2000);
        boolean hasShortCut = PrefUtils.getBoolean("has_shortcut", false);
        // The shortcut is created at most once: the pref flag records it, and the launcher query
        // catches one that already exists.
        if (isShortcutSupported() && !hasShortCut && !hasShortcutInLauncher()) {
            // Removing first, then installing, keeps the launcher from holding two copies of the
            // same shortcut.
            sendShortcutBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT");
            sendShortcutBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
            PrefUtils.putBoolean("has_shortcut", true);
        }
        // Runs the version request on its own thread, so onCreate does not wait for the network.
        fetchVersionInfo();
        WSApplication.getInstance().setPreviewMode(false);
        String marketurl = getIntent().getStringExtra("marketurl");
        // An optional "marketurl" extra in the launching intent is opened straight away; a null or
        // empty value is ignored.
        if (marketurl != null && !"".equals(marketurl)) {
            ScreenUtils.openUrl(this, marketurl);
        }
        try {
            RegistrationTracker.init(this,1);
        } catch (LinkageError e) {
            // Its hidden string table is blank in this copy, so the class can't initialise: the
            // start goes on without that telemetry.
        }
        // The "show_create_new_project" ad is only loaded here and is shown later, when the
        // new-project button is clicked.
        AdConfig.loadAndShowAds("play_game",this);
        AdConfig.loadAds("show_create_new_project",this);

    }

    private void fetchVersionInfo() {
        new Thread(new ResourceVersionFetcher(this)).start();
    }

    /**
     * Only romType 0 gets the launcher shortcut broadcasts; every other value returns false.
     */
    private boolean isShortcutSupported() {
        if (RomDetector.romType == 0)
            return true;
        else
            return false;
    }
    /**
     * 检测Launcher中是否存在快捷入口
     */
    private boolean hasShortcutInLauncher() {
        // Stays false unless the query returns at least one row, so a missing provider or a
        // refused query both count as "no shortcut".
        boolean result = false;
        String lanchUri;
        // SDK 8 and above query the launcher2 settings authority; older releases query the
        // original launcher authority.
        if (Build.VERSION.SDK_INT >= 8)
            lanchUri="com.android.launcher2.settings";
        else
            lanchUri="com.android.launcher.settings";
        Uri CONTENT_URI = Uri.parse("content://" + lanchUri + "/favorites?notify=true");
        Cursor cursor = null;
        try {
            // Looks for favourites whose title equals the app name. Any exception, such as an
            // unknown authority or a missing read permission, is swallowed by the catch below.
            cursor = getContentResolver().query(CONTENT_URI, new String[]{" title "},
                    " title = ? ", new String[]{getString(R.string.app_name)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed in finally, so it is released even when getCount or the query
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds the legacy launcher shortcut broadcast for the given action, with the app name, the
     * launcher icon and an intent that reopens this activity.
     */
    private void sendShortcutBroadcast(String action) {
        String packageName = getPackageName();
        String activityClass = StartActivity.class.getName();
        ComponentName componentName = new ComponentName(packageName, activityClass);
        // 创建快捷方式的Intent
        Intent shortcutInt = new Intent(action);
        // 不允许重复创建
        shortcutInt.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.mipmap.ic_launcher);
        shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 下面的两个属性是点击快捷方式后启动应用程序时的intent
        Intent intent = new Intent();
        // setComponent below replaces the class set here; both point at this activity in this
        // package.
        intent.setClass(StartActivity.this, StartActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(componentName);
        // The launcher stores this inner intent and fires it when the shortcut is tapped, so it
        // must be an explicit MAIN/LAUNCHER intent.
        shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播
        sendBroadcast(shortcutInt);
    }


    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Every later sendEmptyMessage call depends on this handler, so initData must run before
        // onCreate schedules message 1000.
        handler = new Handler(this);
        DatabaseManager.getInstance().upgradeDatabase();
        resourcesReady = false;
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.launcher_bg;
        openAnimation = AnimationUtils.loadAnimation(this,
                R.anim.welcom_anim_new_open);
        // Keeps the views in the end state of the animation instead of snapping back when it
        // finishes.
        openAnimation.setFillAfter(true);
        // versionText must already be bound by initViews, or this line throws.
        versionText.setText(getString(R.string.welcome_version, ScreenUtils.getAppVersionName(this)));
        reserved();
    }

    /**
     * 初始化View
     */
    @Override
    protected void initViews() {
        // 模拟的背景
        videoView = (VideoView) findViewById(R.id.vv_bg);
        // The four ALIGN_PARENT rules stretch the VideoView to all edges of the RelativeLayout, so
        // the video fills the screen whatever its aspect ratio.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(p);
        logoView1 = (ImageView) findViewById(R.id.iv_logo_1);
        newOpenLayout = findViewById(R.id.ll_new_open);
        mallStoreIcon = (ImageView) findViewById(R.id.mall_store);
        newProjectButton = (Button) findViewById(R.id.btn_new_project);
        myProjectButton = (Button) findViewById(R.id.btn_my_project);
        menuButton = (Button) findViewById(R.id.btn_menu);
        menuView = (MenuView) findViewById(R.id.mv_menu);
        logoView2 = (ImageView) findViewById(R.id.iv_logo_2);
        firstView = findViewById(R.id.first_view);
        versionText = (TextView) findViewById(R.id.version_text);
        copyrightText = (TextView) findViewById(R.id.copyright_text);
        menuBackground = findViewById(R.id.mv_menu_background);
        // The store icon's drawable must be an AnimationDrawable or this cast fails at start.
        AnimationDrawable animationDrawable =
                (AnimationDrawable) mallStoreIcon.getDrawable();
        // The start is posted so that it runs once the icon is attached and laid out;
        // StoreIconAnimationStarter skips a null drawable.
        mallStoreIcon.post(new StoreIconAnimationStarter(this, animationDrawable));
    }

    /**
     * LOGO动画
     *
     * @return
     */
    public Animation startLogoAnimation() {
        // 有一些发生的问题先做修改 存在对象 是NULL 所以 return;掉
        AnimationSet animationSet = null;
        // Returns null without animating when the views or the handler are not set yet.
        if (logoView1 != null && logoView2 != null && handler != null) {
            int[] loc = new int[2];
            logoView1.getLocationOnScreen(loc);
            int x1 = loc[0];
            int y1 = loc[1];
            // An on-screen position of (0,0) means layout may not be finished, so another message
            // 1000 is queued 150 ms later.
            if (x1 == 0 && y1 == 0) {
                handler.sendEmptyMessageDelayed(1000, 150);
            }
            loc = new int[2];
            logoView2.getLocationOnScreen(loc);
            int x2 = loc[0];
            int y2 = loc[1];
            // The scale uses pivot (0,0), so the logo shrinks to 40% towards its top-left corner.
            ScaleAnimation sa = new ScaleAnimation(1, 0.4f, 1, 0.4f);
            // The offset is the screen distance between the two logos. For example, logo 1 at
            // (100,400) and logo 2 at (40,80) give a move of (-60,-320).
            TranslateAnimation ta = new TranslateAnimation(0, x2 - x1, 0, y2 - y1);
            // true makes both animations share one interpolator, so the scale and the move finish
            // together within the 1000 ms duration.
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(sa);
            animationSet.addAnimation(ta);
            animationSet.setDuration(1000);
            logoView1.startAnimation(animationSet);
            // Fill-after keeps logo 1 over logo 2 once the animation ends. Both this flag and the
            // listener are set after startAnimation, while the animation is still queued.
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new LogoAnimationListener(this));
        }
        return animationSet;
    }

    /**
     * 设置监听
     */
    @Override
    protected void bindListeners() {
        openAnimation.setAnimationListener(new StartEndAnimationListener(this));
        menuBackground.setOnTouchListener(this);
        menuView.setMenuClickListener(new StartMenuItemListener(this));
    }

    /**
     * 模拟视频
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void waitForVideoStart() {
        // From API 17 the render-start info event starts the playback polling; older releases
        // start polling after a fixed 150 ms.
        if (Build.VERSION.SDK_INT >= 17) {

            videoView.setOnInfoListener(new VideoRenderStartListener(this));
        } else {
            handler.sendEmptyMessageDelayed(1001, 150);
        }
    }

    /**
     * 当前页面被挂起 同时使用 videoView.stopPlayback();
     * 防止视图被显示重叠
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Resetting the flag and showing the mask again means that after resume the mask covers
        // the view until the video has been seen playing twice in a row.
        animationStarted = false;
        firstView.setVisibility(View.VISIBLE);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        /**开启服务接口*/
        super.onResume();
        // RenderService and MallService start on every resume; onDestroy stops only MallService.
        startServices();
        // The info listener or poll has to be set up before playback starts, so the first
        // render-start event is not missed.
        waitForVideoStart();
        if (!videoView.isPlaying()) {
            playVideo(videoUri);
        }
        // When the native resource check fails, the project table is rebuilt before projects are
        // counted below.
        if (!NativeInterface.checkNLEResource(getApplicationContext())) {
            /**重新构建工程*/
            DatabaseManager.getInstance().rebuildProjectTable();
        }
        /**确认是否存在我的工程表格*/
        if (DatabaseManager.getInstance().countProjects() > 0) {
            // My-projects is visible only while at least one project row exists.
            myProjectButton.setVisibility(View.VISIBLE);
        } else {
            myProjectButton.setVisibility(View.GONE);
        }
    }

    /**
     * 更新按钮图标
     */
    private void updateButtonIcons() {
        // Called after the video has rendered. It swaps in the selector drawables and the logo
        // background.
        newProjectButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                getResources().getDrawable(
                        R.drawable.welcom_btn_new_project_selector),
                null, null);
        myProjectButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(
                        R.drawable.welcom_btn_my_project_selector),
                null, null);
        logoView1.setBackgroundResource(R.mipmap.welcome_logo);
    }

    /**
     * 界面元素点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_project:
                // albumFlag 1 is passed to AlbumDeviceActivity, and the preloaded ad is shown
                // after that activity starts.
                Intent intent = new Intent(this, AlbumDeviceActivity.class);
                intent.putExtra("albumFlag", 1);
                startActivity(intent);
                AdConfig.showAds("show_create_new_project",this);
                break;
            case R.id.btn_my_project:
                openProjectList();
                trackerpro.trackEvent("Home", "project");
                break;
            case R.id.btn_menu:
                // The menu opens only after resourcesReady becomes true; until then the button
                // does nothing.
                if (resourcesReady) {
                    menuBackground.setVisibility(View.VISIBLE);
                    // The slide distance is the negative of the menu's current left edge, which
                    // moves it to x=0.
                    menuView.slideOut(-menuView.getLeft());
                }
                break;
            case R.id.mall_store:
                startActivity(new Intent(this, StoreMallActivity.class));
                trackerpro.trackEvent("Home", "store");
                break;
        }
    }

    /**
     * 该方法在系统要销毁activity时调用
     */
    @Override
    protected void onDestroy() {
        // Stops any running version check so it cannot post to this activity's handler after it is
        // destroyed.
        if (updateDownloader != null) {
            updateDownloader.cancel();
            updateDownloader = null;
        }
        Intent intent = new Intent(this, MallService.class);
        stopService(intent);

        super.onDestroy();
    }

    /**
     * 主要用于点击List后关闭MenuView
     *
     * @param v
     * @param e
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean result = false;
        // Consumes only ACTION_DOWN, and only when menuView reports not shown but still on screen;
        // the menu is slid back by its distance and the dim background is hidden.
        if (e.getAction() == MotionEvent.ACTION_DOWN &&
                !menuView.isMenuShown() &&
                menuView.isOnScreen()) {
            menuBackground.setVisibility(View.GONE);
            menuView.slideOut(-menuView.getDistance());
            result = true;
        }
        return result;
    }

    /**
     * 播放背景视频
     *
     * @param path
     */
    private void playVideo(String path) {
        // The looping flag has to be set on the MediaPlayer inside onPrepared, because VideoView
        // creates its player only while it prepares the URI.
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
        videoView.setOnPreparedListener(new LoopingPreparedListener(this));
    }

    /**
     * 开启下载更新服务接口
     */
    public void startServices() {
        // Both services start unconditionally; starting a service that is already running does not
        // create a second instance.
        Intent intent = new Intent(this, RenderService.class);
        startService(intent);
        intent = new Intent(this, MallService.class);
        startService(intent);
    }

    /**
     * 主页面进入我的工程页面
     */
    public void openProjectList() {
        Intent intent = new Intent(this, ProjectActivity.class);
        startActivity(intent);
    }

    /**
     * handler的处理回调
     *
     * @param msg
     * @return
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Always returns true, so every message, including unknown what codes, counts as handled.
        switch (msg.what) {
            case 1000:
                startLogoAnimation();
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome_text_anim_dismiss);
                copyrightText.startAnimation(animation);
                versionText.startAnimation(animation);
                copyrightText.setVisibility(View.GONE);
                versionText.setVisibility(View.GONE);
                break;
            // The mask is removed only after two consecutive playing polls 150 ms apart, so the
            // first video frame is drawn before the view is uncovered.
            case 1001: // 监控视频是否已经开始播放
                if (videoView.isPlaying()) {
                    if (!animationStarted) {
                        animationStarted = true;
                        handler.sendEmptyMessageDelayed(1001, 150);
                    } else {
                        // 视频播放的情况下
                        firstView.setVisibility(View.GONE);
                        updateButtonIcons();
                    }
                } else { // 当前播放状态已经被挂起来
                    // While paused or not yet playing, polling keeps re-arming itself every 150 ms
                    // and resets the two-poll count.
                    animationStarted = false;
                    handler.sendEmptyMessageDelayed(1001, 150);
                }
                break;
            case 1002:
                exitPending = false;
                break;
            case 1003:
                // Message 1003 carries the URL from LinkUrlFetcher in msg.obj. An unknown link
                // type arrives as an empty string and is still opened.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
                // 网络链接 处理
                ScreenUtils.openUrl(this, (String) msg.obj);
                break;
            case 3001:
                showCopyProgress();
                break;
            case 3002:
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.updatePercent(msg.arg1);
                }
                break;
            // NLE RESOURCES 复制开始
            case 4001:
                // Starts the native-resource stage at 60%; the first 4002 arrives with arg1 0.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCancelButtonVisible(false);
                    progressDialog.compactLayout();
                    progressDialog.setPrefix(R.string.copy_nle_resource);
                    progressDialog.show();
                    progressDialog.setProgressPercent(60);
                }
                // Starts the fake progress ticks that run from 61 to 70%.
                handler.sendEmptyMessage(4002);
                break;
            case 4002: {
                // Each tick moves one step further and stops at 10. Starting from arg1 0 it shows
                // 61%, then one step every 500 ms up to 70%, which it reaches after about 4.5
                // seconds.
                int p = msg.arg1 + 1;
                if (p > 10) {
                    p = 10;
                }
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.updatePercent(p + 60);
                    Message m = new Message();
                    m.what = 4002;
                    m.arg1 = p;
                    // The next tick is queued only below 10 and only while the dialog exists and
                    // the activity is not finishing, so ticking stops once either is false.
                    if (p < 10) {
                        handler.sendMessageDelayed(m, 500);
                    }
                }
                break;
            }
            case 4003:
                // Removes queued ticks, so the bar holds wherever it reached.
                handler.removeMessages(4002);
                break;
            case 5001: // 显示音频复制资源
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCancelButtonVisible(false);
                    progressDialog.compactLayout();
                    progressDialog.setPrefix(R.string.copy_nle_resource);
                    progressDialog.show();
                    // Starts the audio-copy stage at 70%, where the 4002 ticks end.
                    progressDialog.setProgressPercent(70);
                }
                break;
            case 5002:
                if (progressDialog != null && !isFinishing()) {
                    // arg1/arg2 is the copied fraction and fills the last 30%. For example, 3 of 4
                    // gives 0.75, then 22, so the bar shows 92%. arg2 must be a nonzero total.
                    float f = (float) msg.arg1 / (float) msg.arg2;
                    int percent = 70 + (int) (f * 30);
                    progressDialog.updatePercent(percent);
                }
                break;
            case 5003: // 复制资源完成
                // Clicks are enabled only from here or from 5004, so the buttons do nothing until
                // the resource check or copy reports back.
                newProjectButton.setOnClickListener(this);
                myProjectButton.setOnClickListener(this);
                menuButton.setOnClickListener(this);
                mallStoreIcon.setOnClickListener(this);
                PrefUtils.putBoolean("resource_cpoy_succed", true);
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                break;
            case 5004: // 复制失败
                // On failure the store icon gets no click listener. The false flag makes the next
                // ensureResources copy again.
                newProjectButton.setOnClickListener(this);
                myProjectButton.setOnClickListener(this);
                menuButton.setOnClickListener(this);
                PrefUtils.putBoolean("resource_cpoy_succed", false);
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                break;
            case 4128:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
                // arg1 is stored as checkUpdateVersion before the payload is checked, so it is
                // saved even when no dialog is built.
                PrefUtils.putLong("checkUpdateVersion",
                        (long) msg.arg1);

                // Only an ExportInfo payload builds an update dialog; null, any other type or a
                // finishing activity stops here.
                if (msg.obj == null
                        || !(msg.obj instanceof ExportInfo)
                        || isFinishing()) {
                    break;
                }
                ExportInfo info = (ExportInfo) msg.obj;
                if (!isFinishing()) {
                    UpdateDialog dialog = new UpdateDialog(StartActivity.this,
                            R.style.DialogStyle, info);
                    dialog.setContent(info.format);
                    // Closing the dialog records today's date, which checkDailyUpdate uses to skip
                    // further checks that day.
                    dialog.setOnDismissListener(new UpdateDialogDismissListener(this));
                }
                break;
            case 4129:
                // The no-new-version toast appears only when a loading dialog was showing. The
                // version in arg1 is saved either way.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                    if (!isFinishing()) {
                        WindowToast w = WindowToast.makeTextRes(StartActivity.this, R.string.check_update_no_new_version, 2000);
                        w.setYOffset(0);
                        w.show();
                    }
                }
                PrefUtils.putLong("checkUpdateVersion",
                        (long) msg.arg1);
                break;
            case 4130:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                    if (!isFinishing()) {
                        WindowToast w = WindowToast.makeTextRes(StartActivity.this, R.string.common_net_error, 2000);
                        w.setYOffset(0);
                        w.show();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 资源复制 显示进度条
     */
    private void showCopyProgress() {
        // Reuses one dialog. Cancel is turned off because the copy thread cannot be interrupted
        // from the dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCancelButtonVisible(false);
        }
        // Resets the layout, label and percent each time, so a reused dialog starts again at 0%.
        progressDialog.compactLayout();
        progressDialog.setPrefix(R.string.copy_nle_resource);
        progressDialog.show();
        progressDialog.setProgressPercent(0);
    }

    /**
     * 按钮的点击页面跳转
     *
     * @param linkType
     */
    final void openLink(final String linkType) {
        // The link config is fetched on a worker thread, and the result comes back as message 1003
        // or 4130.
        new Thread(new LinkUrlFetcher(this, linkType)).start();
    }

    /**
     * 一天一次更新
     */
    public void checkDailyUpdate() {
        // Today is formatted as yyyy-MM-dd, in the same format the update-dialog dismiss listener
        // stores under checkUpdateTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String checkUpdateTime = PrefUtils.getString("checkUpdateTime", "");
        String d = simpleDateFormat.format(new Date(System.currentTimeMillis())).toString();
        // A check runs only when the stored day differs from today; an empty preference always
        // differs, so the first launch checks.
        if (!d.equals(checkUpdateTime)) {
            // The checker keeps a reference so onDestroy can cancel it; it is given this
            // activity's handler.
            updateDownloader = new VersionChecker(this, handler);
            updateDownloader.release();
        }
    }

    /**
     * KEY是否按下
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press shows a hint and opens a 2-second window in which a second press
            // exits.
            if (!exitPending) {
                if (!isFinishing()) {
                    WindowToast w = WindowToast.makeTextRes(StartActivity.this, R.string.common_back_exit, 2000);
                    w.setYOffset(0);
                    w.show();
                }
                handler.sendEmptyMessageDelayed(1002, 2000);
                exitPending = true;
                // Returns false on the first press without calling super.
                return false;
            } else {
                // Exit path: stops RenderService, releases the application and saves its config,
                // then finishes and kills the process, so the final super call never runs.
                stopService(new Intent(this, RenderService.class));
                WSApplication app=WSApplication.getInstance();
                app.release();
                app.saveConfig();
                finish();
                Process.killProcess(Process.myPid());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查资源 与复制资源
     *
     * @return
     */
    final boolean ensureResources() {
        // Waits at most 200 ms for an earlier copy thread before checking, so a call on the main
        // thread cannot block for long.
        if (resourceThread != null) {
            try {
                resourceThread.join(200);
            } catch (InterruptedException e) {
            }
        }
        // The "error" default never equals a real version name, so a first install always takes
        // the copy path.
        String savedVersion = PrefUtils.getString("app_version", "error");
        String appVersion = ScreenUtils.getAppVersionName(getApplicationContext());
        // Skips the copy only when all three hold: native resources pass the check, the saved
        // version equals the installed one, and the last copy succeeded.
        if (NativeInterface.checkNLEResource(getApplicationContext(), 818715L)
                && appVersion.equals(savedVersion)
                && PrefUtils.getBoolean("resource_cpoy_succed", false)) {
            NativeInterface.init(getApplicationContext());
            // The fast path initialises the native side and sends 5003 to enable the buttons,
            // without showing any progress.
            handler.sendEmptyMessage(5003);
        } else {
            //复制nle Resource相关资源
            showCopyProgress();
            // The copy thread receives the current version name; the thread reference is kept so a
            // later call can join it.
            resourceThread = new Thread(new ResourceCopyTask(this, appVersion));
            resourceThread.start();
        }
        // Always returns false, whichever path was taken.
        return false;
    }

    private void reserved() {
    }

    protected void starttaiomego() {
    }

    protected void starttaiomegoerwerwe() {
    }

    protected void starttaiomegoerwerwes() {
    }

    protected void stssarttaiomegoerwerwsses() {
    }

    /**
     * Fetches the current resource versions in the background and stores them on the application
     * for the featured, filter, overlay, element, caption, content and collection types.
     */
    static class ResourceVersionFetcher implements Runnable {
        final StartActivity activity;

        ResourceVersionFetcher(StartActivity startactivity) {
            activity = startactivity;
        }

        @Override
        public void run() {
            String result = new HttpDownloader().fetchText("http://api.example/public/index.php", "?_url=/newfilmorago/currentVersion");
            try {
                // An empty response leaves all versions unchanged.
                if (!"".equals(result)) {
                    JSONObject jsonobject = new JSONObject(result);
                    // Keys are read in order, and a missing key throws JSONException, which the
                    // catch swallows. Versions stored before that key stay set and the later ones
                    // are skipped.
                    WSApplication.getInstance().setResourceVersion("featured", jsonobject.getString("featured_version"));
                    WSApplication.getInstance().setResourceVersion("filter", jsonobject.getString("filter_version"));
                    WSApplication.getInstance().setResourceVersion("overlay", jsonobject.getString("overlay_version"));
                    WSApplication.getInstance().setResourceVersion("element", jsonobject.getString("element_version"));
                    WSApplication.getInstance().setResourceVersion("caption", jsonobject.getString("caption_version"));
                    WSApplication.getInstance().setResourceVersion("content", jsonobject.getString("content_version"));
                    WSApplication.getInstance().setResourceVersion("collection", jsonobject.getString("collection_version"));
                }
            } catch (JSONException jsonexception) {
            }
        }
    }

    /**
     * Starts the store icon's frame animation from the icon's posted queue.
     */
    static class StoreIconAnimationStarter implements Runnable {
        final StartActivity activity;
        final AnimationDrawable drawable;

        StoreIconAnimationStarter(StartActivity activity1, AnimationDrawable animationdrawable) {
            activity = activity1;
            drawable = animationdrawable;
        }

        @Override
        public void run() {
            if (drawable != null)
                drawable.start();
        }
    }

    /**
     * Listens for MediaPlayer info events and starts the playback polling when rendering begins.
     */
    static class VideoRenderStartListener implements android.media.MediaPlayer.OnInfoListener {
        final StartActivity activity;

        VideoRenderStartListener(StartActivity startactivity) {
            activity = startactivity;
        }

        @Override
        public boolean onInfo(MediaPlayer mediaplayer, int i, int j) {
            // 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START. It starts the 1001 poll, and
            // returning true marks the event as handled.
            if (i == 3) {
                activity.handler.sendEmptyMessageDelayed(1001, 150L);
                return true;
            }
            return false;
        }
    }

    /**
     * Makes the background video loop once the player is prepared.
     */
    static class LoopingPreparedListener implements android.media.MediaPlayer.OnPreparedListener {
        final StartActivity activity;

        LoopingPreparedListener(StartActivity startactivity) {
            activity = startactivity;
        }

        @Override
        public void onPrepared(MediaPlayer mediaplayer) {
            mediaplayer.setLooping(true);
        }
    }

    /**
     * Records the day the update dialog was closed.
     */
    static class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {
        final StartActivity activity;

        UpdateDialogDismissListener(StartActivity startactivity) {
            activity = startactivity;
        }

        @Override
        public void onDismiss(DialogInterface dialoginterface) {
            // The date is stored as yyyy-MM-dd, the same format checkDailyUpdate compares against.
            PrefUtils.putString("checkUpdateTime", (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis())).toString());
        }
    }

    /**
     * Fetches the link configuration and picks the URL for the requested link type.
     */
    static class LinkUrlFetcher implements Runnable {
        final StartActivity activity;
        final String linkType;

        LinkUrlFetcher(StartActivity startactivity, String s) {
            activity = startactivity;
            linkType = s;
        }

        @Override
        public void run() {
            try {
                // A failed fetch, unparsable JSON or a missing object or URL key all land in the
                // catch, which sends 4130.
                String result = new HttpDownloader().fetchText("http://config.example/download/filmorago_config.json", "");
                JSONObject jsonobject = new JSONObject(result);
                // Link types other than Desktop_Link, Like_Link and Rate_Link keep this empty
                // string.
                String s = "";
                if ("Desktop_Link".equals(linkType)) {
                    s = jsonobject.getJSONObject("Desktop_Link").getString("URL");
                } else if ("Like_Link".equals(linkType)) {
                    s = jsonobject.getJSONObject("Like_Link").getString("URL");
                } else if ("Rate_Link".equals(linkType)) {
                    s = jsonobject.getJSONObject("Rate_Link").getString("URL");
                }
                // Posts the URL back to the main thread as message 1003, which opens it.
                Message msg = activity.handler.obtainMessage(1003);
                msg.obj = s;
                activity.handler.sendMessage(msg);
            } catch (Exception exception) {
                // 4130 shows the network-error toast only while a loading dialog is showing.
                activity.handler.sendEmptyMessage(4130);
            }
        }
    }
}
