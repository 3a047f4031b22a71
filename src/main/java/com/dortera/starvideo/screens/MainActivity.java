/*
 * Runs the main editing screen: it starts or binds the render service, sizes the preview surface
 * to a 16:9 area, keeps a progress bar and time labels in step with playback, and lets the user
 * place, time and edit captions on the overlay box drawn over the preview. Much of the UI work
 * goes through handleMessage on the main-thread Handler created in onCreate, and many gesture,
 * seek bar, service and export callbacks post integer message codes to it instead of acting
 * directly. onCreate fixes the start-up order: the render service is started or bound, the
 * pre-draw hook is installed, the caption widgets are reset after 10 ms, and the launch bundle is
 * read after 40 ms, retried every 500 ms until the surface view exists. Caption edits go to the
 * attached subtitle clip when the bottom bar's layout is visible and to the attached caption clip
 * otherwise, and regions and timings are stored in the native layer. A shared lock guards the
 * one-shot layout and restore flags.
 */
package com.dortera.starvideo.screens;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortera.starvideo.base.BaseActivity;
import com.dortera.starvideo.base.FragmentInteractionListener;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.dortera.starvideo.fragment.FragmentBarLeft;
import com.dortera.starvideo.fragment.FragmentBarRight;
import com.dortera.starvideo.services.ClipShowMode;
import com.dortera.starvideo.services.RenderBinder;
import com.dortera.starvideo.services.RenderService;
import com.dortera.starvideo.services.TransferListener;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.caption.LayoutParams;
import com.cydalin.filmorago.caption.MediaInfo;
import com.cydalin.filmorago.caption.OverlayInfo;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.media.player.ActivityHandler;
import com.cydalin.filmorago.media.player.CaptionEffect;
import com.cydalin.filmorago.media.player.MyOpenGLSurfaceView;
import com.cydalin.filmorago.media.player.PlayerListener;
import com.cydalin.filmorago.media.utils.MediaUtils;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.GestureListener;
import com.cydalin.filmorago.view.LabelFormatter;
import com.cydalin.filmorago.view.OnRangeChangedListener;
import com.cydalin.filmorago.view.RangeSeekBar;
import com.cydalin.filmorago.view.VirtualBoxViewEx;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.filmorago.view.drawable.SpeedMarkDrawable;
import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.filmorago.view.dialog.GuidePopup;
import com.cydalin.filmorago.view.dialog.LoadingDialog;
import com.cydalin.filmorago.view.dialog.OnPopupListener;
import com.cydalin.filmorago.view.dialog.ProgressDialog;
import com.cydalin.filmorago.view.dialog.ProgressListener;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.Dimension;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.LocationHelper;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zenvanex.ads.AdConfig;

/**
 * The activity is its own callback for the Handler, clicks, both seek bars, the range bar's labels
 * and changes, service transfers and the overlay box's gestures, so the overrides below are
 * reached by those components rather than by calls inside this class.
 */
public class MainActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    FragmentInteractionListener, TransferListener, LabelFormatter<Long>, OnRangeChangedListener<Long>, GestureListener {
    /**
     * Bundle keys read by handleLaunchBundle from the "bundle" extra: clipAddKey holds the
     * position to select (-1 when absent), clipInitKey the clip list, and clipChangeTimeKey a
     * stamp that decides whether that list is loaded at all.
     */
    public static String clipChangeTimeKey = "clip_change_time";
    public static String clipInitKey = "clip_init";
    public static String projectPathKey = "project_path";
    public static String projectTypeKey = "project_type";
    public static String clipAddKey = "clip_add";
    private final static String logTag = "main";
    /**
     * Static, so it outlives one activity instance in the same process; a later launch that
     * carries a stamp equal to this value does not reload its clip list.
     */
    private static long lastClipChangeTime = 0;
    /**
     * Created in onCreate and stopped and set to null in onDestroy; getProjectDir reads it without
     * a null check, so that call is only valid while an instance is alive.
     */
    private static LocationHelper projectUtil = null;
    /**
     * The "mainGuide" preference indexes this array. Values 0 to length-1 show the right-bar guide
     * with that text, a value equal to the length shows the bottom guide, and length+1 shows the
     * left-side guide; each guide that shows adds one to the stored value.
     */
    public static final int[] guideTextIds = new int[] {R.string.dialog_guide_right_text1, R.string.dialog_guide_right_text2, R.string.dialog_guide_right_text5,
        R.string.dialog_guide_right_text4, R.string.dialog_guide_right_text3};
    private RelativeLayout centerLayout;
    private RelativeLayout bottomLayout;
    /**
     * Overlay drawn over the preview where captions are shown, dragged and tapped; bindListeners
     * makes this activity its listener, so its gestures arrive in onDragBegin, onDragMove,
     * onDragUpdate, onDragEnd, onTapAction and onGestureCancel.
     */
    private VirtualBoxViewEx virtualBox;
    private ImageView playButton;
    private View playRegion;
    private Animation fadeOutAnimation;
    private TextView totalTimeText, slashText, currentTimeText;
    private View currentPartView;
    /**
     * Shown in place of progressSeek while a caption's time range is edited; its values are
     * milliseconds from the start of the current clip, set up by showClipCaptions.
     */
    private RangeSeekBar<Long> rangeSeekBar;
    private LoadingDialog loadingDialog;
    private RelativeLayout coverLayout;
    /**
     * Both start at -1 and hold the last selected range in milliseconds, written by
     * setSelectedRange and by onRangeChanged.
     */
    private long selectedMinTime = -1;
    private long selectedMaxTime = -1;
    /**
     * Set through setExportSpace and only read when an export completes, to decide whether a
     * low-space analytics event is sent.
     */
    private long exportSpaceNeeded = 0; // mb
    private int pendingMode = 1;
    private long lastSeekPosition = 0;
    /**
     * Last clip index pushed to the bottom bar by updatePlaybackProgress; -1 does not match a real
     * index, so the first update with clips always reaches the bar.
     */
    private int lastState = -1;
    /**
     * Paired with lastState: a change in the service's seek flag also forces the bottom bar to be
     * refreshed.
     */
    private boolean lastSeekFlag = false;
    /**
     * Set and cleared only by renderConnection; onDestroy unbinds only when it is true, since
     * unbinding a connection that is not bound throws.
     */
    boolean serviceBound = false;
    boolean intentHandled = false;
    boolean projectType;
    /**
     * While true, mainMsgUpdateCaptionEditor hides the caption editor instead of showing it;
     * setTouchLocked schedules it to clear after 10 s.
     */
    private boolean touchLocked = false;
    /**
     * Checked in openClipSpeedMode's delayed step, so a page closed within the 130 ms delay no
     * longer gets marks drawn.
     */
    private boolean speedMarkMode = false;
    ConfirmDialog alertDialog;
    /**
     * Caption window in seconds from the clip start; updatePlaybackProgress uses both to drive the
     * range bar's progress, and the start value is where a trim loop jumps back to.
     */
    private float captionStartSec;
    private float captionEndSec;
    /**
     * True from mainMsgTrimCaptionTitle until a loop ends, a range handle moves or the widgets are
     * reset; while it is set, the paused and started messages leave the range bar and the captions
     * in place.
     */
    private boolean trimmingCaption = false;
    MyOpenGLSurfaceView surfaceView;
    RelativeLayout surfaceParent;
    SeekBar progressSeek;
    /**
     * Created in onCreate with this activity as its callback, so every message is handled by
     * handleMessage on the main thread; it must exist before initRenderService, which posts to it.
     */
    public Handler handler;
    /**
     * Remembers the last progress value that caused a seek in the single-clip "pure" mode of
     * onProgressChanged, so repeated reports of the same value do not seek again.
     */
    private int lastSeekProgress = -1;
    /**
     * Shared by showExportMp4Dialog and showExportProgressDialog and cleared by the export end,
     * close and complete messages.
     */
    private ProgressDialog exportDialog;
    private String projectPath;
    /**
     * Guards layoutDone in the unlock message and restoreDone in the two restore messages.
     */
    final Object lock = new Object();
    /**
     * The pre-draw listener fires on every frame until it is removed and each call posts an unlock
     * message; this flag lets only the first of them adjust the layout.
     */
    boolean layoutDone = false;
    /**
     * Cleared in onPause and set once mainMsgRestorePlayback has run, so each pause/resume cycle
     * restores playback at most once.
     */
    boolean restoreDone = false;
    /**
     * onActivityResult runs before onResume and sets this, so onResume does not replace the resume
     * mode the result handler chose; onPause clears it again.
     */
    boolean returningFromActivity = false;
    /**
     * Values of resumeMode, which picks the branch taken in mainMsgRestorePlayback; modeIdle
     * restores nothing but still marks the restore as done.
     */
    final int modeIdle = 0;
    final int modeResume = 1;
    final int modeReset = 2;
    final int modeTrimReturn = 3;
    int resumeMode = modeIdle;
    /**
     * Count of missing resources held back until the loading dialog is hidden, then shown in
     * showMissingResourceDialog and reset to 0.
     */
    private int pendingMissingResId = 0;
    GuidePopup guidePopup;
    /**
     * Last index the right guide scrolled to while its item view was missing; a second miss on the
     * same index falls back to the view at lastGuideIndex instead of scrolling again.
     */
    private int rightGuideIndex;
    private int lastGuideIndex = 0;

    /**
     * Preview size in pixels, measured in the pre-draw listener; the unlock message then replaces
     * the height with a 16:9 height. isPointInRegion and the overlay box use these to turn
     * fractional caption regions into pixels.
     */
    int surfaceWidth;
    int surfaceHeight;

