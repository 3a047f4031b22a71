/*
 * Runs the trim screen for one project clip, either a video or an image. The user picks a start
 * and end on a timeline, previews the range and, for video, can switch to a reversed copy of the
 * file. onPrepare reads the intent and the native clip data, and the MSG_INIT message then starts
 * a background thread that builds the timeline thumbnails. A single Handler carries results back
 * to the UI thread and drives playback. The fields playing, idle and resumePosition, guarded by
 * playerLock, decide what onSeekComplete does after each seek: tick through full playback, run a
 * short preview at a trim handle, or reset. finishTrim writes the chosen range back to the native
 * clip and closes the screen.
 */
package com.dortera.starvideo.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortera.starvideo.base.BaseActivity;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.media.clip.MediaInfoUpdate;
import com.cydalin.filmorago.media.clip.MeidaClipInfo;
import com.cydalin.filmorago.media.listener.ProgressListener;
import com.cydalin.filmorago.media.playback.ReverseTask;
import com.cydalin.filmorago.media.player.PlayerController;
import com.cydalin.filmorago.panel.PanelHelper;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.CheckButton;
import com.cydalin.filmorago.view.RecyclingPhotoView;
import com.cydalin.filmorago.view.TimeRangeListener;
import com.cydalin.filmorago.view.TimelineBar;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.file.MediaScanner;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.util.ArrayList;

import zenvanex.ads.AdConfig;

public class VideoTrimActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, Handler.Callback, View.OnClickListener, TimeRangeListener, LoadCallback {
    private final String TAG = "videotrim";
    /**
     * Message codes for the Handler. handleMessage and its senders use the literal values, so 1028
     * stands for MSG_INIT, 1031 for MSG_UPDATE_TIMELINE, and so on; keep both in step when
     * changing one.
     */
    private final int MSG_HIDE_PROGRESS = 1024;
    private final int MSG_RESET_PLAY = 1025;
    private final int MSG_PROGRESS_TICK = 1026;
    private final int MSG_INIT = 1028;
    private final int MSG_IMAGE_LOADED = 1029;
    private final int MSG_SEEK_CHECK = 1030;
    private final int MSG_UPDATE_TIMELINE = 1031;
    private final int MSG_SHOW_CONTENT = 1032;
    private final int MSG_TOGGLE_PLAY = 1280;
    /**
     * Matches the 5 ms re-post delay that the progress tick and seek-check loops use.
     */
    private final int PLAY_CHECK_DELAY_MS = 5;
    /**
     * Path of the reversed copy of the clip; reverseTempPath is the scratch file passed to
     * ReverseTask while it writes.
     */
    String reversePath = null;
    private String reverseTempPath = null;
    private Handler handler;
    private TimelineBar timelineBar;
    private TextView cancelButton;
    private TextView okButton;
    CheckButton reverseButton;
    String mediaType;
    String mediaUrl;
    String forwardPath;
    /**
     * Timeline thumbnails, filled on the background thread and handed to timelineBar on the UI
     * thread; replaced per extraction request and recycled in onDestroy.
     */
    private ArrayList<Bitmap> frames;
    /**
     * Identifies the newest thumbnail extraction; a loop whose id no longer matches stops adding
     * frames.
     */
    private long requestId = -1L;
    private final Object frameLock = new Object();
    VideoView videoView;
    private View contentLayout;
    private View progressView;
    private RecyclingPhotoView photoView;
    private ImageView playStatus;
    /**
     * Length of the loaded video in milliseconds, or a fixed 10000 for images.
     */
    long duration = 0L;
    /**
     * Trim range in milliseconds. onPrepare derives it from the native clip times in seconds, so
     * 2.5 s becomes 2500.
     */
    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * playing means full playback from startTime is running. idle means no seek preview should
     * run, so the next seek completion only pauses.
     */
    private boolean playing = false;
    private boolean seeking = false;
    private int clipIndex = 0;
    private int videoClipId = 0;
    /**
     * Position, in milliseconds, that the next prepare or seek targets; the seek-check loop stops
     * shortly after passing it.
     */
    long resumePosition = 0L;
    private boolean idle = true;
    /**
     * Guards MSG_INIT so that thumbnail extraction starts once per load; reloadVideo clears it to
     * allow a rerun.
     */
    private boolean initialized = false;
    private String projectPath;
    ImageRequest loadedImage = null;
    private View reverseRightView;
    private ReverseTask reverseTask = null;
    /**
     * Media path in use when the screen opened; finishTrim swaps the clip's media file only when
     * mediaUrl differs from it.
     */
    private String previousUrl;
    final Object playerLock = new Object();
    /**
     * Time of the last accepted reverse toggle, used to ignore toggles closer than one second
     * apart.
     */
    long lastToggleTime = 0L;
    boolean reverseEnabled = false;
    /**
     * Set while the reversed file is being built or the screen is closing; it halts thumbnail
     * extraction and makes togglePlayback reload first.
     */
    private boolean reverseInProgress = false;
    /**
     * True from the first range change of a drag until the range is selected, so only one reset
     * message goes out per drag.
     */
    private boolean trimDragging = false;

    @Override
    protected void initViews() {
        // Keeps the screen on while previewing. The content stays hidden behind the progress view
        // until the thumbnail thread sends MSG_SHOW_CONTENT.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_video_trim);
        AdConfig.loadAndShowAds("load_and_show_video_trim_activity", this);
        AdConfig.loadAds("show_reverse_in_video_trym_activity", this);
        this.timelineBar = (TimelineBar) this.findViewById(R.id.timeline_bar);
        this.cancelButton = (TextView) this.findViewById(R.id.tap_button_cancel);
        this.okButton = (TextView) this.findViewById(R.id.tap_button_ok);
        this.videoView = (VideoView) this.findViewById(R.id.video_trim_view);
        this.photoView = (RecyclingPhotoView) this.findViewById(R.id.photo_view);
        this.playStatus = (ImageView) this.findViewById(R.id.play_status);
        this.contentLayout = this.findViewById(R.id.content_layout);
        this.progressView = this.findViewById(R.id.progress);
        this.contentLayout.setVisibility(View.INVISIBLE);
        this.progressView.setVisibility(View.VISIBLE);
        this.reverseButton = (CheckButton) this.findViewById(R.id.video_use_reverse_btn);
        this.reverseRightView = findViewById(R.id.video_reverse_right);
    }