    private ServiceConnection renderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The flag is set before any other work, so onDestroy unbinds even when the binder
            // calls below throw.
            serviceBound = true;
            // The binder makes this activity the service's owner and its transfer listener.
            ((RenderBinder) service).attachActivity(MainActivity.this);
            RenderService renderService = RenderService.getInstance();
            if (renderService != null && renderService.getPlayer() != null) {
                renderService.setActivity(MainActivity.this);
                renderService.getPlayer().setActivityHandler(new ActivityHandler(MainActivity.this));
            }
            // The clip list is drawn once the service is connected, since the bottom bar reads its
            // clips from the service.
            FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(MainActivity.this);
            if (bottomBar != null) {
                bottomBar.showClipList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection exportConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Installed on the player by resizeSurface; both callbacks ignore their arguments and return
     * 0.
     */
    PlayerListener playerListener = new PlayerListener() {
        @Override
        public int onStateChange(int state, int param) {
            return 0;
        }

        @Override
        public int onEvent(int nEventCode, double time) {
            return 0;
        }
    };

    // Measures the preview area once it is laid out, then finishes the layout setup.
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Runs on each pre-draw pass until the unlock message removes it; the size taken here
            // is the parent's laid-out size before the 16:9 correction.
            surfaceWidth = surfaceParent.getWidth();
            surfaceHeight = surfaceParent.getHeight();
            handler.sendEmptyMessage(mainMsgUnlockScreen);
            // Returning true lets the frame draw; the listener only records the size and posts the
            // unlock.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set on the window before super.onCreate, so it applies from
        // the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        // Needs handler, because it posts mainMsgUpdateProgress.
        initRenderService();
        // mainMsgLockScreen has no delay and runs first; it reads surfaceParent, so the views must
        // already be looked up when the queue reaches it. The reset at 10 ms runs before the
        // launch bundle is read at 40 ms.
        handler.sendEmptyMessage(mainMsgLockScreen);
        handler.sendEmptyMessageDelayed(mainMsgBindRenderService, 40);
        handler.sendEmptyMessageDelayed(mainMsgPlayWidgetReset, 10);
        // Replaces the static helper on every creation; onDestroy stops the one currently held.
        projectUtil = new LocationHelper(getApplicationContext());

        AppLog.debug("main", "PlayMovieActivity onCreate");
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void initViews() {
        // The layout must be set before the lookups below, and each cast must match the view type
        // declared in the layout, or findViewById's result throws a ClassCastException.
        setContentView(R.layout.activity_main);
        AdConfig.loadAndShowAds("load_and_show_main_activity", MainActivity.this);
        playButton = (ImageView) findViewById(R.id.workspace_process_play);
        playRegion = findViewById(R.id.workspace_process_play_region);
        progressSeek = (SeekBar) findViewById(R.id.workspace_process_seek);
        rangeSeekBar = (RangeSeekBar<Long>) findViewById(R.id.range_seekbar);
        surfaceParent = (RelativeLayout) findViewById(R.id.surfaceview_parent);
        centerLayout = (RelativeLayout) findViewById(R.id.main_layout_center);
        bottomLayout = (RelativeLayout) findViewById(R.id.main_layout_bottom);
        virtualBox = (VirtualBoxViewEx) findViewById(R.id.virtual_box);
        surfaceView = (MyOpenGLSurfaceView) findViewById(R.id.workspace_surfaceview);
        totalTimeText = (TextView) findViewById(R.id.playtime_total);
        slashText = (TextView) findViewById(R.id.playtime_slash);
        currentTimeText = (TextView) findViewById(R.id.playtime_current);
        coverLayout = (RelativeLayout) findViewById(R.id.main_layout_center_cover);
        currentPartView = findViewById(R.id.playtime_current_part);
    }

    /**
     * Returns true only when a clip load was started on a worker thread, which leaves the loading
     * dialog up; mainMsgBindRenderService hides the dialog itself when this returns false. A
     * missing intent or bundle, a missing stamp, a stamp already applied or an absent service all
     * give false.
     */
    public boolean handleLaunchBundle() {
        boolean result = false;
        intentHandled = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle launchBundle = intent.getBundleExtra("bundle");
            if (launchBundle != null) {
                final int selectPos = launchBundle.getInt(clipAddKey, -1);
                // The path comes from the bundle and is replaced just below with a newly created
                // project directory when the bundle carries none.
                setProjectPath(launchBundle.getString(MainActivity.projectPathKey));
                projectType = launchBundle.getBoolean(MainActivity.projectTypeKey);
                if (null == getProjectPath2()) {
                    AppLog.error("main", "getProjectPath() == null create a new project path");
                    int reId = MediaPaths.createProjectDir();
                    setProjectPath(MediaPaths.getProjectDir(MediaPaths.getProjectDirName() + reId));
                }

                long changeTime = launchBundle.getLong(MainActivity.clipChangeTimeKey, -1L);
                final ArrayList<Parcelable> clipPaths = launchBundle.getParcelableArrayList(MainActivity.clipInitKey);
                final RenderService renderService = RenderService.getInstance();
                // -1 means the bundle has no stamp. Example: a first launch with stamp 1234 stores
                // 1234 and loads; the same intent delivered again with 1234 is skipped.
                if (changeTime != -1 && changeTime != lastClipChangeTime) {
                    lastClipChangeTime = changeTime;
                    if (null != renderService) {
                        result = true;
                        // Posted before the worker starts, so the dialog is queued on the main
                        // thread ahead of anything the load posts back.
                        handler.sendEmptyMessage(mainMsgShowLoadingDialog);
                        new Thread() {
                            public void run() {
                                // wait up to about one second for the surface view to become ready
                                try {
                                    // Polls up to 100 times every 10 ms, about one second; after
                                    // that, or on interrupt, the load goes ahead whether or not
                                    // the surface is ready.
                                    for (int i = 0; i < 100 && (surfaceView == null || !surfaceView.isSurfaceReady()); i++) {
                                        Thread.sleep(10L);
                                    }
                                } catch (InterruptedException e) {
                                }
                                // Runs on the worker thread, not the main thread.
                                renderService.roundProject(clipPaths, selectPos);
                            }
                        }.start();
                    }
                    else {
                        AppLog.error("main", "RenderService null");
                    }
                }
            }
        }

        return result;
    }

    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    /**
     * Reads one caption's region, text, font, colour and alignment from the native layer and hands
     * them to the overlay box for that key. It calls the render service without a null check, so
     * the service must exist when this runs.
     */
    public void selectCaptionKey(int key) {
        final RenderService renderSevice = RenderService.getInstance();
        FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
        if (bottomBar == null) {
            return;
        }

        // Set before the clip checks below, so edit-only mode follows the bottom bar's layout even
        // when this method returns early.
        virtualBox.setEditOnlyMode(!bottomBar.isBottomLayoutVisible());

        if (bottomBar.getCurrentClip() == null) {
            return;
        }
        // Subtitle captions (bottom layout visible) and ordinary captions live on different clips
        // attached to the current clip; the branch below picks one.
        NativeClip curClip = renderSevice.getVideoClip(bottomBar.getCurrentClip().getIndex());
        if (curClip == null) {
            return;
        }
        InterfaceClip captionClip = null;
        if (bottomBar.isBottomLayoutVisible()) {
            captionClip = curClip.getAttachSubTitleClip();
        }
        else {
            captionClip = curClip.getAttachCaptionClip();
        }
        if (captionClip == null) {
            return;
        }
        if (virtualBox == null) {
            return;
        }
        virtualBox.setKey(key);
        OverlayInfo caption = new OverlayInfo(key);
        // OverlayInfo's fields carry other data here: z-order holds the font size, url the font
        // name, type the colour and layer the alignment. onDragEnd fills them the same way, and
        // onActivityResult reads url, type and layer back as font, colour and alignment.
        caption.setZOrder(NativeInterface.getCaptionFontSize(captionClip.getVideoClipId(), key));
        RectF curRange = NativeInterface.getCaptionTextRegion(captionClip.getVideoClipId(), key);
        if (curRange != null) {
            // keep the caption region at least partly inside the frame
            if (curRange.right < 0.1f) {
                float width = curRange.right - curRange.left;
                curRange.right = 0.1f;
                curRange.left = curRange.right - width;
                NativeInterface.setCaptionTextRegion(captionClip.getVideoClipId(), (int) (curRange.left * 1000),
                    (int) (curRange.top * 1000), (int) (curRange.right * 1000), (int) (curRange.bottom * 1000), key);
            }
            else if (curRange.left > 0.9f) {
                float width = curRange.right - curRange.left;
                curRange.left = 0.9f;
                curRange.right = curRange.left + width;
                NativeInterface.setCaptionTextRegion(captionClip.getVideoClipId(), (int) (curRange.left * 1000),
                    (int) (curRange.top * 1000), (int) (curRange.right * 1000), (int) (curRange.bottom * 1000), key);
            }
            else if (curRange.bottom < 0.1f) {
                float height = curRange.bottom - curRange.top;
                curRange.bottom = 0.1f;
                curRange.top = curRange.bottom - height;
                NativeInterface.setCaptionTextRegion(captionClip.getVideoClipId(), (int) (curRange.left * 1000),
                    (int) (curRange.top * 1000), (int) (curRange.right * 1000), (int) (curRange.bottom * 1000), key);
            }
            else if (curRange.top > 0.9f) {
                float height = curRange.bottom - curRange.top;
                curRange.top = 0.9f;
                curRange.bottom = curRange.top + height;
                NativeInterface.setCaptionTextRegion(captionClip.getVideoClipId(), (int) (curRange.left * 1000),
                    (int) (curRange.top * 1000), (int) (curRange.right * 1000), (int) (curRange.bottom * 1000), key);
            }

            // The box gets the corrected rectangle, which now matches what was written back to the
            // native layer.
            caption.setBounds(curRange);
            caption.setLabel(NativeInterface.getCaptionText(captionClip.getVideoClipId(), key));
            caption.setUrl(NativeInterface.getCaptionFontName(captionClip.getVideoClipId(), key));
            caption.setType(NativeInterface.getCaptionColor(captionClip.getVideoClipId(), key));
            caption.setLayer(NativeInterface.getCaptionAlignment(captionClip.getVideoClipId(), key));

            if (bottomBar.isBottomLayoutVisible()) {
                captionClip.demoCaptionText();
            }
            // The pixel size of the preview lets the box map the fractional bounds onto the
            // screen.
            virtualBox.updateCaption(key, caption, captionClip.getVideoClipId(), surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void onDragMove(float xl, float xr, float yt, float yb, int key) {
        // Like the other gesture handlers, this assumes the render service exists and calls it
        // without a null check.
        final RenderService renderSevice = RenderService.getInstance();
        FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
        if (bottomBar == null) {
            return;
        }
        if (bottomBar.getCurrentClip() == null) {
            return;
        }

        boolean isCaption = bottomBar.isBottomLayoutVisible();
        if (isCaption) {
            // In subtitle mode playback stops first, so the frame redrawn below shows the moved
            // caption rather than a later frame.
            renderSevice.stopPlayback(true);
        }

        int selectedIndex = bottomBar.getCurrentClip().getIndex();
        ArrayList<NativeClip> clipArray = renderSevice.getVideoClips();
        // get() is not bounds-checked here, so the bottom bar's current clip index must be within
        // the service's clip list.
        NativeClip curClip = clipArray.get(selectedIndex);
        InterfaceClip captionClip = null;
        if (isCaption) {
            captionClip = curClip.getAttachSubTitleClip();
        }
        else {
            captionClip = curClip.getAttachCaptionClip();
        }
        if (captionClip == null) {
            return;
        }

        // The box reports edges as fractions; the native layer takes thousandths, in left, top,
        // right, bottom order.
        NativeInterface.setCaptionTextRegion(captionClip.getVideoClipId(),
            (int) (xl * 1000), (int) (yt * 1000), (int) (xr * 1000), (int) (yb * 1000), key);

        // Marks the frame dirty and then calls the service's waitForRender, so the preview is
        // re-rendered with the new region as part of this drag step.
        renderSevice.getPlayer().setRenderDirty(true);
        renderSevice.waitForRender();
    }

    @Override
    public void onTapAction(int mCurrentKey) {
        // The box drops the caption at once; the native deletion is deferred to
        // mainVirtualBoxEditRemoveCaption with the key passed in arg1.
        virtualBox.removeCaption(mCurrentKey);

        Message msg = handler.obtainMessage();
        msg.what = MainActivity.mainVirtualBoxEditRemoveCaption;
        msg.arg1 = mCurrentKey;
        handler.sendMessage(msg);
    }

    @Override
    public void onDragBegin(int mCurrentKey, float x, float y) {
        final RenderService renderSevice = RenderService.getInstance();
        FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
        if (bottomBar == null) {
            return;
        }
        if (bottomBar.getCurrentClip() == null) {
            return;
        }

        if (!isCaptionEditable()) {
            return;
        }

        int selectedIndex = bottomBar.getCurrentClip().getIndex();
        NativeClip curClip = renderSevice.getVideoClip(selectedIndex);
        InterfaceClip captionClip = null;
        if (bottomBar.isBottomLayoutVisible()) {
            captionClip = curClip.getAttachSubTitleClip();
        }
        else {
            captionClip = curClip.getAttachCaptionClip();
        }
        if (captionClip == null) {
            return;
        }

        RectF rect;
        int count = NativeInterface.getCaptionCount(captionClip.getVideoClipId());
        // Captions are walked by position, each mapped to its key; the key being dragged is
        // skipped and the first other region that contains the point wins.
        for (int i = 0; i < count; i++) {
            int nowKey = NativeInterface.getKeyOfCaptionPosition(captionClip.getVideoClipId(), i);
            if (mCurrentKey == nowKey) {
                continue;
            }
            rect = NativeInterface.getCaptionTextRegion(captionClip.getVideoClipId(), nowKey);
            // x and y are pixels while rect holds fractions; isPointInRegion scales the rect by
            // the preview size before comparing.
            if (isPointInRegion(x, y, rect)) {
                ToolbarActions.showLeftBarRange(this, LayoutParams.codeToType(
                    captionClip.getCaptionStyle(nowKey)),
                    nowKey);
                bottomBar.selectCaption(nowKey);
                handler.sendEmptyMessage(MainActivity.mainVirtualBoxUpdateAndSelect);
                break;
            }
        }
    }

    @Override
    public void onDragEnd(int currentKey, float x, float y) {
        handler.removeMessages(MainActivity.mainMsgHideSystemBars);
        handler.sendEmptyMessage(MainActivity.mainMsgHideSystemBars);
        FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(this);
        RenderService renderService = RenderService.getInstance();
        if ((renderService == null) || (fragmentBarBottom == null) || (fragmentBarBottom.getCurrentClip() == null) || !isCaptionEditable()) {
            return;
        }
        // The caption's current state is sent to InputTitleProActivity; its answer comes back in
        // onActivityResult under REQUEST_CODE_INPUT_TITLE_PRO.
        Intent localIntent = new Intent(this, InputTitleProActivity.class);
        boolean isBottomLayout = fragmentBarBottom.isBottomLayoutVisible();
        OverlayInfo overlayInfo;
        // Subtitle mode reuses the bottom bar's item for this key; ordinary caption mode starts
        // from a fresh OverlayInfo.
        if (isBottomLayout) {
            overlayInfo = fragmentBarBottom.getCaptionItem(currentKey);
        }
        else {
            overlayInfo = new OverlayInfo(currentKey);
        }

        int selectedIndex = fragmentBarBottom.getCurrentClip().getIndex();
        ArrayList<NativeClip> clipArray = renderService.getVideoClips();
        // Unlike the other gesture handlers, this one checks the index, so an out-of-range clip
        // sends the editor a label-less OverlayInfo instead of throwing.
        if ((clipArray != null) && (selectedIndex >= 0) && (selectedIndex < clipArray.size())) {
            NativeClip curClip = clipArray.get(selectedIndex);
            if (curClip != null) {
                InterfaceClip captionClip;
                if (isBottomLayout) {
                    captionClip = curClip.getAttachSubTitleClip();
                }
                else {
                    captionClip = curClip.getAttachCaptionClip();
                }

                if (captionClip != null) {
                    // A subtitle caption keeps its text on the subtitle clip, while an ordinary
                    // caption's text is kept on the clip itself.
                    if (isBottomLayout) {
                        overlayInfo.setLabel(captionClip.getCaptionText(currentKey));
                    }
                    else {
                        overlayInfo.setLabel(curClip.getCaptionText(currentKey));
                    }

                    // An empty label means no text was entered yet: the native text is shown
                    // instead and "hint" is set true. A null label does not equal "" and takes the
                    // else branch with hint false.
                    if ("".equals(overlayInfo.getLabel())) {
                        overlayInfo.setLabel(NativeInterface.getCaptionText(captionClip.getVideoClipId(), currentKey));
                        localIntent.putExtra("hint", true);
                    }
                    else {
                        localIntent.putExtra("hint", false);
                    }
                    overlayInfo.setType(NativeInterface.getCaptionColor(captionClip.getVideoClipId(), currentKey));
                    overlayInfo.setLayer(NativeInterface.getCaptionAlignment(captionClip.getVideoClipId(), currentKey));
                    overlayInfo.setUrl(NativeInterface.getCaptionFontName(captionClip.getVideoClipId(), currentKey));
                }
            }
        }
        // Tells the input screen which of the two caption kinds it is editing.
        localIntent.putExtra("isTitle2", fragmentBarBottom.isBottomLayoutVisible());
        localIntent.putExtra("titleInfo", overlayInfo);
        startActivityForResult(localIntent, REQUEST_CODE_INPUT_TITLE_PRO);
    }

    private boolean isCaptionEditable() {
        FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(this);
        // Editable while the bottom bar is in caption editing or while its bottom layout is
        // visible; a missing bottom bar counts as not editable.
        return fragmentBarBottom != null && (fragmentBarBottom.isCaptionEditing() || fragmentBarBottom.isBottomLayoutVisible());
    }

    @Override
    public void onDragUpdate(int mCurrentKey, float x, float y) {
        final RenderService renderSevice = RenderService.getInstance();
        FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
        if (bottomBar == null) {
            return;
        }
        if (bottomBar.getCurrentClip() == null) {
            return;
        }
        if (!isCaptionEditable()) {
            return;
        }

        NativeClip curClip = renderSevice.getVideoClip(bottomBar.getCurrentClip().getIndex());
        double time = renderSevice.getCurrentTrackTime();
        if (bottomBar.isBottomLayoutVisible()) {
            InterfaceClip captionClip = curClip.getAttachSubTitleClip();
            if (captionClip == null) {
                return;
            }
            RectF rect;
            int count = NativeInterface.getCaptionCount(captionClip.getVideoClipId());
            for (int i = 0; i < count; i++) {
                int nowKey = NativeInterface.getKeyOfCaptionPosition(captionClip.getVideoClipId(), i);
                rect = NativeInterface.getCaptionTextRegion(captionClip.getVideoClipId(), nowKey);
                if (isPointInRegion(x, y, rect)) {
                    // Track and clip-start times are seconds while native caption times are
                    // milliseconds, hence the division. Example: playhead 12.5 s, clip start 10 s
                    // gives 2.5 s; a caption from 2000 to 4000 ms covers 2.0 to 4.0 s and is
                    // selected.
                    double clipTime = time - renderSevice.getClipStartTime();
                    double captionStart = NativeInterface.getCaptionStartTime(captionClip.getVideoClipId(), nowKey) / 1000.0f;
                    double captionEnd = NativeInterface.getCaptionEndTime(captionClip.getVideoClipId(), nowKey) / 1000.0f;
                    if ((clipTime > captionEnd) || (clipTime < captionStart)) {
                        continue;
                    }
                    ToolbarActions.showLeftBarRange(this, LayoutParams.codeToType(
                        captionClip.getCaptionStyle(nowKey)), nowKey);
                    bottomBar.selectCaption(nowKey);
                    handler.sendEmptyMessage(MainActivity.mainVirtualBoxUpdateAndSelect);
                    break;
                }
            }
        }
        else {
            InterfaceClip captionClip = curClip.getAttachCaptionClip();
            if (captionClip == null) {
                return;
            }
            RectF rect = NativeInterface.getCaptionTextRegion(captionClip.getVideoClipId(), 0);
            if (isPointInRegion(x, y, rect)) {
                double clipTime = time - renderSevice.getClipStartTime();
                double captionStart = NativeInterface.getCaptionStartTime(captionClip.getVideoClipId(), 0) / 1000.0f;
                double captionEnd = NativeInterface.getCaptionEndTime(captionClip.getVideoClipId(), 0) / 1000.0f;
                // Outside the caption's time window a hit is ignored, so a caption that is not on
                // screen cannot be opened.
                if ((clipTime > captionEnd) || (clipTime < captionStart)) {
                    return;
                }
                onDragEnd(0, x, y);
            }
        }
    }

    @Override
    public void onGestureCancel() {
        // Only subtitle mode reacts: the subtitle clip's captions are redrawn natively and the
        // frame re-rendered, which discards the box's partial gesture state from the preview.
        FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
        if (bottomBar == null) {
            return;
        }
        if (bottomBar.getCurrentClip() == null) {
            return;
        }
        if (!bottomBar.isBottomLayoutVisible()) {
            return;
        }

        int selectedIndex = bottomBar.getCurrentClip().getIndex();
        final RenderService renderSevice = RenderService.getInstance();
        // getVideoClip's result is used without a null check, so the selected index must name an
        // existing clip.
        InterfaceClip captionClip = renderSevice.getVideoClip(selectedIndex).getAttachSubTitleClip();
        if (captionClip != null) {
            NativeInterface.forceCaptionRedraw(captionClip.getVideoClipId());
            renderSevice.getPlayer().setRenderDirty(true);
            renderSevice.waitForRender();
        }
    }

    /**
     * Scales the fractional region to preview pixels and tests inclusive edges. Example: preview
     * 1080 wide, left 0.1, right 0.5 gives 108 to 540 px, and x = 540 counts as inside. A null
     * region throws.
     */
    public boolean isPointInRegion(float x, float y, RectF region) {
        float top = region.top * surfaceHeight;
        float bottom = region.bottom * surfaceHeight;
        float left = region.left * surfaceWidth;
        float right = region.right * surfaceWidth;

        if (left > x || right < x) {
            return false;
        }

        if (top > y || bottom < y) {
            return false;
        }

        return true;
    }

    /**
     * Null until handleLaunchBundle or an outside caller sets a path.
     */
    public String getProjectPath2() {
        return projectPath;
    }

    @Override
    protected void bindListeners() {
        virtualBox.setVirtualBoxListener(this);
        playRegion.setOnClickListener(this);
        progressSeek.setOnSeekBarChangeListener(this);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        rangeSeekBar.setOnPrepareDrawTextListener(this);
        // Notifying while dragging makes onRangeChanged run for every step of a drag, each one
        // writing the caption timing and seeking.
        rangeSeekBar.setNotifyWhileDragging(true);

        centerLayout.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
    }

    public void showClipCaptions(NativeClip clip, ArrayList<OverlayInfo> dataItems) {
        // The range runs from 0 to the clip length in milliseconds. Handles must be at least 1 s
        // apart, or the whole clip apart when it is shorter: an 800 ms clip gets a minimum
        // distance of 800, which keeps the handles at both ends.
        long clipDuration = NativeInterface.getClipDuration(clip.getVideoClipId());
        rangeSeekBar.setRangeValues(0L, clipDuration);
        if (clipDuration < 1000L) {
            rangeSeekBar.setMinDistance(clipDuration);
        }
        else {
            rangeSeekBar.setMinDistance(1000L);
        }
        virtualBox.setCaptions(dataItems);
    }

    public void setSelectedRange(long fromTime, long manTime) {
        // Swaps the progress bar for the range bar, clamps the end to the bar's maximum and seeks
        // to the start. Example: start 2000 ms in an 8000 ms clip is 25 %, which the service turns
        // into a track time in milliseconds, divided here to seconds.
        rangeSeekBar.setVisibility(View.VISIBLE);
        progressSeek.setVisibility(View.GONE);
        rangeSeekBar.setProgress(0);

        selectedMinTime = fromTime;
        selectedMaxTime = Math.min(manTime, rangeSeekBar.getAbsoluteMaxValue().longValue());
        rangeSeekBar.reset();
        rangeSeekBar.setSelectedMinValue(selectedMinTime);
        rangeSeekBar.setSelectedMaxValue(selectedMaxTime);
        double totalDuration = rangeSeekBar.getAbsoluteMaxValue().doubleValue();
        double minTime = selectedMinTime;
        final RenderService renderSevice = RenderService.getInstance();
        ToolbarActions.getBottomBar(this);
        renderSevice.seekByTrack(renderSevice.getNleTimeInTrackByClipPercent(minTime / totalDuration) / 1000.0, 0);
        renderSevice.resumeEditing();
    }

    protected void initRenderService() {
        // An existing service only needs this activity attached and a bind; otherwise it is
        // started before binding, so it runs on its own and is not tied to this activity's
        // binding.
        RenderService renderService = RenderService.getInstance();

        if (null != renderService) {
            if (null != renderService.getPlayer()) {
                renderService.setActivity(this);
                renderService.getPlayer().setActivityHandler(new ActivityHandler(MainActivity.this));
            }
            else {
                AppLog.error(logTag, "RenderService running,update surface 2");
            }
            bindRenderService();
        }
        else {
            startRenderService();
            bindRenderService();
        }
        // The first progress update is queued behind the start and bind calls, not run inline.
        handler.sendEmptyMessage(MainActivity.mainMsgUpdateProgress);
    }

    @Override
    public void onClick(View v) {
        // While an export runs, any click, including one on the cover layout, cancels the export
        // and is consumed.
        final RenderService renderSevice = RenderService.getInstance();
        if (renderSevice != null && renderSevice.isExporting()) {
            handler.sendEmptyMessage(MainActivity.mainMsgExportCancel);
            return;
        }
        switch (v.getId()) {
            case R.id.workspace_process_play_region:
                updatePlaybackProgress(true);
                if (renderSevice != null) {
                    // With the range bar showing and the service not in edit mode, playback first
                    // jumps to the range's start, so pressing play previews the selected caption
                    // window.
                    if (rangeSeekBar.getVisibility() == View.VISIBLE && renderSevice.isNotEditMode()) {
                        trimmingCaption = false;
                        final FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
                        if (bottomBar != null && bottomBar.getCurrentClip() != null) {
                            int index = bottomBar.getCurrentClip().getIndex();
                            final NativeClip curClip = renderSevice.getVideoClips().get(index);
                            if (curClip != null) {
                                double totalDuration = rangeSeekBar.getAbsoluteMaxValue().doubleValue();
                                double percent = rangeSeekBar.getSelectedMinValue().doubleValue() / totalDuration;
                                renderSevice.seekByTrack(renderSevice.getNleTimeInTrackByClipPercent(percent) / 1000.0, 0);
                            }
                        }
                    }
                    renderSevice.resumePlayback();
                }
                else {
                    AppLog.error(logTag, "RenderService null");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final RenderService renderSevice = RenderService.getInstance();
        // While exporting, every key cancels the export and is consumed, including Back.
        if (renderSevice != null && renderSevice.isExporting()) {
            handler.sendEmptyMessage(MainActivity.mainMsgExportCancel);
            return true;
        }
        // Back is handled on key down by ToolbarActions and never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ToolbarActions.handleBackAction(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.workspace_process_seek:
                // Seeking runs on a new thread, off the main thread; the seek bar's progress is
                // read there when it starts.
                new Thread() {
                    public void run() {
                        final RenderService renderSevice = RenderService.getInstance();
                        if (renderSevice != null) {
                            int progress = seekBar.getProgress();
                            double seconds;
                            // All clips: the share of the stream, kept 0.09 s short of its end.
                            // One clip pure: the share of the clip's trim, as a track time. One
                            // clip: the share of the clip's duration from the clip's start.
                            if (renderSevice.isShowAllClip()) {
                                double streamDuration = NativeInterface.getStreamDuration();
                                // Example: progress 50 of a 20 s stream gives 10 s; progress 100
                                // gives min(20, 19.91) = 19.91 s.
                                seconds = Math.min(progress * streamDuration / 100.0, streamDuration - 0.09);
                            }
                            else if (renderSevice.isShowOneClipPure()) {
                                seconds = renderSevice.getNleTimeInTrackByClipPercent((double) progress / seekBar.getMax()) / 1000.0;
                            }
                            else {
                                // Example: progress 40, a 5 s clip starting at 10 s gives 40 × 5 /
                                // 100 + 10 = 12.0 s.
                                seconds = progress * renderSevice.getClipDuration() / 100.0 + renderSevice.getClipStartTime();
                            }
                            renderSevice.seekByTrack(seconds, 0);
                            renderSevice.resumeEditing();
                        }
                        else {
                            AppLog.error(logTag, "RenderService null");
                        }
                    }
                }.start();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar SeekBar) {
        // Grabbing the bar stops playback, so the frames shown during the drag come from the seeks
        // in onProgressChanged and onStopTrackingTouch.
        switch (SeekBar.getId()) {
            case R.id.workspace_process_seek:
                RenderService renderSevice = RenderService.getInstance();
                if (null != renderSevice) {
                    renderSevice.stopPlayback(false);
                }
                else {
                    AppLog.error(logTag, "RenderService null");
                }

                break;

            default:
                break;
        }
    }

    @Override
    public String[] format2(Long minValue, Long maxValue) {
        int fancyLeftInt = 0;
        int fancyRightInt = 0;
        float fancyLeftFloat = 0;
        float fancyRightFloat = 0;
        String fancyLeft = "";
        String fancyRight = "";
        String[] twoValue = {fancyLeft, fancyRight};
        fancyLeftInt = minValue.intValue() / 60000;
        fancyLeftFloat = minValue / 1000.0f - fancyLeftInt * 60;
        String choas = fancyLeftFloat < 10 ? "0" : "";
        fancyLeft = String.format("%02d:", fancyLeftInt) + choas + String.format("%.1f", fancyLeftFloat);
        fancyRightInt = maxValue.intValue() / 60000;
        fancyRightFloat = maxValue / 1000.0f - fancyRightInt * 60;
        choas = fancyRightFloat < 10 ? "0" : "";
        fancyRight = String.format("%02d:", fancyRightInt) + choas + String.format("%.1f", fancyRightFloat);
        twoValue[0] = fancyLeft;
        twoValue[1] = fancyRight;
        return twoValue;
    }

    @Override
    public void onRangeChanged(RangeSeekBar bar, Long minValue, Long maxValue) {
        double percent = 0;

        boolean minchanged = bar.isMinChanged();
        // Both values are stored before the early return, so the fields follow the bar even when
        // nothing else happens.
        selectedMinTime = minValue;

        boolean maxchanged = bar.isMaxChanged();
        selectedMaxTime = maxValue;

        // When both handles report a change at once nothing is written or sought.
        if ((true == minchanged) && (true == maxchanged)) {
            return;
        }

        rangeSeekBar.setProgress(0);
        final RenderService renderSevice = RenderService.getInstance();
        FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
        if (bottomBar == null) {
            return;
        }

        if (bottomBar.getCurrentClip() == null) {
            return;
        }
        int index = bottomBar.getCurrentClip().getIndex();
        NativeClip curClip = renderSevice.getVideoClips().get(index);
        InterfaceClip captionClip = null;
        if (curClip != null) {
            captionClip = curClip.getAttachSubTitleClip();
            if (captionClip != null) {
                // The native layer takes start and length in milliseconds for the key held by the
                // overlay box. Example: 1500 to 4000 ms stores start 1500 and length 2500.
                NativeInterface.setCaptionStartTimeAndDuration(captionClip.getVideoClipId(),
                    minValue.intValue(),
                    maxValue.intValue() - minValue.intValue(),
                    virtualBox.getKey());
                captionStartSec = minValue.floatValue() / 1000.0f;
                captionEndSec = maxValue.floatValue() / 1000.0f;
            }
        }
        double totalDuration = bar.getAbsoluteMaxValue().doubleValue();
        // Seeks to the handle that moved: with only the end moved the end is shown, otherwise the
        // start. Example: 0 to 10000 ms with the end moved to 7500 seeks to 75 % of the clip.
        if (minchanged && !maxchanged) {
            percent = maxValue.doubleValue() / totalDuration;
        }
        else {
            percent = minValue.doubleValue() / totalDuration;
        }
        double time = renderSevice.getNleTimeInTrackByClipPercent(percent) / 1000.0;
        // A position at or past the stream's end is not sought.
        if (time < renderSevice.getStreamDuration()) {
            // A manual range change ends any trim loop and restores the demo text before seeking.
            if (trimmingCaption) {
                renderSevice.stopPlayback(true);
                trimmingCaption = false;
                if (null != captionClip) {
                    captionClip.demoCaptionText();
                }
            }
            renderSevice.seekByMode(time, 0);
            renderSevice.resumeEditing();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        double time = 0.0;
        double fromTime = 0.0;
        int max_progress = 0;

        switch (seekBar.getId()) {
            case R.id.workspace_process_seek:
                if (fromUser) {
                    max_progress = seekBar.getMax();
                    final RenderService renderSevice = RenderService.getInstance();
                    if (renderSevice != null) {
                        if (renderSevice.isShowAllClip()) {
                            time = renderSevice.getStreamDuration();
                        }
                        else if (renderSevice.isShowOneClipPure()) {
                            time = renderSevice.getClipDuration();

                            // Seeks only when the value actually changed, so repeated reports of
                            // one position seek once.
                            if (lastSeekProgress != progress) {
                                lastSeekProgress = progress;
                                double percent = (double) progress / (double) seekBar.getMax();
                                renderSevice.seekByMode(renderSevice.getNleTimeInTrackByClipPercent(percent) / 1000.0, 0);
                                renderSevice.resumeEditing();
                            }
                        }
                        else {
                            time = renderSevice.getClipDuration();
                        }
                    }

                    // Seconds are truncated before the × 1000. Example: progress 30 of max 100
                    // over 20 s gives 6.0 s, labels 6000 and 20000; 6.7 s would show as 6000.
                    // Without a service, time stays 0 and both labels show 0.
                    fromTime = progress * time / (double) max_progress;
                    updateTimeLabels((long) (fromTime) * 1000, (long) (time) * 1000);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The static location helper is stopped here, since the next onCreate replaces it.
        if (projectUtil != null) {
            projectUtil.stopUpdates();
            projectUtil = null;
        }
        if (serviceBound) {
            unbindRenderService();
        }
        // Only the bind retry and the system-bar loop are removed; other queued messages can still
        // reach handleMessage afterwards.
        if (null != handler) {
            handler.removeMessages(MainActivity.mainMsgBindRenderService);
            handler.removeMessages(MainActivity.mainMsgHideSystemBars);
        }
        if (WSApplication.getInstance() != null) {
            // Application-level resources are released before super.onDestroy.
            WSApplication.getInstance().release();
        }

        super.onDestroy();

        AppLog.debug("main", "PlayMovieActivity onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        RenderService renderSevice = RenderService.getInstance();
        // Both flags are cleared so the next onResume schedules a fresh restore unless a result
        // arrives first.
        restoreDone = false;
        returningFromActivity = false;
        // Playback is paused only when the service reports itself playable.
        if (null != renderSevice && renderSevice.isPlayable(true)) {
            renderSevice.stopPlayback(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The forced update also refreshes the bottom bar's clip selection.
        updatePlaybackProgress(true);

        // After a result, onActivityResult has already picked the mode and posted the restore;
        // otherwise a plain resume refreshes the current frame.
        if (!returningFromActivity && handler != null) {
            resumeMode = modeResume;
            handler.sendEmptyMessageDelayed(mainMsgRestoreSurfaceState, 100);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * width and height are the render size of the video; the view gets the preview size, or a
     * square of the preview height for square video. Example: preview 1080 × 607 and 720 × 720
     * video give a 607 × 607 view.
     */
    private void resizeSurface(int width, int height) {
        int sufaceViewWidth = 0;
        if (width == height) {
            sufaceViewWidth = surfaceHeight;
        }
        else {
            sufaceViewWidth = surfaceWidth;
        }
        int sufaceViewHeight = surfaceHeight;
        // Any zero or negative size, a missing view, service or player leaves the surface
        // unchanged.
        if (sufaceViewWidth <= 0 || sufaceViewHeight <= 0) {
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        if (null == surfaceView) {
            return;
        }
        RenderService renderService = RenderService.getInstance();
        if (renderService == null) {
            return;
        }
        if (renderService.getPlayer() == null) {
            return;
        }

        renderService.getPlayer().setPlayerListener(playerListener);
        renderService.getPlayer().setRenderSize(width, height);
        NativeInterface.setRenderParam(width, height, 25.0);
        // The surface buffer takes the render size while the view takes the preview size, so the
        // buffer is scaled to the view.
        surfaceView.getHolder().setFixedSize(width, height);
        ViewGroup.LayoutParams newLayoutParams = surfaceView.getLayoutParams();
        newLayoutParams.width = sufaceViewWidth;
        newLayoutParams.height = sufaceViewHeight;
        surfaceView.setLayoutParams(newLayoutParams);
        surfaceView.invalidate();
        surfaceView.requestLayout();
    }

    public void onFrameHook(int time) {
    }

    /**
     * Only the position is kept; the index is not stored.
     */
    public void setLastSeekPosition(int index, int pos) {
        lastSeekPosition = pos;
    }

    public void startRenderService() {
        startService(new Intent(this, RenderService.class));
    }

    public void bindRenderService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the connection's callbacks
        // then set serviceBound.
        bindService(new Intent(this, RenderService.class), renderConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindRenderService() {
        // Unbinding must pair with a successful bind; onDestroy only calls this while serviceBound
        // is true.
        unbindService(renderConnection);
    }

    /**
     * Called from the service thread, so the update is moved onto the UI thread. Code 2 (a clip
     * removed, arg1 its index) updates that clip in the bottom bar; any other code shows the
     * clips again.
     */
    @Override
    public void onTransfer(final int errorCode, final int arg1, final int returnCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(MainActivity.this);
                if (bottomBar != null) {
                    if (errorCode == 2) {
                        bottomBar.notifyClipChanged(arg1);
                    }
                    else {
                        bottomBar.showClipList();
                    }
                }
                // Refreshes the labels without forcing a bottom bar update, since the bar was just
                // updated above.
                updatePlaybackProgress(false);
            }
        });
    }

    /**
     * Brings the progress bar, time labels and bottom bar into line with the service for the
     * current display mode. byDemand also asks the service to re-read the current clip from the
     * native layer and forces the bottom bar refresh. In this method track and clip-start times
     * are in seconds.
     */
    public void updatePlaybackProgress(boolean byDemand) {
        final RenderService renderService = RenderService.getInstance();
        if (null == renderService) {
            return;
        }

        double trackTimeMillis = 0.0;
        double clipStartMillis = 0.0;
        double clipWholeDuration = 0.0;
        int totalProgress = 0;
        if (renderService.isShowAllClip()) {
            clipWholeDuration = renderService.getStreamDuration();
            trackTimeMillis = renderService.getCurrentTrackTime();

            // Times under 0.079 s are shown as 0.
            trackTimeMillis = trackTimeMillis > 0.079f ? trackTimeMillis : 0;

            // Seconds are truncated before the × 1000. Example: 5.5 s of 22 s shows 5000 and 22000
            // ms, and the bar below gets 5.5 × 100 / 22 = 25.
            updateTimeLabels((long) trackTimeMillis * 1000, (long) clipWholeDuration * 1000);

            totalProgress = clipWholeDuration == 0 ? 0 : (int) (trackTimeMillis * 100.0 / clipWholeDuration);
            if (progressSeek != null) {
                progressSeek.setProgress(totalProgress);
            }

            if (byDemand) {
                renderService.setVideoClipState(NativeInterface.getCurrentVideoClipIndex(), NativeInterface.isCurrentDoTransition());
            }
            int index = renderService.getVideoClipIndex();
            boolean seekFlag = renderService.isSeekFlag();

            // The bottom bar is touched only when the clip index or seek flag changed or an update
            // is forced, so a progress tick does not scroll the list.
            if (index != lastState || byDemand || seekFlag != lastSeekFlag) {
                lastState = index;
                lastSeekFlag = seekFlag;
                Fragment f = getFragmentManager().findFragmentById(R.id.fragment_bottom);
                if (f instanceof FragmentBarBottom) {
                    final FragmentBarBottom bottomBar = (FragmentBarBottom) f;
                    bottomBar.setSelectedClip(index);
                    bottomBar.setClipState(index, seekFlag);
                    bottomBar.scrollToClip(index);
                }
            }
        }
        else if (renderService.isShowOneClipPure()) {
            // Progress follows the play percentage; the current label is that share of the trim
            // length and the total label is the clip duration. Example: 4 s trim at rate 0.5 gives
            // 2000 ms; a 6 s clip shows 6000.
            clipWholeDuration = renderService.getClipTrimLength();
            double clipTotalDuration = renderService.getClipDuration();
            double rate = renderService.getCurrentClipPlayPercent();

            progressSeek.setProgress((int) (100.0 * rate));

            clipStartMillis = clipWholeDuration * 1000.0 * rate;

            updateTimeLabels((long) clipStartMillis, (long) (clipTotalDuration * 1000.0));
        }
        else {
            trackTimeMillis = renderService.getCurrentTrackTime();
            clipStartMillis = renderService.getClipStartTime();
            // Elapsed time within the clip. Example: playhead 12.3 s, clip start 10 s gives 2.3 s,
            // shown as 2000 ms.
            clipWholeDuration = trackTimeMillis - clipStartMillis;

            double totalMs = renderService.getClipDuration();
            clipWholeDuration = clipWholeDuration > 0.079f ? clipWholeDuration : 0;
            // Labels and bar change only while the elapsed time lies between 0 and the clip
            // duration.
            if ((clipWholeDuration >= 0) && (totalMs >= 0) && (clipWholeDuration <= totalMs)) {
                updateTimeLabels((long) clipWholeDuration * 1000, (long) totalMs * 1000);
                totalProgress = totalMs == 0 ? 0 : (int) (100.0 * clipWholeDuration / totalMs);
                progressSeek.setProgress(totalProgress);
            }

            if (trimmingCaption) {
                // Inside the caption window the range bar shows elapsed over captionEndSec;
                // outside it the bar is set to 0.
                if (rangeSeekBar.getVisibility() == View.VISIBLE
                    && clipWholeDuration > captionStartSec
                    && clipWholeDuration < captionEndSec) {
                    rangeSeekBar.setProgress((float) (clipWholeDuration / captionEndSec));
                }
                else {
                    rangeSeekBar.setProgress(0);
                }

                // Reaching the range's end loops back. Example: end 4000 ms, elapsed 4.05 s gives
                // 4050 ≥ 4000, so playback stops and seeks to clip start plus caption start, 10 +
                // 2 = 12 s, and the trim ends.
                if (clipWholeDuration * 1000.0 >= rangeSeekBar.getSelectedMaxValue().intValue()) {
                    renderService.stopPlayback(true);
                    renderService.seekByMode(captionStartSec + clipStartMillis, 0);
                    // The bottom bar and its current clip are used without null checks here.
                    InterfaceClip captionClip = renderService.getVideoClips()
                        .get(ToolbarActions.getBottomBar(this).getCurrentClip().getIndex()).getAttachSubTitleClip();
                    if (captionClip != null) {
                        captionClip.demoCaptionText();
                    }
                    trimmingCaption = false;
                    renderService.getPlayer().setRenderDirty(true);
                    renderService.resumeEditing();
                }
            }
        }
    }

    public SeekBar getProgressSeekBar() {
        return progressSeek;
    }

    public void openClipSpeedMode(final NativeClip clip) {
        if (progressSeek == null && currentPartView != null) {
            AppLog.error(logTag, "goTOClipSpeedMode error setSpeedMark == null");
            return;
        }
        // The part marker is hidden first; 130 ms later it is shown again and, if the speed page
        // is still open in single-clip pure mode, the bar gets the clip's mark drawable.
        int delayTime = 130;
        currentPartView.setVisibility(View.GONE);
        currentPartView.requestLayout();
        currentPartView.invalidate();
        currentPartView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSpeedMark();
                // The clip's marks go on the seek bar, built from the bar's current size, while
                // the speed page is still open and the clip is shown alone.
                RenderService renderService = RenderService.getInstance();
                if (speedMarkMode && renderService != null && renderService.isShowOneClipPure()) {
                    // A previous mark drawable is released before a new one replaces it.
                    if (progressSeek.getProgressDrawable() instanceof SpeedMarkDrawable) {
                        ((SpeedMarkDrawable) progressSeek.getProgressDrawable()).release();
                    }
                    int width = progressSeek.getProgressDrawable().getBounds().width();
                    int backgroundHeight = (int) getResources().getDimension(R.dimen.mainpage_seekbar_background_height);
                    setProgressDrawableHeight(ToolbarActions.createSeekbarDrawable(MainActivity.this, clip, width,
                        progressSeek.getHeight(), backgroundHeight), backgroundHeight);
                }
            }
        }, delayTime);

    }

    public void showSpeedMark() {
        currentPartView.setVisibility(View.VISIBLE);
    }

    /**
     * On while the speed page is open: the page's clip gets its marks drawn on the seek bar.
     */
    public void setSpeedMarkMode(boolean on) {
        speedMarkMode = on;
    }

    /**
     * After the speed page: the part marker shows again.
     */
    public void resetSpeedMarkView() {
        if (currentPartView != null) {
            currentPartView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps in a new progress drawable with the width of the old drawable's bounds, or of the bar
     * when there is none, and a band of the given height centred vertically. Example: bar height
     * 40, band 8 gives top 16 and bottom 24.
     */
    public void setProgressDrawableHeight(Drawable seekbarDrawable, int height) {
        if (progressSeek == null) {
            return;
        }
        if (seekbarDrawable == null) {
            AppLog.error(logTag, "setSeekbarDrawable maybe error myIcon == null");
            return;
        }

        Drawable progressDrawable = null;
        int width = progressSeek.getWidth();
        if (progressSeek.getProgressDrawable() != null && progressSeek.getProgressDrawable().getBounds() != null) {
            progressDrawable = progressSeek.getProgressDrawable();
            width = progressDrawable.getBounds().width();
        }
        int oldHeight = progressSeek.getHeight();
        progressSeek.setProgressDrawable(seekbarDrawable);

        seekbarDrawable.setBounds(0, (oldHeight - height) / 2, width, (oldHeight + height) / 2);
    }

    /**
     * The total label is set before any branch. With the range bar showing, the current time and
     * slash are blanked and the part marker hidden; in pure mode the slash is blanked and the
     * current label left as it was; otherwise all three show. The render service is used without a
     * null check.
     */
    public void updateTimeLabels(long currentMs, long totalMs) {
        if (null != totalTimeText) {
            String fancyRight = ShareUtils.formatDuration(totalMs);
            totalTimeText.setText(fancyRight);
        }

        if (rangeSeekBar != null && rangeSeekBar.getVisibility() == View.VISIBLE) {
            if (currentPartView != null) {
                currentPartView.setVisibility(View.GONE);
            }
            currentTimeText.setText("");
            slashText.setText("");
            totalTimeText.setText(ShareUtils.formatDuration(totalMs));
            return;
        }

        RenderService render = RenderService.getInstance();
        if (render.isShowOneClipPure()) {
            if (currentPartView != null) {
                currentPartView.setVisibility(View.GONE);
            }

            if (slashText != null) {
                slashText.setText("");
            }
        }
        else {
            if (currentPartView != null) {
                currentPartView.setVisibility(View.VISIBLE);
            }

            if (slashText != null) {
                slashText.setText("/");
            }

            if (null != currentTimeText) {
                String fancyLeft = ShareUtils.formatDuration(currentMs);
                currentTimeText.setText(fancyLeft);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        final RenderService renderSevice = RenderService.getInstance();
        FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);

        switch (msg.what) {
            case mainMsgUpdateProgress:
                updatePlaybackProgress(false);
                break;

            case mainMsgUpdateProgressForced:
                updatePlaybackProgress(true);
                break;

            case mainMsgPlaybackPaused:
                // Shows the play icon; the caption editor is refreshed only while the range bar is
                // hidden.
                if (null != playButton) {
                    playButton.setImageResource(R.mipmap.common_play);
                }
                if (rangeSeekBar.getVisibility() != View.VISIBLE) {
                    refreshCaptionEditor(false);
                }
                // In subtitle mode with a caption selected, the box stays visible for editing;
                // otherwise, unless a trim is running, the subtitle captions are cleared and the
                // editor hidden.
                if (null != bottomBar && bottomBar.isBottomLayoutVisible() && -1 != bottomBar.getSelectedCaptionKey()) {
                    virtualBox.setVisible(true);
                }
                else {
                    if (!trimmingCaption) {
                        if (bottomBar != null && bottomBar.isBottomLayoutVisible()) {
                            bottomBar.clearCaptions();
                            hideCaptionEditor();
                        }
                    }
                }
                break;

            case mainMsgPlaybackStarted:
                // A pause still in the queue would undo this state, so it is dropped.
                handler.removeMessages(mainMsgPlaybackPaused);
                if (null != playButton) {
                    playButton.setImageResource(R.mipmap.common_pause);
                }
                // Passing true makes refreshCaptionEditor hide the editor whenever the box is
                // enabled and the bottom layout is hidden.
                refreshCaptionEditor(true);
                // Outside a trim the progress bar replaces the range bar and subtitle editing
                // ends.
                if (!trimmingCaption) {
                    rangeSeekBar.setVisibility(View.GONE);
                    progressSeek.setVisibility(View.VISIBLE);
                    if (null != bottomBar && bottomBar.isBottomLayoutVisible()) {
                        bottomBar.clearCaptions();
                        hideCaptionEditor();
                    }
                }
                break;

            case mainActivityRenderSurface:
                // arg1 and arg2 carry the render width and height; later copies of this message
                // still queued are dropped after resizing, so a burst of requests causes one
                // resize.
                resizeSurface(msg.arg1, msg.arg2);

                if (handler.hasMessages(mainActivityRenderSurface)) {
                    handler.removeMessages(mainActivityRenderSurface);
                }
                break;

            case mainMsgPlayJump:
                // Restarts playback from the first clip.
                if (renderSevice != null) {
                    renderSevice.stopPlayback(true);
                    renderSevice.seekToClip(0, 0);
                    renderSevice.startPlayback(false);
                }
                updatePlaybackProgress(true);
                break;

            case mainMsgHeaderCaptionPlay:
                // During a trim, restarts the caption window from its start and ends the trim.
                if (trimmingCaption && renderSevice != null && bottomBar != null && bottomBar.getCurrentClip() != null) {
                    rangeSeekBar.setProgress(0);
                    renderSevice.seekByMode(renderSevice.getClipStartTime() + captionStartSec, 0);
                    NativeClip curClip = renderSevice.getVideoClip(bottomBar.getCurrentClip().getIndex());
                    if (curClip != null) {
                        InterfaceClip captionClip = curClip.getAttachSubTitleClip();
                        if (captionClip != null) {
                            captionClip.demoCaptionText();
                        }
                        trimmingCaption = false;
                    }
                }
                break;

            case mainMsgProcessExportDialog:
                showExportProgressDialog(msg.arg1);
                break;

            case mainMsgStartExportProgress:
                showExportProgressDialog(0);
                break;

            case mainMsgExportComplete: {
                // Completion is accepted only when the temporary output exists and is over 1000
                // bytes; anything else shows an error toast.
                File exportFile = new File(getProjectPath2() + File.separator + "Project_temp.mp4");
                if (exportFile != null && exportFile.exists() && exportFile.length() > 1000 && getProjectPath2() != null) {
                    long wantedSize = 0;
                    String exportPath = getProjectPath2() + File.separator + "Project.mp4";
                    File oldExportFile = new File(exportPath);
                    // An older Project.mp4 is deleted, since the rename below cannot overwrite it.
                    if (oldExportFile != null && oldExportFile.exists()) {
                        oldExportFile.delete();
                    }
                    oldExportFile = new File(exportPath);
                    boolean renameState = exportFile.renameTo(oldExportFile);
                    if (oldExportFile != null && renameState) {
                        // Size in megabytes of the renamed file; it stays 0 when the rename fails.
                        wantedSize = oldExportFile.length() / (1024 * 1024);
                    }
                    DatabaseManager databaseManager = DatabaseManager.getInstance();
                    // When free space is below the figure set through setExportSpace, the device
                    // model, that figure, the output size and the free space in megabytes are sent
                    // as an analytics event.
                    if (RenderService.getInstance() != null && !FileUtils.hasEnoughSpace(exportSpaceNeeded)) {
                        String model = Build.MODEL;
                        long availableSpace = FileUtils.getAvailableStorage() / (1024 * 1024);
                        String detail = String.format(getString(R.string.space_export), model, exportSpaceNeeded, wantedSize, availableSpace);
                        trackerpro.trackEvent("Export-Space", detail);
                    }

                    updateExportCount();
                    // The share screen's extras come from these getters: "mProjectName" from
                    // getPath, "mProjectDuration" from getChecksum, "mProjectLastModifyTime" from
                    // getDuration and "mProjectSize" from the size of the file named by getName.
                    MediaInfo projectInfo = databaseManager.getProject(getProjectPath2());
                    Intent exportIntent = new Intent(this, ShareProjectActivity.class);
                    exportIntent.putExtra("from_action", 0);
                    exportIntent.putExtra("mediaPath", exportPath);
                    exportIntent.putExtra("mProjectName", projectInfo.getPath());
                    exportIntent.putExtra("mProjectDuration", projectInfo.getChecksum());
                    exportIntent.putExtra("mProjectLastModifyTime", projectInfo.getDuration());
                    exportIntent.putExtra("mProjectSize", FileUtils.getFileSize(projectInfo.getName(), 0, Integer.MAX_VALUE));

                    startActivity(exportIntent);

                    trackerpro.trackEvent("Project", "share");

                    if (renderSevice != null) {
                        // Clips are cleared and the activity finishes, so this editor is never
                        // reused after a successful export; the service is no longer exporting.
                        renderSevice.clearAllClips();
                        renderSevice.setExporting(false);
                    }

                    // Two thumbnails of the output are queued: a cached one sampled at 50 dp and
                    // an uncached one sampled at screen width.
                    ImageRequest request = new ImageRequest();
                    int thumbnailWidth = ScreenUtils.dpToPx(this, 50);
                    request.setSampleSize(thumbnailWidth);
                    request.setCacheable(true);
                    request.setUrl(getProjectPath2() + File.separator + "Project.mp4");
                    request.setMediaType(MediaType.Image);
                    ((WSApplication) getApplication()).loadBitmap(request, LoadOrder.Queue);

                    ImageRequest homeFganmentRequest = new ImageRequest();
                    int widthScreen = ScreenUtils.getScreenWidth(this);
                    homeFganmentRequest.setSampleSize(widthScreen);
                    homeFganmentRequest.setCacheable(false);
                    homeFganmentRequest.setUrl(getProjectPath2() + File.separator + "Project.mp4");
                    homeFganmentRequest.setMediaType(MediaType.Image);
                    ((WSApplication) getApplication()).loadBitmap(homeFganmentRequest, LoadOrder.Queue);
                    ToolbarActions.resetThemeAndRender();
                    finish();
                }
                else {
                    WindowToast tMsgToast = WindowToast.makeText(this, "Here have something error while export mp4", 2000);
                    tMsgToast.setYOffset(0);
                    tMsgToast.show();
                }
                // The dialog is dismissed in both branches unless the activity is finishing, and
                // the field is always cleared.
                if (exportDialog != null && exportDialog.isShowing() && !this.isFinishing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
                break;
            }

            case mainMsgExportEnd:
                // Dismisses only a visible dialog, then returns the service to showing all clips.
                if (exportDialog != null && exportDialog.isShowing() && !isFinishing()) {
                    exportDialog.dismiss();
                    exportDialog = null;
                }
                if (renderSevice != null) {
                    renderSevice.setTimelineMode(ClipShowMode.SHOW_ALL_CLIP);
                }
                break;

            case mainMsgCloseExportDialog:
                // Unlike the export end message, the field is cleared even when the dialog was not
                // visible.
                if (exportDialog != null && exportDialog.isShowing() && !isFinishing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;

                if (renderSevice != null) {
                    renderSevice.setTimelineMode(ClipShowMode.SHOW_ALL_CLIP);
                }
                break;

            case MainActivity.mainMsgExportNoStorage:
                if (!isFinishing()) {
                    WindowToast localToast = WindowToast.makeTextRes(this, R.string.sdcard_no_space, 2000);
                    localToast.show();
                }
                break;

            case MainActivity.mainMsgExportFileNetError:
                // A Save within 10 s of the last render is refused: its export cover comes down.
                handler.sendEmptyMessage(mainMsgExportCancel);
                if (!isFinishing()) {
                    WindowToast toast = WindowToast.makeTextRes(this, R.string.check_update_get_resource, 3000);
                    toast.setYOffset(0);
                    toast.show();
                }
                break;

            case mainMsgShowExportDialog:
                showExportMp4Dialog(0);
                break;

            case mainMsgUpdateExportProgress:
                showExportMp4Dialog(msg.arg1);
                break;

            case MainActivity.mainMsgShowNoClipDialg:
                if (!isFinishing()) {
                    showNoClipDialog();
                }
                break;

            case mainMsgResumeEditing:
                if (renderSevice != null) {
                    renderSevice.resumeEditing();
                }
                break;

            case mainMsgShowLoadingDialog:
                // Reuses an existing dialog instead of stacking a second one.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                if (!isFinishing()) {
                    loadingDialog.show();
                }
                break;

            case mainMsgHideLoadingDialog:
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // A missing-resource notice held back during loading is shown once the loading
                // dialog goes away, then cleared.
                if (pendingMissingResId > 0) {
                    showMissingResourceDialog(pendingMissingResId);
                    pendingMissingResId = 0;
                }
                break;

            case mainMsgCreateLoadingDialog:
                if (!isFinishing()) {
                    // Always creates a new dialog, replacing whatever the field held.
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                }
                break;

            case mainMsgProjectModeChanged:
                // Enables the right bar's effect and overlay items only when the clips share one
                // effect id and one overlay setup.
                if (renderSevice != null) {
                    ArrayList<NativeClip> clipList = renderSevice.getVideoClips();
                    if (null != clipList) {
                        boolean effectable = true;
                        boolean overlayable = true;
                        // Every pair from i < size-1 and j ≥ 1 is compared, including i = j.
                        // Example: effect ids A, A, B fail at i = 0, j = 2. With one clip or none
                        // the loops do not run and both items stay enabled.
                        for (int i = 0; i < clipList.size() - 1; i++) {
                            for (int j = 1; j < clipList.size(); j++) {
                                if (clipList.get(i).getEffectId() != null
                                    && !clipList.get(i).getEffectId().equals(clipList.get(j).getEffectId())) {
                                    effectable = false;
                                }

                                if ((clipList.get(i).getAttachOverlayClip() != null) && (clipList.get(j).getAttachOverlayClip() != null)) {
                                    if (clipList.get(i).getAttachOverlayClip().getEffectId() != null
                                        && !clipList.get(i).getAttachOverlayClip().getEffectId()
                                        .equals(clipList.get(j).getAttachOverlayClip().getEffectId())) {
                                        overlayable = false;
                                    }
                                }
                                else {
                                    // When either overlay is null the pair passes only if both are
                                    // null, since one null and one object are never the same
                                    // reference.
                                    overlayable = overlayable && clipList.get(i).getAttachOverlayClip() == clipList.get(j).getAttachOverlayClip();
                                }
                            }
                        }
                        FragmentBarRight rightBar = ToolbarActions.getRightBar(this);
                        if (rightBar != null) {
                            rightBar.setItemEnabled(MainActivity.rightBarEffectRecycleId, effectable);
                            rightBar.setItemEnabled(MainActivity.rightBarOverlayRecycleId, overlayable);
                        }
                    }
                }
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                break;

            case mainMsgLockScreen: {
                // Installs the pre-draw listener; surfaceParent must already be set.
                ViewTreeObserver vto = surfaceParent.getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    vto.addOnPreDrawListener(preDrawListener);
                }
                break;
            }

            case mainMsgUnlockScreen: {
                // Only the first unlock runs; it also removes the listener so further frames stop
                // posting.
                synchronized (lock) {
                    if (layoutDone) {
                        break;
                    }
                    layoutDone = true;
                    ViewTreeObserver vto = surfaceParent.getViewTreeObserver();
                    if (vto != null && vto.isAlive()) {
                        vto.removeOnPreDrawListener(preDrawListener);
                    }
                }

                // The preview is forced to 16:9 and the bottom layout absorbs the difference.
                // Example: width 1080 gives 607; a measured height of 700 gives -93, so the bottom
                // layout grows by 93 px.
                int newHeight = surfaceWidth * 9 / 16;
                int wasted = newHeight - surfaceHeight;
                surfaceHeight = newHeight;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                params.height -= wasted;
                bottomLayout.setLayoutParams(params);
                bottomLayout.requestLayout();

                int width;
                int height;
                // The project's stored ratio wins; without one, the size comes from the device
                // quality level.
                Dimension currentRatio = DatabaseManager.getInstance().getProjectProperty(getProjectPath2());
                if (currentRatio != null) {
                    width = currentRatio.getWidth();
                    height = currentRatio.getHeight();
                }
                else {
                    int ratioIndex = MediaUtils.getQuality(MediaUtils.getQualityLevel(), true);
                    width = MediaUtils.getVideoWidth(ratioIndex);
                    height = MediaUtils.getVideoHeight(ratioIndex);
                }
                // Square output enables the box's mask.
                setCaptionEditEnabled(width == height);
                resizeSurface(width, height);

                int guideStatus = PrefUtils.getInt("mainGuide", 0);
                // A stored value of 0 to length-1 shows that right-bar guide step; any other value
                // goes to showBottomGuide, which does nothing unless the value equals the length.
                if (guideStatus >= (guideTextIds.length) || guideStatus < 0) {
                    showBottomGuide();
                    break;
                }
                showRightGuide(guideStatus, guideTextIds[guideStatus]);
                break;
            }

            case mainMsgShowLeftSideGuide:
                // showLeftSideGuide only shows when the stored value is length+1.
                showLeftSideGuide(PrefUtils.getInt("mainGuide", 0), R.string.dialog_guide_left_text);
                break;

            case mainMsgBottomGuide:
                showBottomGuide();
                break;

            case mainMsgRightGuide: {
                int guideStatus = PrefUtils.getInt("mainGuide", 0);
                // Example with 5 texts: value 5 shows the bottom guide and stores 6; clicking it
                // posts the left guide, which shows at 6 and stores 7, after which no guide shows.
                if (guideStatus == -1 || guideStatus >= guideTextIds.length) {
                    showBottomGuide();
                }
                else {
                    showRightGuide(guideStatus, guideTextIds[guideStatus]);
                }
                break;
            }

            case mainMsgBindRenderService:
                // The loading dialog goes up first; until the surface view exists the message is
                // re-posted every 500 ms. When the launch bundle starts no load, the dialog is
                // hidden at once.
                handler.sendEmptyMessage(MainActivity.mainMsgShowLoadingDialog);
                if (surfaceView != null) {
                    if (!handleLaunchBundle()) {
                        handler.sendEmptyMessage(MainActivity.mainMsgHideLoadingDialog);
                    }
                }
                else {
                    handler.sendEmptyMessageDelayed(MainActivity.mainMsgBindRenderService, 500);
                }
                break;

            case mainMsgUpdateCaptionEditor:
                // A touch lock hides the editor. In ordinary caption mode the box is hidden during
                // playback; when paused it selects the clip's default caption key, or hides the
                // editor when that key is -1.
                if (touchLocked) {
                    hideCaptionEditor();
                }
                else {
                    virtualBox.setEnabled(true);
                    if (bottomBar != null && !bottomBar.isBottomLayoutVisible() && bottomBar.getCurrentClip() != null) {
                        if (renderSevice.isPlaybackActive()) {
                            virtualBox.setVisible(false);
                        }
                        else {
                            virtualBox.setVisible(true);
                            int key = -1;
                            final NativeClip curClip = renderSevice.getVideoClip(bottomBar.getCurrentClip().getIndex());
                            if (curClip != null) {
                                InterfaceClip captionClip = curClip.getAttachCaptionClip();
                                if (captionClip != null) {
                                    key = NativeInterface.getDefaultCaptionKey(captionClip.getVideoClipId());
                                }
                                if (-1 != key) {
                                    selectCaptionKey(key);
                                }
                                else {
                                    hideCaptionEditor();
                                }
                            }
                        }
                    }
                }
                break;

            case mainMsgPlayWidgetReset:
                // Posted 10 ms after onCreate, so caption widgets start disabled and hidden.
                trimmingCaption = false;
                virtualBox.setEnabled(false);
                hideCaptionEditor();
                break;

            case mainMsgHideCaptionRangeBar:
                // The range bar is hidden only when neither handle was moved.
                if (!rangeSeekBar.isMaxChanged() && !rangeSeekBar.isMinChanged()) {
                    hideCaptionEditor();
                }
                break;

            case mainVirtualBoxUpdateAndSelect:
                // In subtitle mode the selected caption, or when none is selected the bottom bar's
                // caption count used as key, is shown in the box with the range bar set to its
                // time window.
                virtualBox.setFocusable(true);
                virtualBox.setClickable(true);
                virtualBox.setEnabled(true);
                if (bottomBar == null || renderSevice == null || bottomBar.getCurrentClip() == null) {
                    break;
                }
                if (true == bottomBar.isBottomLayoutVisible()) {
                    int key = bottomBar.getSelectedCaptionKey();
                    if (-1 == key) {
                        key = bottomBar.getCaptionCount();
                    }
                    if (-1 != key) {
                        selectCaptionKey(key);
                        NativeClip curClip = renderSevice.getVideoClip(bottomBar.getCurrentClip().getIndex());
                        if (curClip != null) {
                            InterfaceClip captionClip = curClip.getAttachSubTitleClip();
                            if (captionClip != null) {
                                if (null != virtualBox) {
                                    virtualBox.setVisible(true);
                                    captionClip.demoCaptionText();
                                    renderSevice.stopPlayback(true);
                                    // The window ends at the caption's end or the clip's length,
                                    // whichever is smaller, both in milliseconds.
                                    int fromTime = NativeInterface.getCaptionStartTime(captionClip.getVideoClipId(), key);
                                    int toTime = (int) Math.min(NativeInterface.getCaptionEndTime(captionClip.getVideoClipId(), key),
                                        NativeInterface.getClipDuration(curClip.getVideoClipId()));
                                    setSelectedRange((long) (fromTime), (long) (toTime));
                                    captionStartSec = fromTime / 1000.0f;
                                    captionEndSec = toTime / 1000.0f;
                                }
                            }
                        }
                    }
                }
                break;

            case mainMsgPlayCaptionClip:
                // Called without a null check, so the service must exist.
                RenderService.getInstance().startPlayback(false);
                break;

            case mainVirtualBoxEditRemoveCaption: {
                // Playback stops first unless the service is already outside edit mode; the
                // service is used without a null check.
                if (!renderSevice.isNotEditMode()) {
                    renderSevice.stopPlayback(true);
                }
                if (bottomBar == null || bottomBar.getCurrentClip() == null) {
                    break;
                }
                int index = bottomBar.getCurrentClip().getIndex();
                NativeClip curClip = renderSevice.getVideoClip(index);
                InterfaceClip captionClip = curClip.getAttachSubTitleClip();
                if (captionClip == null) {
                    break;
                }
                int key = msg.arg1;
                NativeInterface.deleteCaption(captionClip.getVideoClipId(), key);
                captionClip.removeCaptionAttribute(key);
                // The index is taken before the bottom bar's list is cleared below; index 0
                // removes the whole subtitle clip from the native layer and from the current clip.
                int captionIndex = bottomBar.getCaptionIndexOf(key);
                if (bottomBar.isBottomLayoutVisible()) {
                    bottomBar.clearCaptions();
                    hideCaptionEditor();
                }
                if (captionIndex == 0) {
                    NativeInterface.removeClip(captionClip);
                    curClip.removeDecorator(captionClip.getClipType());
                }
                // Jumps to the clip's start so the preview shows the clip without the removed
                // caption.
                renderSevice.seekToClip(index, 0);
                renderSevice.resumeEditing();
                break;
            }

            case MainActivity.mainMsgTrimCaptionTitle:
                // Starts a trim loop: the range bar shows progress and the subtitle clip's demo
                // text is restored.
                trimmingCaption = true;
                rangeSeekBar.showProgress();
                if (renderSevice != null && bottomBar != null && bottomBar.getCurrentClip() != null) {
                    NativeClip curClip = renderSevice.getVideoClip(bottomBar.getCurrentClip().getIndex());
                    if (curClip != null) {
                        InterfaceClip captionClip = curClip.getAttachSubTitleClip();
                        if (captionClip != null) {
                            captionClip.restoreCaptionTextDemo();
                        }
                    }
                }
                break;

            case mainMsgUnlockTouch:
                // Normally posted 10 s after setTouchLocked(true).
                touchLocked = false;
                break;

            case mainMsgHideSystemBars:
                // Re-posts itself every 500 ms after removing any pending copy, so one copy is
                // queued at a time and the loop keeps running until the message is removed.
                ScreenUtils.setFullscreen(this);
                handler.removeMessages(MainActivity.mainMsgHideSystemBars);
                handler.sendEmptyMessageDelayed(MainActivity.mainMsgHideSystemBars, 500);
                break;

            case mainMsgSetMissingResources:
                pendingMissingResId = msg.arg1;
                break;

            case mainMsgLoadFadeOut:
                // The fade-out animation is loaded once and kept.
                if (fadeOutAnimation == null) {
                    fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
                }
                break;

            case mainMsgShowExportCover:
                // The cover goes up and the service is marked as exporting, which makes later
                // clicks and keys cancel the export.
                coverLayout.setVisibility(View.VISIBLE);
                if (renderSevice != null && bottomBar != null) {
                    renderSevice.stopPlayback(true);
                    renderSevice.setExporting(true);
                    bottomBar.setMode(2);
                }
                break;

            case mainMsgExportCancel:
                coverLayout.setVisibility(View.GONE);
                if (renderSevice != null) {
                    // The export stops and its partial file goes; the pause closes the dialog (20560).
                    FileUtils.deleteRecursively(renderSevice.getRenderedFilePath());
                    renderSevice.pausePlayer();
                    renderSevice.setExporting(false);
                    if (bottomBar != null) {
                        bottomBar.setMode(1);
                    }
                    // After a cancel the preview goes back to the start of the track.
                    renderSevice.seekByTrack(0.0, 0);
                    renderSevice.resumeEditing();
                }
                break;

            case mainMsgRestoreSurfaceState:
                // Polls every 100 ms until the surface view has a width and a ready surface, then
                // schedules one restore 200 ms later, replacing any restore already queued.
                synchronized (lock) {
                    if (!restoreDone) {
                        if (surfaceView != null && surfaceView.getWidth() > 0 && surfaceView.isSurfaceReady()) {
                            handler.removeMessages(mainMsgRestorePlayback);
                            handler.sendEmptyMessageDelayed(mainMsgRestorePlayback, 200);
                        }
                        else {
                            handler.sendEmptyMessageDelayed(mainMsgRestoreSurfaceState, 100);
                        }
                    }
                }
                break;

            case mainMsgRestorePlayback:
                synchronized (lock) {
                    // Runs once per pause/resume cycle and only with a ready surface; otherwise it
                    // leaves restoreDone false and does nothing until the next attempt.
                    if (!restoreDone && renderSevice != null && surfaceView != null && surfaceView.isSurfaceReady()) {
                        if (resumeMode == modeResume) {
                            if (renderSevice.getPlayerController() != null) {
                                renderSevice.getPlayerController().refreshFrame(0L, 10);
                            }
                        }
                        else if (resumeMode == modeTrimReturn) {
                            int clipIndex;
                            // The bottom bar's current clip wins; without one, the service's own
                            // clip index is used.
                            if (bottomBar != null && bottomBar.getCurrentClip() != null) {
                                clipIndex = bottomBar.getCurrentClip().getIndex();
                            }
                            else {
                                clipIndex = renderSevice.getVideoClipIndex();
                            }
                            renderSevice.seekToClip(clipIndex, 0);
                            renderSevice.updateDuration();
                            renderSevice.selectClip(clipIndex);
                            renderSevice.startPlayback(false);
                        }
                        else if (resumeMode == modeReset) {
                            renderSevice.seekByTrack(0.0, 0);
                            renderSevice.updateDuration();
                            renderSevice.selectClip(0);
                            renderSevice.startPlayback(false);
                        }
                        restoreDone = true;
                    }
                }
                break;

            default:
                break;
        }

        // Every message, including unknown codes, is reported as handled.
        return true;
    }

    /**
     * Counts exports per calendar day, keyed by a yyyy-MM-dd string. Example: a stored date of
     * yesterday and count 5 resets export_count to 1 and show_count to 0 today; a second export
     * today stores 2.
     */
    private void updateExportCount() {
        int count = PrefUtils.getInt("export_count", 0) + 1;
        String lastShowTime = PrefUtils.getString("show_time", "");
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String retStrFormatNowDate = sdf.format(nowTime);
        if (!retStrFormatNowDate.equals(lastShowTime)) {
            PrefUtils.putInt("export_count", 1);
            PrefUtils.putInt("show_count", 0);
            PrefUtils.putString("show_time", retStrFormatNowDate);
        }
        else {
            PrefUtils.putInt("export_count", count);
        }
    }

    /**
     * Reuses the export dialog if one exists and locks it: it cannot be cancelled and shows no
     * cancel button. Any exception thrown by show is printed and ignored.
     */
    private void showExportMp4Dialog(int progress) {
        if (!isFinishing()) {
            if (exportDialog == null) {
                exportDialog = new ProgressDialog(this);
            }
            exportDialog.setPrefix(R.string.main_export_project_mp4);
            exportDialog.updatePercent(progress);
            exportDialog.compactLayout();
            exportDialog.setCancelable(false);
            exportDialog.setCancelButtonVisible(false);

            try {
                if (!exportDialog.isShowing() && !isFinishing()) {
                    exportDialog.show();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A visible dialog only gets its percentage; otherwise a new dialog is built whose action
     * button posts mainMsgExportCancel.
     */
    private void showExportProgressDialog(int progress) {
        if (!isFinishing()) {
            if (exportDialog != null && exportDialog.isShowing()) {
                exportDialog.updatePercent(progress);
            }
            else {
                exportDialog = new ProgressDialog(this);
                exportDialog.setPrefix(R.string.main_export_project);
                exportDialog.updatePercent(progress);
                exportDialog.setListener(new ProgressListener() {
                    @Override
                    public void onProgressAction(int action, Dialog dialog) {
                        handler.sendEmptyMessage(MainActivity.mainMsgExportCancel);
                    }
                });
                exportDialog.show();
            }
        }
    }

    /**
     * Restores every clip's subtitle demo text, not only the current clip's, then hides the box
     * and range bar and shows the progress bar.
     */
    public void hideCaptionEditor() {
        final RenderService renderSevice = RenderService.getInstance();
        if (renderSevice != null) {
            ArrayList<NativeClip> clips = renderSevice.getVideoClips();
            if (null != clips) {
                NativeClip theClip;
                for (int i = 0; i < clips.size(); i++) {
                    theClip = clips.get(i);
                    InterfaceClip captionClip = theClip.getAttachSubTitleClip();
                    if (null != captionClip) {
                        captionClip.restoreCaptionTextDemo();
                    }
                }
            }
        }

        if (virtualBox != null) {
            virtualBox.setVisible(false);
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.setVisibility(View.GONE);
        }
        if (progressSeek != null) {
            progressSeek.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each lock posts an unlock 10 s later, and the first of those to arrive clears the lock;
     * unlocking removes every pending unlock.
     */
    public void setTouchLocked(boolean flag) {
        touchLocked = flag;
        if (touchLocked) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MainActivity.mainMsgUnlockTouch, 10000);
            }
        }
        else {
            if (handler != null) {
                handler.removeMessages(MainActivity.mainMsgUnlockTouch);
            }
        }
    }

    /**
     * Sets the lock without scheduling the 10 s unlock.
     */
    public void setTouchLockFlag(boolean flag) {
        touchLocked = flag;
    }

    /**
     * Only acts when the box is enabled and the bottom layout is hidden; the bottom bar is used
     * before its null check, so it must exist here.
     */
    private void refreshCaptionEditor(boolean keep) {
        if (virtualBox.isEnabled()) {
            FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
            if (!bottomBar.isBottomLayoutVisible()) {
                FragmentBarLeft leftBar = ToolbarActions.getLeftBar(this);
                RenderService renderService = RenderService.getInstance();

                if (leftBar == null || renderService == null || bottomBar == null || bottomBar.getCurrentClip() == null) {
                    return;
                }

                int resId = leftBar.getSelectedResId();
                if (resId == 0) {
                    return;
                }
                boolean currentCaption = bottomBar.isNoneSelected();
                // The editor hides when keep is set, when no caption effect is alive, or when the
                // bottom bar has nothing selected; otherwise the box reopens on its current key
                // only when the left bar shows a specific recycle id.
                if (keep || !(CaptionEffect.isCaptionAlive() && !currentCaption)) {
                    hideCaptionEditor();
                }
                else {
                    if (262224 == leftBar.getRecycleId()) {
                        virtualBox.setVisible(true);
                        selectCaptionKey(virtualBox.getKey());
                    }
                }
            }
        }
    }

    public void showLeftSideGuide(int guideStatus, int textRes) {
        // Shows only at length+1 in the guide sequence; until the left bar and its item 1 exist it
        // retries every 200 ms.
        if (guideStatus != (guideTextIds.length + 1)) {
            return;
        }
        FragmentBarLeft leftBar = ((FragmentBarLeft) getFragmentManager().findFragmentById(R.id.fragment_left));
        if (leftBar == null) {
            handler.sendEmptyMessageDelayed(MainActivity.mainMsgShowLeftSideGuide, 200);
            return;
        }

        final View anchorView = leftBar.getItemView(1);
        if (anchorView == null) {
            handler.sendEmptyMessageDelayed(MainActivity.mainMsgShowLeftSideGuide, 200);
            return;
        }

        guidePopup = new GuidePopup(findViewById(R.id.main_root_layout), new OnPopupListener() {
            @Override
            public void onPopupClick(boolean confirm) {
            }
        });
        guidePopup.setText(textRes);
        guidePopup.setBackgroundRes(R.drawable.pop_guide_left);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The popup sits just right of the anchor and 20 dp above its top.
        guidePopup.showAt(0, location[0] + anchorView.getWidth(), location[1] - ScreenUtils.dpToPx(this, 20));

        int count = PrefUtils.getInt("mainGuide", 0);
        PrefUtils.putInt("mainGuide", count + 1);
    }

    public void showBottomGuide() {
        int guideStatus = PrefUtils.getInt("mainGuide", 0);
        // Shows only when the stored value equals the number of right-bar texts; clicking it posts
        // the left-side guide.
        if (guideStatus != (guideTextIds.length)) {
            return;
        }
        FragmentBarBottom bottomBar = ((FragmentBarBottom) getFragmentManager().findFragmentById(R.id.fragment_bottom));
        if (bottomBar == null) {
            handler.sendEmptyMessageDelayed(MainActivity.mainMsgBottomGuide, 200);
            return;
        }

        final View anchorView = bottomBar.getClipView(0);
        if (anchorView == null) {
            handler.sendEmptyMessageDelayed(MainActivity.mainMsgBottomGuide, 200);
            return;
        }

        guidePopup = new GuidePopup(findViewById(R.id.main_root_layout), new OnPopupListener() {
            @Override
            public void onPopupClick(boolean confirm) {
                handler.sendEmptyMessage(MainActivity.mainMsgShowLeftSideGuide);
            }
        });
        guidePopup.setText(R.string.dialog_guide_bottom);
        guidePopup.setBackgroundRes(R.drawable.pop_guide_left);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        guidePopup.showAt(0, location[0] + anchorView.getWidth(), location[1] - ScreenUtils.dpToPx(this, 20));

        guideStatus++;
        PrefUtils.putInt("mainGuide", guideStatus);
    }

    /**
     * Points a guide at right-bar item index and advances the stored step; clicking it posts the
     * next right-bar guide.
     */
    public void showRightGuide(int index, int textRes) {
        final FragmentBarRight rightBar = ((FragmentBarRight) getFragmentManager().findFragmentById(R.id.fragment_right));
        if (rightBar == null) {
            handler.sendEmptyMessageDelayed(MainActivity.mainMsgRightGuide, 200);
            return;
        }

        View anchorView = rightBar.getItemView(index);
        if (anchorView == null) {
            // A missing view is scrolled to once and retried; a second miss for the same index
            // uses the view at the last index that was found.
            if (rightGuideIndex != index) {
                rightBar.scrollToItem(index);
                handler.sendEmptyMessageDelayed(MainActivity.mainMsgRightGuide, 200);
                rightGuideIndex = index;
                return;
            }
            else {
                anchorView = rightBar.getItemView(lastGuideIndex);
                if (anchorView == null) {
                    AppLog.warn(logTag, "showRightGuide but getViewByRecyleView null");
                    handler.sendEmptyMessageDelayed(MainActivity.mainMsgRightGuide, 200);
                    return;
                }
            }
        }
        else {
            // A found item whose top plus the left-bar part height lies below the preview is
            // scrolled into view and retried after 200 ms.
            int y = (int) (anchorView.getY() + getResources().getDimensionPixelSize(R.dimen.mainpage_part_left_height)) + rightBar.getListTop();
            lastGuideIndex = index;
            if (y > surfaceHeight) {
                rightBar.scrollToItem(index);
                handler.sendEmptyMessageDelayed(MainActivity.mainMsgRightGuide, 200);
                return;
            }
        }

        guidePopup = new GuidePopup(findViewById(R.id.main_root_layout), new OnPopupListener() {
            @Override
            public void onPopupClick(boolean confirm) {
                handler.sendEmptyMessage(MainActivity.mainMsgRightGuide);
            }
        });
        guidePopup.setText(textRes);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Point size = ScreenUtils.getScreenSize(this);
        // The popup's x is screen width minus the anchor's width minus 275 dp plus the navigation
        // bar width, so its place depends on screen size, not on the anchor's x.
        int x = (size.x - anchorView.getWidth()) - ScreenUtils.dpToPx(this, 275) + ScreenUtils.getNavigationBarWidth(this);
        guidePopup.showAt(0, x, location[1] - ScreenUtils.dpToPx(this, 20));

        int count = PrefUtils.getInt("mainGuide", 0);
        PrefUtils.putInt("mainGuide", count + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set before the switch, so onResume skips its own restore for every result, including a
        // cancelled title edit, which schedules no restore.
        returningFromActivity = true;
        switch (requestCode) {
            case MAINPAGE_REQUESTCODE_CLIP_TRIM: {
                AppLog.debug("main", "come back from video trim");
                FragmentBarBottom bottomBar = ToolbarActions.getBottomBar(this);
                if (bottomBar != null) {
                    // After trimming, the clips are reloaded and a restore in trim-return mode is
                    // scheduled, which seeks to the selected clip and plays.
                    bottomBar.loadClips();
                    bottomBar.showSingleClipView();
                }
                if (handler != null) {
                    resumeMode = modeTrimReturn;
                    handler.sendEmptyMessageDelayed(mainMsgRestoreSurfaceState, 100);
                }
                break;
            }

            case REQUEST_CODE_THEME_ADD:
                if (handler != null) {
                    resumeMode = modeResume;
                    handler.sendEmptyMessageDelayed(mainMsgRestoreSurfaceState, 100);
                }
                AppLog.debug("main", "come back from add album");
                break;

            case REQUEST_CODE_INPUT_TITLE_PRO: {
                RenderService renderSevice = RenderService.getInstance();
                // data is only read after RESULT_OK, so a cancelled edit leaves the captions
                // unchanged.
                if (renderSevice == null || resultCode != RESULT_OK) {
                    break;
                }

                OverlayInfo captionPro = (OverlayInfo) data.getSerializableExtra("titleInfo");
                FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(this);
                if ((fragmentBarBottom == null) || (fragmentBarBottom.getCurrentClip() == null)) {
                    break;
                }

                int selectedIndex = fragmentBarBottom.getCurrentClip().getIndex();
                if (captionPro != null) {
                    ScreenUtils.setFullscreen(this);
                    handler.removeMessages(MainActivity.mainMsgHideSystemBars);

                    int key = captionPro.getIndex();
                    String captionString = captionPro.getLabel();

                    ArrayList<NativeClip> clipArray = renderSevice.getVideoClips();
                    NativeClip curClip = clipArray.get(selectedIndex);
                    InterfaceClip captionClip;
                    if (fragmentBarBottom.isBottomLayoutVisible()) {
                        captionClip = curClip.getAttachSubTitleClip();
                        // Without a subtitle clip there is nothing to update.
                        if (captionClip == null) {
                            renderSevice.resumeEditing();
                            break;
                        }
                        // The editor's url, type and layer are applied as font, colour and
                        // alignment, the mapping used when they were filled.
                        captionClip.setCaptionFont(captionPro.getUrl(), getApplicationContext(), key);
                        NativeInterface.setCaptionColor(captionClip.getVideoClipId(), captionPro.getType(), key);
                        NativeInterface.setCaptionAlignment(captionClip.getVideoClipId(), captionPro.getLayer(), key);
                        if (captionClip != null) {
                            // An empty or null text is stored as "" on the clip while the native
                            // layer shows the tap_to_add_title string.
                            if ((captionString != null) && (captionString.length() >= 1)) {
                                captionClip.setCaptionText(captionString, key);
                                NativeInterface.setCaptionText(captionClip.getVideoClipId(), captionString, key);
                            }
                            else {
                                captionClip.setCaptionText("", key);
                                String defaultText = getResources().getString(R.string.tap_to_add_title);
                                NativeInterface.setCaptionText(captionClip.getVideoClipId(), defaultText, key);
                            }
                        }

                        // A null label does not match "" here and stays null in the item added to
                        // the bottom bar.
                        if ("".equalsIgnoreCase(captionString)) {
                            String defaultText = getResources().getString(R.string.tap_to_add_title);
                            captionPro.setLabel(defaultText);
                        }
                        fragmentBarBottom.addCaptionItem(captionPro);
                        int startTime = NativeInterface.getCaptionStartTime(captionClip.getVideoClipId(), key);
                        // Seeks to the caption's start: native milliseconds divided to seconds
                        // plus the clip's start in seconds.
                        renderSevice.seekByMode(startTime / 1000.0f + renderSevice.getClipStartTime(), 0);
                        renderSevice.resumeEditing();
                    }
                    else {
                        captionClip = curClip.getAttachCaptionClip();
                        if (captionClip != null) {
                            if ((captionString != null) && (captionString.length() >= 1)) {
                                curClip.setCaptionText(captionString, key);
                                NativeInterface.setCaptionText(captionClip.getVideoClipId(), captionString, key);
                            }
                            else {
                                curClip.setCaptionText("", key);
                                String defaultString = getResources().getString(R.string.tap_to_add_title);
                                NativeInterface.setCaptionText(captionClip.getVideoClipId(), defaultString, key);
                            }
                        }
                        renderSevice.seekToClip(selectedIndex, 0);
                        // Ordinary caption mode replays the clip from its start 100 ms after the
                        // seek.
                        handler.sendEmptyMessageDelayed(MainActivity.mainMsgPlayCaptionClip, 100);
                    }

                    selectCaptionKey(key);
                }
                else {
                    ScreenUtils.setFullscreen(this);
                    handler.removeMessages(MainActivity.mainMsgHideSystemBars);
                    if (fragmentBarBottom.isBottomLayoutVisible()) {
                        renderSevice.resumeEditing();
                    }
                    else {
                        renderSevice.seekToClip(selectedIndex, 0);
                        handler.sendEmptyMessage(MainActivity.mainMsgPlayCaptionClip);
                    }
                }
                break;
            }

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setCaptionEditEnabled(boolean flag) {
        if (virtualBox != null) {
            virtualBox.setMaskEnabled(flag);
        }
    }

    /**
     * Depends on projectUtil, which exists only between an instance's onCreate and onDestroy.
     */
    public static String getProjectDir() {
        return projectUtil.getCity();
    }

    public void showNoClipDialog() {
        // Only one confirm dialog is shown at a time; a pending missing-resource notice is dropped
        // so it does not follow this one.
        if (isFinishing() || (alertDialog != null && alertDialog.isShowing())) {
            return;
        }

        pendingMissingResId = 0;
        alertDialog = new ConfirmDialog(this);
        alertDialog.hideButtons();
        alertDialog.setMessage(R.string.dialog_show_no_clip);
        alertDialog.setListener(new ConfirmCallback() {
            @Override
            public void onButtonClick(int which) {
                alertDialog.dismiss();
                alertDialog = null;
                // Closing the dialog restarts the system-bar loop.
                handler.sendEmptyMessage(MainActivity.mainMsgHideSystemBars);
            }
        });
        alertDialog.show();
    }

    public void showMissingResourceDialog(int missingResources) {

        if (isFinishing() || (alertDialog != null && alertDialog.isShowing())) {
            return;
        }
        alertDialog = new ConfirmDialog(this);
        alertDialog.hideButtons();
        // The count is formatted into the message string.
        alertDialog.setMessage(getString(R.string.dialog_missing_resource, missingResources));
        alertDialog.setListener(new ConfirmCallback() {
            @Override
            public void onButtonClick(int which) {
                alertDialog.dismiss();
                alertDialog = null;
                handler.sendEmptyMessage(MainActivity.mainMsgHideSystemBars);
            }
        });
        alertDialog.show();
    }

    /**
     * Megabytes, compared with free space when the export completes.
     */
    public void setExportSpace(long spaceUsed) {
        exportSpaceNeeded = spaceUsed;
    }

    protected void starttaiomegodecembernovember() {
    }

    protected void starttaiomegonovember() {
    }

    /**
     * Codes handled by handleMessage; they are case labels there, so each must stay distinct or
     * the switch does not compile.
     */
    private static final int mainMsgUpdateProgress = 16385;
    private static final int mainMsgUpdateProgressForced = 16386;
    private static final int mainMsgPlaybackPaused = 16387;
    private static final int mainMsgPlaybackStarted = 16388;
    private static final int mainActivityRenderSurface = 16389;
    private static final int mainMsgPlayJump = 16640;
    private static final int mainMsgHeaderCaptionPlay = 16688;
    private static final int mainMsgProcessExportDialog = 20496;
    private static final int mainMsgStartExportProgress = 20512;
    private static final int mainMsgExportComplete = 20528;
    private static final int mainMsgExportEnd = 20544;
    private static final int mainMsgCloseExportDialog = 20560;
    private static final int mainMsgExportNoStorage = 20576;
    private static final int mainMsgExportFileNetError = 20592;
    private static final int mainMsgShowExportDialog = 20608;
    private static final int mainMsgUpdateExportProgress = 20624;
    private static final int mainMsgShowNoClipDialg = 24593;
    private static final int mainMsgResumeEditing = 24594;
    private static final int mainMsgShowLoadingDialog = 24600;
    private static final int mainMsgHideLoadingDialog = 24601;
    private static final int mainMsgCreateLoadingDialog = 28694;
    private static final int mainMsgProjectModeChanged = 28695;
    private static final int mainMsgLockScreen = 40962;
    private static final int mainMsgUnlockScreen = 40963;
    private static final int mainMsgShowLeftSideGuide = 40964;
    private static final int mainMsgBottomGuide = 40965;
    private static final int mainMsgRightGuide = 40966;
    private static final int mainMsgBindRenderService = 40970;
    private static final int mainMsgUpdateCaptionEditor = 40971;
    private static final int mainMsgPlayWidgetReset = 40972;
    private static final int mainMsgHideCaptionRangeBar = 40973;
    private static final int mainVirtualBoxUpdateAndSelect = 40974;
    private static final int mainMsgPlayCaptionClip = 40975;
    private static final int mainVirtualBoxEditRemoveCaption = 40976;
    private static final int mainMsgTrimCaptionTitle = 40977;
    private static final int mainMsgUnlockTouch = 40978;
    private static final int mainMsgHideSystemBars = 40979;
    private static final int mainMsgSetMissingResources = 40980;
    private static final int mainMsgLoadFadeOut = 40981;
    private static final int mainMsgShowExportCover = 40982;
    private static final int mainMsgExportCancel = 40983;
    private static final int mainMsgRestoreSurfaceState = 40984;
    private static final int mainMsgRestorePlayback = 41004;

    /**
     * Right-bar item ids switched on or off by mainMsgProjectModeChanged.
     */
    private static final int rightBarEffectRecycleId = 262176;
    private static final int rightBarOverlayRecycleId = 262192;

    /**
     * Request codes matched in onActivityResult; REQUEST_CODE_INPUT_TITLE_PRO is the one onDragEnd
     * starts its editor with.
     */
    private static final int MAINPAGE_REQUESTCODE_CLIP_TRIM = 40967;
    private static final int REQUEST_CODE_THEME_ADD = 40968;
    private static final int REQUEST_CODE_INPUT_TITLE_PRO = 40969;

}