    @Override
    protected void bindListeners() {
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.playStatus.setOnClickListener(this);
        this.timelineBar.setOnTimeLineChangeListener(this);
        this.reverseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Accepts a toggle only if more than 1000 ms have passed since the last accepted
                // one; otherwise the else branch restores the button to the last accepted state.
                if (System.currentTimeMillis() - VideoTrimActivity.this.lastToggleTime > 1000L) {
                    VideoTrimActivity.this.lastToggleTime = System.currentTimeMillis();
                    VideoTrimActivity.this.reverseEnabled = isChecked;
                    VideoTrimActivity.this.pausePlayback();
                    AppLog.info("videotrim", "OnCheckedChangeListener  in isChecked=" + isChecked);
                    if (isChecked) {
                        // Reuses an existing reversed file; if none exists, startReverse builds it
                        // and its finish callback reloads the video, so this path returns without
                        // reloading.
                        File file = new File(VideoTrimActivity.this.reversePath);
                        if (file.exists() && file.isFile()) {
                            AppLog.info("videotrim", "onCheckedChanged exists! reverVideoPath=" + VideoTrimActivity.this.reversePath);
                            VideoTrimActivity.this.mediaUrl = VideoTrimActivity.this.reversePath;
                        } else {
                            VideoTrimActivity.this.startReverse();
                            return;
                        }
                    } else {
                        VideoTrimActivity.this.mediaUrl = VideoTrimActivity.this.forwardPath;
                    }

                    VideoTrimActivity.this.reloadVideo();
                } else {
                    AppLog.info("videotrim", "OnCheckedChangeListener  too short!");
                    buttonView.setChecked(VideoTrimActivity.this.reverseEnabled);
                }
            }
        });
    }

    /**
     * Clears reverseInProgress before preparing so a new extraction loop is not cut short, and
     * resets initialized so the MSG_INIT it sends is not ignored.
     */
    public void reloadVideo() {
        this.reverseInProgress = false;
        this.prepareVideo();
        this.initialized = false;
        this.handler.sendEmptyMessage(1028);
    }

    @Override
    protected void onPrepare() {
        NativeInterface.recycleAllClip();
        this.handler = new Handler(this);
        this.mediaUrl = this.getIntent().getStringExtra("mediaUrl");
        this.mediaType = this.getIntent().getStringExtra("mediaType");
        this.clipIndex = this.getIntent().getIntExtra("clipIndex", 0);
        this.projectPath = this.getIntent().getStringExtra("projectPath");
        this.timelineBar.setHandler(this.handler);
        // finish() does not return, so the code below still runs with the current values.
        if (this.mediaUrl == null) {
            this.finish();
        }

        AppLog.info("videotrim", "mMediaNowPlayUrl=" + this.mediaUrl);
        AppLog.info("videotrim", "mClipIndex=" + this.clipIndex + ",mMediaType=" + this.mediaType);
        if ("video".equals(this.mediaType)) {
            if (this.projectPath == null) {
                this.finish();
            }

            this.photoView.setVisibility(View.GONE);
            this.videoView.setVisibility(View.VISIBLE);
            this.reverseRightView.setVisibility(View.VISIBLE);
        } else if ("image".equals(this.mediaType)) {
            this.photoView.setVisibility(View.VISIBLE);
            this.videoView.setVisibility(View.GONE);
            this.timelineBar.setIndicateImageVisible(false);
            this.reverseRightView.setVisibility(View.GONE);
        }

        // Reads the clip's current trim times from the render service. If the service or clip is
        // missing, the range stays 0 to 0 and videoClipId stays 0.
        RenderService service = RenderService.getInstance();
        if (service != null) {
            NativeClip clip = service.getVideoClip(this.clipIndex);
            if (clip != null) {
                this.videoClipId = clip.getVideoClipId();
                this.startTime = (long) (NativeInterface.getClipStartTime(this.videoClipId, false) * 1000.0D);
                this.endTime = (long) (NativeInterface.getClipEndTime(this.videoClipId, false) * 1000.0D);
                AppLog.info("videotrim", "initData get clip  mStartTime=" + this.startTime + " mEndTime=" + this.endTime);
            } else {
                AppLog.error("videotrim", "initData get clip null ,mClipIndex=" + this.clipIndex);
            }
        } else {
            AppLog.error("videotrim", "initData RenderService == null");
        }

        if (this.mediaUrl != null && "video".equals(this.mediaType)) {
            // Info slots 0, 1 and 2 of the native clip are read as the current play path, the
            // forward path and the reversed path.
            String clipPath = NativeInterface.getClipInfo(this.videoClipId, 0);
            this.forwardPath = clipPath;
            this.forwardPath = NativeInterface.getClipInfo(this.videoClipId, 1);
            this.reversePath = NativeInterface.getClipInfo(this.videoClipId, 2);
            AppLog.info("videotrim", "initData get clip 1 nowPlayPath=" + clipPath);
            AppLog.info("videotrim", "initData get clip 1 mMediaForwardPath=" + this.forwardPath);
            AppLog.info("videotrim", "initData get clip 1 mMediaBackwardPath=" + this.reversePath);
            // A path shorter than five characters counts as unset. The reversed and temp paths are
            // then built in the project folder from the MD5 of mediaUrl, as reverse_<md5>.mp4 and
            // reverse_<md5>_temp.mp4, and the original URL becomes the forward path.
            if (this.forwardPath == null || this.reversePath == null || this.forwardPath.length() < 5 || this.reversePath.length() < 5) {
                String clipName = ShareUtils.getMd5(this.mediaUrl);
                this.reversePath = this.projectPath + File.separator + "reverse_" + clipName + ".mp4";
                this.reverseTempPath = this.projectPath + File.separator + "reverse_" + clipName + "_temp.mp4";
                this.forwardPath = this.mediaUrl;
            }

            if (clipPath != null && clipPath.length() > 5) {
                this.mediaUrl = clipPath;
            }

            // The reverse button starts checked only when the clip already plays the reversed
            // file.
            if (this.mediaUrl.equals(this.reversePath)) {
                this.reverseButton.setChecked(true);
            } else {
                this.reverseButton.setChecked(false);
            }

            this.previousUrl = this.mediaUrl;
            AppLog.info("videotrim", "initData get clip 2 mMediaForwardPath" + this.forwardPath);
            AppLog.info("videotrim", "initData get clip 2 mMediaBackwardPath" + this.reversePath);
        }

    }

    /**
     * Listeners are set before the URI so the prepare callback sees them. When prepared, the
     * player seeks to resumePosition, or to 1 ms if it is 0, and onSeekComplete then starts the
     * preview.
     */
    private void prepareVideo() {
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnSeekCompleteListener(VideoTrimActivity.this);
                synchronized (VideoTrimActivity.this.playerLock) {
                    if (VideoTrimActivity.this.resumePosition == 0L) {
                        VideoTrimActivity.this.videoView.seekTo(1);
                    } else {
                        VideoTrimActivity.this.videoView.seekTo((int) VideoTrimActivity.this.resumePosition);
                    }

                }
            }
        });
        synchronized (this.playerLock) {
            try {
                this.videoView.setVideoURI(Uri.parse(this.mediaUrl));
            } catch (Exception e) {
            }
            // Resets the timeline to the stored range and puts the indicator at the start. idle is
            // false so the first seek completion runs a preview instead of a reset.
            this.timelineBar.setTimeRange(this.duration, this.startTime, this.endTime, this.startTime);
            this.timelineBar.layoutIndicator(this.startTime);
            this.playing = false;
            this.resumePosition = this.startTime;
            this.idle = false;
        }
    }

    /**
     * Runs on a background thread. It samples ten thumbnails from mediaUrl, sending
     * MSG_UPDATE_TIMELINE after each one, and sends MSG_SHOW_CONTENT once the duration is known,
     * which also prepares the video. A newer requestId or a reverse in progress ends the loop
     * early.
     */
    public void extractFrames(long requestId) {
        this.requestId = requestId;
        synchronized (this.frameLock) {
            if (this.requestId == requestId) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Old thumbnails are handed to the UI thread, which first pushes the new empty list
                // to the timeline and only then recycles them, so it never draws recycled bitmaps.
                final ArrayList<Bitmap> oldFrames = this.frames != null && this.requestId == requestId ? this.frames : null;
                this.frames = new ArrayList<>();
                final ArrayList<Bitmap> newFrames = this.frames;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoTrimActivity.this.timelineBar.setVideoClip(newFrames);
                        if (oldFrames != null) {
                            for (int i = 0; i < oldFrames.size(); ++i) {
                                VideoTrimActivity.this.recycleBitmap(oldFrames.get(i));
                            }

                            oldFrames.clear();
                        }
                    }
                });
                // Pushes the still-empty list so the timeline drops the old thumbnails right away.
                Message message = this.handler.obtainMessage(1031);
                this.handler.sendMessage(message);

                try {
                    retriever = MediaScanner.attachDataSource(retriever, this.mediaUrl);
                    // Metadata key 9 is MediaMetadataRetriever.METADATA_KEY_DURATION, in
                    // milliseconds. durationUs converts it to microseconds for getFrameAtTime.
                    this.duration = Long.parseLong(retriever.extractMetadata(9));
                    long durationUs = this.duration * 1000L;
                    AppLog.info("videotrim", "setTimeLineVideo mDuration=" + this.duration);

                    message = this.handler.obtainMessage(1032);
                    this.handler.sendMessage(message);

                    // sample ten frames spread over the clip as timeline thumbnails
                    for (int j = 1; j < 11 && this.requestId == requestId && !this.reverseInProgress; ++j) {
                        long frameTime;
                        Bitmap thumbnail;
                        scaleFrame:
                        {
                            // Samples at tenths of the clip, clamped to between 10 µs and 10 µs
                            // before the end. For a 5000 ms clip, j=1 gives 500000 µs, and j=10
                            // gives 5000000 µs, clamped to 4999990.
                            frameTime = durationUs * (long) j / 10L;
                            if (frameTime < 10L) {
                                frameTime = 10L;
                            }

                            if (frameTime > durationUs - 10L) {
                                frameTime = durationUs - 10L;
                            }

                            // Option 3 is OPTION_CLOSEST, an exact frame; if that yields nothing,
                            // option 0, OPTION_PREVIOUS_SYNC, takes the nearest earlier key frame.
                            Bitmap frame = retriever.getFrameAtTime(frameTime, 3);
                            if (frame == null) {
                                frame = retriever.getFrameAtTime(frameTime, 0);
                            }

                            if (frame != null) {
                                // Scales the longer side down to 90 dp. With 270 px for 90 dp, a
                                // 1920x1080 frame gets scale 0.140625 and becomes 270x152. Frames
                                // already small enough are kept as they are.
                                int maxSize = ScreenUtils.dpToPx(this, 90);
                                int width = frame.getWidth();
                                int height = frame.getHeight();
                                int max = Math.max(width, height);
                                if (max > maxSize) {
                                    float scale = 1.0F * (float) maxSize / (float) max;
                                    int scaledWidth = Math.round((float) width * scale);
                                    int scaledHeight = Math.round((float) height * scale);
                                    Bitmap scaled = Bitmap.createScaledBitmap(frame, scaledWidth, scaledHeight, true);
                                    // The full-size frame is recycled only when scaling produced a
                                    // separate bitmap.
                                    if (frame != null && scaled != frame) {
                                        frame.recycle();
                                    }

                                    thumbnail = scaled;
                                    break scaleFrame;
                                }

                                thumbnail = frame;
                            } else {
                                thumbnail = null;
                            }
                        }

                        if (thumbnail != null) {
                            this.frames.add(thumbnail);
                            message = this.handler.obtainMessage(1031);
                            this.handler.sendMessage(message);
                        }
                    }

                    // MSG_HIDE_PROGRESS removes the spinner once sampling ends or stops early; on
                    // an exception this message is not sent.
                    message = this.handler.obtainMessage(1024);
                    this.handler.sendMessage(message);
                } catch (IllegalArgumentException e) {
                    ;
                } catch (Exception e) {
                    ;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * Image clips get a fixed 10000 ms timeline. If the image is already cached, MSG_IMAGE_LOADED
     * is sent at once; otherwise onLoadSuccess sends it when loading finishes.
     */
    public void loadImageTimeline() {
        this.duration = 10000L;
        Message messageMain = this.handler.obtainMessage(1032);
        this.handler.sendMessage(messageMain);
        this.frames = new ArrayList<>();
        ImageRequest request = new ImageRequest(this.mediaUrl, MediaType.Image, false, ScreenUtils.getScreenSize(this).y, 0);
        request.setListener(this);
        Bitmap bitmap = ((WSApplication) this.getApplication()).loadBitmap(request, LoadOrder.Stack);
        if (bitmap == null || bitmap.isRecycled()) {
            AppLog.info("videotrim", "setTimeLinePicure get picture cache fail bitmap=" + bitmap);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            Message message = this.handler.obtainMessage(1029);
            message.obj = request;
            this.loadedImage = request;
            this.handler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        // Each frame is recycled through recycleBitmap, which skips already recycled bitmaps. That
        // matters for images, where the list holds the same bitmap ten times.
        if (this.frames != null) {
            for (int i = 0; i < this.frames.size(); ++i) {
                this.recycleBitmap(this.frames.get(i));
            }

            this.frames.clear();
        }

        if (this.videoView != null && this.videoView.getVisibility() == View.VISIBLE) {
            synchronized (this.playerLock) {
                try {
                    this.videoView.pause();
                    this.videoView.stopPlayback();
                } catch (Exception ex) {
                }
            }
        }

        // Drops pending playback messages so none runs against a stopped player after destroy.
        this.handler.removeMessages(1025);
        this.handler.removeMessages(1024);
        this.handler.removeMessages(1026);
        this.handler.removeMessages(1030);

        if (this.reverseTask != null) {
            // Detaches the listener before cancelling so the reverse task's finish callback does
            // not touch this activity.
            this.reverseTask.setListener(null);
            this.reverseTask.cancel();
        }

        super.onDestroy();
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    @Override
    public void onLoadSuccess(ImageRequest imageRequest) {
        AppLog.debug("videotrim", "onBitmapLoad  1");
        if (imageRequest != null) {
            this.loadedImage = imageRequest;
            // Drops the listener so this request does not call back again, then lets the UI thread
            // fetch the bitmap from the cache.
            this.loadedImage.setListener((LoadCallback) null);
            Message message = this.handler.obtainMessage(1029);
            this.handler.sendMessage(message);
        } else {
            AppLog.debug("videotrim", "onBitmapLoad fail 1");
        }
    }

    @Override
    public void onLoadFailed(ImageRequest imageRequest) {
        AppLog.debug("videotrim", "onLoadFail  1");
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // MSG_HIDE_PROGRESS: thumbnail extraction has ended.
            case 1024:
                this.progressView.setVisibility(View.GONE);
                break;
            // MSG_RESET_PLAY: pauses playback, stops both polling loops and marks the player idle.
            // It is sent when a trim drag starts and shortly after an idle seek completes.
            case 1025:
                this.pausePlayback();
                this.handler.removeMessages(1026);
                this.handler.removeMessages(1030);
                synchronized (this.playerLock) {
                    this.idle = true;
                }
                break;
            // MSG_PROGRESS_TICK: while playing and before endTime, it moves the indicator every 5
            // ms. At endTime it seeks back to startTime with idle false, so the seek completion
            // shows a short preview of the start frame.
            case 1026:
                this.handler.removeMessages(1026);
                long currentPos = this.videoView.getCurrentPosition();
                if (this.endTime > currentPos && this.playing) {
                    this.timelineBar.layoutIndicator(currentPos);
                    this.handler.sendEmptyMessageDelayed(1026, 5L);
                } else {
                    this.resumePosition = this.startTime;
                    synchronized (this.playerLock) {
                        this.idle = false;
                        this.playing = false;
                    }

                    this.playStatus.setVisibility(View.VISIBLE);
                    this.videoView.seekTo((int) this.startTime);
                }
                break;
            // MSG_INIT: starts the thumbnail or image loading thread once per load.
            case 1028:
                if (this.initialized) {
                    AppLog.debug("videotrim", "haveBeenInit=" + this.initialized);
                    break;
                }

                this.initialized = true;
                timelineBar.layoutLengthBar();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if ("video".equals(mediaType)) {
                            VideoTrimActivity.this.extractFrames(System.currentTimeMillis());
                        } else if ("image".equals(mediaType)) {
                            VideoTrimActivity.this.loadImageTimeline();
                        }
                    }
                }).start();
                break;
            // MSG_IMAGE_LOADED: shows the image and fills the timeline with ten copies of it. The
            // content is revealed even if the cache lookup failed.
            case 1029:
                if (loadedImage != null) {
                    Bitmap bitmap = ((WSApplication) this.getApplication()).loadBitmap(loadedImage, LoadOrder.Stack);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        AppLog.info("videotrim", "get image ok");
                        this.photoView.setImageBitmap(bitmap);
                        this.frames.clear();

                        for (int i = 1; i < 11; ++i) {
                            this.frames.add(bitmap);
                        }

                        this.timelineBar.setVideoClip(this.frames);
                    } else {
                        AppLog.debug("videotrim", "getCacheBitmap fail 1");
                    }
                }

                this.contentLayout.setVisibility(View.VISIBLE);
                this.progressView.setVisibility(View.GONE);
                break;
            // MSG_SEEK_CHECK: after a seek, lets playback run until the position passes
            // resumePosition, endTime or the duration. For example, with resumePosition 1500 it
            // stops once the position reaches 1510, then pauses and goes idle, leaving that frame
            // on screen.
            case 1030:
                this.handler.removeMessages(1030);
                currentPos = this.videoView.getCurrentPosition();
                this.timelineBar.layoutIndicator(currentPos);
                if (!this.idle && this.resumePosition + 10L > currentPos && this.endTime + 10L > currentPos && this.duration > currentPos) {
                    this.handler.sendEmptyMessageDelayed(1030, 5L);
                } else {
                    this.pausePlayback();
                    synchronized (this.playerLock) {
                        this.playing = false;
                        this.idle = true;
                    }
                }
                break;
            case 1031:
                this.timelineBar.setVideoClip(this.frames);
                break;
            // MSG_SHOW_CONTENT: prepares the video at the stored range, or sets the fixed image
            // range with the indicator at 0.
            case 1032:
                if ("video".equals(this.mediaType) && this.videoView != null && this.timelineBar != null) {
                    this.prepareVideo();
                } else if ("image".equals(this.mediaType) && this.timelineBar != null) {
                    this.timelineBar.setTimeRange(this.duration, this.startTime, this.endTime, 0L);
                }

                this.contentLayout.setVisibility(View.VISIBLE);
                break;
            case 1280:
                this.togglePlayback();
                break;
            // Message 2055 is not one of the named codes; it only re-sends MSG_INIT.
            case 2055:
                this.handler.sendEmptyMessage(1028);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_status:
                this.togglePlayback();
                break;
            case R.id.tap_button_cancel:
                // Cancel leaves the clip unchanged. OK shows the ad, commits the trim, and records
                // whether reverse was on.
                this.finishTrim(true);
                break;
            case R.id.tap_button_ok:
                AdConfig.showAds("show_reverse_in_video_trym_activity", this);
                this.finishTrim(false);
                if (this.reverseEnabled) {
                    trackerpro.trackEvent("Reverse", "on");
                } else {
                    trackerpro.trackEvent("Reverse", "off");
                }
                break;
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.playStatus.setVisibility(View.VISIBLE);
        synchronized (this.playerLock) {
            this.playing = false;
            this.idle = false;
            this.resumePosition = this.startTime;
            this.videoView.seekTo((int) this.startTime);
        }
    }

    @Override
    public void onTimeChanged(long time) {

    }

    @Override
    public void onRangeChanged(long startTime, long endTime) {
        // The first range change of a drag pauses playback through MSG_RESET_PLAY; later changes
        // in the same drag are ignored until onRangeSelected.
        if (!this.trimDragging) {
            this.trimDragging = true;
            this.handler.sendEmptyMessage(1025);
        }

    }

    @Override
    public void onRangeSelected(long startTime, long endTime) {
        this.trimDragging = false;
        // Reloads the source when nothing is playing, so the seek below runs on a fresh player.
        if (this.videoView != null && !this.videoView.isPlaying()) {
            synchronized (this.playerLock) {
                try {
                    this.videoView.setVideoURI(Uri.parse(this.mediaUrl));
                } catch (Exception e) {
                }
            }
        }

        // Previews whichever handle moved. For a range of 1000–5000 dragged to 1500–5000,
        // resumePosition becomes 1500. If neither handle moved, the earlier position is kept.
        if (this.startTime != startTime) {
            this.resumePosition = startTime;
        } else if (this.endTime != endTime) {
            this.resumePosition = endTime;
        }

        synchronized (this.playerLock) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.playing = false;
            this.idle = false;
            if (this.videoView != null) {
                this.videoView.seekTo((int) this.resumePosition);
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!this.isFinishing()) {
            WindowToast.makeTextRes(this, R.string.preview_play_fail, 2000).show();
        }

        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        synchronized (this.playerLock) {
            if (this.videoView != null && !this.videoView.isPlaying()) {
                try {
                    this.videoView.start();
                } catch (Exception e) {
                }
            }

            this.handler.removeMessages(1026);
            this.handler.removeMessages(1030);
            if (this.playing) {
                this.handler.sendEmptyMessage(1026);
            } else if (!this.idle) {
                this.handler.sendEmptyMessage(1030);
            } else {
                this.handler.sendEmptyMessageDelayed(1025, 40L);
            }
        }

    }

    /**
     * Starts full playback from startTime. While a reverse is in progress, it first reloads and
     * re-sends MSG_TOGGLE_PLAY after 100 ms. Setting idle true keeps the end of the tick loop from
     * being mistaken for a preview.
     */
    public void togglePlayback() {
        synchronized (this.playerLock) {
            if (this.reverseInProgress) {
                this.reloadVideo();
                this.handler.sendEmptyMessageDelayed(1280, 100L);
            }

            this.playing = true;
            this.idle = true;
            this.videoView.seekTo((int) this.startTime);
            this.videoView.start();
            this.playStatus.setVisibility(View.GONE);
        }
    }

    public void pausePlayback() {
        synchronized (this.playerLock) {
            this.playing = false;
            this.videoView.pause();
            this.playStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only one ReverseTask runs at a time. Playback stops and reverseInProgress halts thumbnail
     * extraction while the task writes from forwardPath to reversePath.
     */
    public void startReverse() {
        if (this.reverseTask != null) {
            this.reverseTask.cancel();
            this.reverseTask = null;
        }

        if (this.videoView != null) {
            this.videoView.pause();
            this.videoView.stopPlayback();
            this.reverseInProgress = true;
        }

        this.reverseTask = new ReverseTask(this, this.forwardPath, this.reversePath, this.reverseTempPath);
        this.reverseTask.setListener(new ProgressListener() {
            @Override
            public boolean onStateChanged(boolean state, int value) {
                return false;
            }

            @Override
            public boolean onProgress(int progress) {
                return false;
            }

            @Override
            public boolean onFinish(final int type) {
                // Type 0 with the button still checked switches to the reversed file and reloads
                // it on the UI thread.
                if (VideoTrimActivity.this.reverseButton != null && VideoTrimActivity.this.reverseButton.isChecked() && !VideoTrimActivity.this.isFinishing() && type == 0) {
                    VideoTrimActivity.this.mediaUrl = VideoTrimActivity.this.reversePath;
                    VideoTrimActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.info("videotrim", "video trim export finish type=" + type + " mMediaNowPlayUrl=" + VideoTrimActivity.this.mediaUrl);
                            VideoTrimActivity.this.reloadVideo();
                        }
                    });
                }

                // Any other type unchecks the button. lastToggleTime is updated first so that the
                // resulting change callback falls inside the one-second window and is ignored.
                // Type 2 also shows a failure toast.
                if (type != 0) {
                    if (VideoTrimActivity.this.reverseButton.isChecked()) {
                        VideoTrimActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoTrimActivity.this.lastToggleTime = System.currentTimeMillis();
                                VideoTrimActivity.this.reverseEnabled = false;
                                VideoTrimActivity.this.reverseButton.setChecked(false);
                            }
                        });
                    }

                    if (type == 2) {
                        VideoTrimActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WindowToast.makeTextRes(VideoTrimActivity.this, R.string.video_reverse_fail, 2000).show();
                            }
                        });
                    }
                }

                return false;
            }
        });
        this.reverseTask.start(false, System.currentTimeMillis());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back press acts as cancel, so the clip stays untouched and the preview player is
        // released.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finishTrim(true);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * With quitOnly false, it commits the range to the native clip. On both paths it then stops
     * reversing and playback, releases the render service player and finishes.
     */
    public void finishTrim(boolean quitOnly) {
        RenderService service = RenderService.getInstance();
        if (service != null && service.getVideoClips() != null) {
            NativeClip clip = service.getVideoClip(this.clipIndex);
            if (clip != null) {
                if (!quitOnly) {
                    if ("video".equals(this.mediaType)) {
                        trackerpro.trackEvent("Trim-Clip", ShareUtils.formatDuration(this.endTime - this.startTime));
                    } else if ("image".equals(this.mediaType)) {
                        trackerpro.trackEvent("Duration", (this.endTime - this.startTime) / 1000L + "s");
                    }

                    AppLog.info("videotrim", " NativeInterface.trimClip  mStartTime=" + this.startTime + " mEndTime=" + this.endTime + ",clip len=" + (this.endTime - this.startTime));
                    AppLog.info("videotrim", " mMediaOldPlayUrl = " + this.previousUrl);
                    AppLog.info("videotrim", " mMediaNowPlayUrl = " + this.mediaUrl);
                    // A changed mediaUrl means the reverse setting changed, so the clip's media
                    // file and its forward and reversed paths are replaced before trimming.
                    if ("video".equals(this.mediaType) && this.mediaUrl != null && !this.mediaUrl.equals(this.previousUrl)) {
                        NativeInterface.changeClipMediaFile(clip, this.mediaUrl, this.forwardPath, this.reversePath);
                        clip.setMediaPath(this.mediaUrl);
                    }

                    MeidaClipInfo clipInfo = new MeidaClipInfo();
                    MediaInfoUpdate mediaInfo = clipInfo.getMediaInfo(this.mediaUrl, true, false);
                    // Clamps endTime to the real media length, divided by 1000 to compare with
                    // endTime. For example, a totalDuration of 8000000 gives 8000.0, so an endTime
                    // of 9000 becomes 8000.
                    if (mediaInfo != null && mediaInfo.totalDuration > 0L && mediaInfo.totalDuration / 1000.0D < (double) this.endTime) {
                        AppLog.info("videotrim", " media real lenth is shorter : mediaInfo.totalDuration= " + mediaInfo.totalDuration / 1000.0D + ",mEndTime=" + this.endTime);
                        this.endTime = (long) (mediaInfo.totalDuration / 1000.0D);
                    }

                    // After the trim, attached clips have their positions and durations reset to
                    // fit the new clip length. The project is then saved, and RESULT_OK (-1) is
                    // returned.
                    NativeInterface.trimClip(clip, this.startTime, this.endTime);
                    NativeInterface.resetAttachClipPositionAndDuration(clip);
                    NativeInterface.resetAllAttachClipPositionAndDuration();

                    MainActivity activity = service.getActivity();
                    if (activity != null) {
                        PanelHelper.updateProject(activity.getProjectPath2(), true);
                    }

                    this.setResult(-1, new Intent());
                } else {
                    AppLog.info("videotrim", " do nothing and quit");
                }
            }
        }

        if (this.reverseTask != null) {
            this.reverseTask.cancel();
        }

        if (this.videoView != null) {
            this.videoView.pause();
            this.videoView.stopPlayback();
            // Setting reverseInProgress stops any thumbnail loop still running on the background
            // thread.
            this.reverseInProgress = true;
        }

        PlayerController player = service == null ? null : service.getPlayer();
        if (player != null) {
            player.setPlaying(false);
            NativeInterface.recycleAllClip();
            player.release();
        }

        this.finish();
    }

    protected void starttaiomegodecember() {
    }

    protected void starttaiomegooctober() {
    }

    protected void starttaiomegoapril() {
    }
}
