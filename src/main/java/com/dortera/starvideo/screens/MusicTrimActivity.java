/*
 * Lets the user choose a start and end point inside one audio file, preview that part, and hand
 * the trimmed selection to the render service. initData reads the source path from the intent
 * extras and shows a blurred background and a round cover. It also measures the length, reuses a
 * range already stored in the project for the same path, and prepares a MediaPlayer. The timeline
 * bar reports seek and range changes through the listener callbacks, which update startTime and
 * endTime; playback, the wave view and the OK handler all read these. A Handler runs a 100 ms
 * progress loop and applies cover images that finish loading later.
 */
package com.dortera.starvideo.screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortera.starvideo.base.ActivityNavigator;
import com.dortera.starvideo.base.BaseActivity;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.media.clip.MeidaClipInfo;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.AudioWaveIamgeView;
import com.cydalin.filmorago.view.CircleImageView;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.filmorago.view.TimeRangeListener;
import com.cydalin.filmorago.view.TimelineBar;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.jni.TagLib;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.file.FileUtils;
import com.cydalin.utils.image.StackBlur;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;
import com.cydalin.utils.log.AppLog;

import java.util.ArrayList;

public class MusicTrimActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener, Handler.Callback, View.OnClickListener, TimeRangeListener,
        LoadCallback {

    private final String logTag = "musictrim";

    private WSApplication app;
    TextView titleView, okButton, cancelButton;
    CircleImageView clipImageView;
    RecyclingImageView playStatusView;
    TimelineBar timelineBar;
    /**
     * Grows by one on each progress tick to spin the round cover while playing; it is never reset,
     * so the spin resumes where it stopped.
     */
    float rotationAngle;
    private String sourceUrl, sourceType;
    private String trackTitle = "";
    private MediaPlayer mediaPlayer;
    RecyclingImageView backgroundBlurView;
    Bitmap coverBitmap;

    /**
     * The selected range, compared with MediaPlayer positions and passed to seekTo, so it is in
     * the player's milliseconds; written by initData and by the range callbacks.
     */
    private long startTime = 0;
    private long endTime = 0, duration = 0;
    private Handler handler;

    /**
     * Message codes dispatched in handleMessage; removing progressWhat from the queue is what
     * stops the progress loop.
     */
    private final int coverLoadedWhat = 2;
    private final int progressWhat = 3;
    private final int playbackEndWhat = 4;
    private final int waveSampleCount = 50;
    private final float initialScale = 1f;

    private AudioWaveIamgeView waveView;

    public MusicTrimActivity() {
        coverBitmap = null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void initViews() {
        // Keeps the screen on while the user listens to the track.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_music_trim);
        playStatusView = (RecyclingImageView) findViewById(R.id.play_status);
        cancelButton = (TextView) findViewById(R.id.tap_button_cancel);
        okButton = (TextView) findViewById(R.id.tap_button_ok);
        clipImageView = (CircleImageView) findViewById(R.id.button_clip_img);
        timelineBar = (TimelineBar) findViewById(R.id.timeline_bar);
        backgroundBlurView = (RecyclingImageView) findViewById(R.id.background_blur_img);
        // The wave view comes from the timeline bar and may be null, so every use below checks it
        // first.
        waveView = (AudioWaveIamgeView) timelineBar.getWaveView();
        titleView = (TextView) findViewById(R.id.music_title);

    }

    @Override
    protected void initData() {
        app = (WSApplication) getApplication();
        // The handler uses this activity as its callback, so messages posted by onLoadSuccess,
        // onCompletion and updatePlayingState all end up in handleMessage on the looper of the
        // thread running initData.
        handler = new Handler(this);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or path returns early, leaving the player unprepared, the range at zero
        // and the title empty.
        if (bundle == null) {
            AppLog.error(logTag, "initData bundle == null");
            return;
        }

        sourceUrl = bundle.getString("sourceUrl");
        sourceType = bundle.getString("type");
        if (sourceUrl == null) {
            AppLog.error(logTag, "initData mSourceUrl == null");
            return;
        }

        AppLog.info(logTag, "initData mMusicData url=" + sourceUrl);

        Bitmap cacheBmp = null;

        // With this activity as listener, a cover that is not returned at once can arrive later
        // through onLoadSuccess and replace the default art.
        ImageRequest requestMusiccover = new ImageRequest();
        requestMusiccover.setPriority(0);
        requestMusiccover.setSampleSize(ScreenUtils.dpToPx(this, 130));
        requestMusiccover.setCacheable(false);
        requestMusiccover.setUrl(sourceUrl);
        requestMusiccover.setMediaType(MediaType.Audio);
        requestMusiccover.setListener(this);

        cacheBmp = app.loadBitmap(requestMusiccover, LoadOrder.Queue);
        Bitmap sourBmp = cacheBmp;

        // When no bitmap comes back immediately, the bundled default cover art fills both views
        // until a loaded cover replaces it.
        if (sourBmp != null) {
            coverBitmap = downscaleBitmap(sourBmp);
        } else {
            sourBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.music_cover_art_normal);
            coverBitmap = downscaleBitmap(sourBmp);
        }

        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            backgroundBlurView.setImageBitmap(coverBitmap);
        }

        if (sourBmp != null && !sourBmp.isRecycled()) {
            clipImageView.setImageBitmap(sourBmp);
        }

        TagLib taglib = new TagLib(sourceUrl);
        // Length taken from the media info's totalDuration, divided by 1000 and truncated to an
        // int.
        duration = (int) new MeidaClipInfo().getMediaInfo(sourceUrl, false, false).totalDuration / 1000;

        // Reuse the trim range when this track is already the project's music
        String clipPathInTimeLine = "";
        NativeClip audioClip = NativeInterface.getMusicClipFromProject();
        if (audioClip != null) {
            clipPathInTimeLine = audioClip.getMediaPath();
        }
        if (sourceUrl.equals(clipPathInTimeLine)) {
            // The stored clip start is scaled by 1000, and the end is that start plus the clip's
            // duration.
            startTime = (long) (NativeInterface.getClipStartTime(audioClip.getAudioClipId(), false) * 1000L);
            endTime = startTime + NativeInterface.getClipDuration(audioClip.getAudioClipId());
        } else {
            startTime = 0;
            endTime = duration;
        }

        timelineBar.setTimeRange(duration, startTime, endTime, 0);
        if (waveView != null) {
            waveView.setAudioPath(sourceUrl);
            // The wave view takes the range as fractions of the length; for example, 30000 to
            // 90000 of 120000 gives 0.25 and 0.75.
            waveView.setSelectedRange(startTime * 1f / duration, endTime * 1f / duration);
        }

        if (mediaPlayer == null) {
            // prepare() is synchronous, so the player is ready, or null after a failure, before
            // the title is read.
            prepareMediaPlayer(sourceUrl);
        }

        String musicTitle = "";
        // A title tag is used only if it is longer than one character. Otherwise the file name up
        // to its last dot is used, and a name without a dot leaves the title empty.
        if (taglib.title() != null && taglib.title().length() > 1) {
            musicTitle = taglib.title();
        } else {
            String fileName = FileUtils.getFileName(sourceUrl);
            if (fileName != null && fileName.lastIndexOf(".") != -1) {
                musicTitle = fileName.substring(0, fileName.lastIndexOf("."));
            }
        }
        this.trackTitle = musicTitle;
        String musicArtist = "";
        if (taglib.artist() != null && taglib.artist().length() > 1) {
            musicArtist = taglib.artist();
        }

        // Shows "title : artist" when an artist tag longer than one character exists.
        if (!"".equals(musicArtist)) {
            titleView.setText(musicTitle + " : " + musicArtist);
        } else {
            titleView.setText(musicTitle);
        }

        // Closed only after both the title and artist tags have been read.
        taglib.close();

    }

    /**
     * Any failure while setting the source or preparing releases the player and leaves it null,
     * so later calls that check for a null player skip it.
     */
    private void prepareMediaPlayer(String sourceUrl) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(sourceUrl);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            AppLog.error(logTag, "prepareMediaPlayer failed: " + e);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        // Pausing and dropping pending ticks stops the loop from moving the indicator while the
        // screen is hidden; the player is kept so playback can resume.
        if (mediaPlayer != null)
            mediaPlayer.pause();

        if (handler != null)
            handler.removeMessages(progressWhat);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (waveView != null) {
            waveView.release();
        }

        handler.removeMessages(progressWhat);

        // Only the blurred copy made by downscaleBitmap is recycled here; the bitmap shown in the
        // round view is not touched.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Makes the small blurred background image. The longest side is divided by 400 as an integer
     * before becoming a float, so sides under 800 px keep their full size; 1200x800 gives factor
     * 3, a 400x266 canvas and drawing at 1/3 scale. The result is blurred with a radius of 4 dp
     * converted to pixels.
     */
    public Bitmap downscaleBitmap(Bitmap bitmap) {
        float scalePixel = ScreenUtils.dpToPx(this, 4);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        float scaleFactor = Math.max(width, height) / 400;
        if (scaleFactor > 1.0f) {
            width /= scaleFactor;
            height /= scaleFactor;
        } else {
            // A quotient of 0 or 1 becomes 1 so that the canvas scale below leaves the image
            // unchanged.
            scaleFactor = 1.0f;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return StackBlur.fastBlur(outputBitmap, (int) scalePixel, true);
    }

    @Override
    protected void bindListeners() {
        clipImageView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        timelineBar.setOnTimeLineChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the round cover toggles preview playback.
            case R.id.button_clip_img:
                // With no player, or one already playing, a tap pauses and shows the play icon
                // again.
                if (mediaPlayer == null || mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    updatePlayingState(false);
                } else {
                    if (mediaPlayer == null) {
                        // A player that failed to prepare earlier is tried again on every play
                        // tap.
                        prepareMediaPlayer(sourceUrl);
                    }
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        // Playback resumes from the current position only inside the range; with a
                        // range of 30000 to 90000 and a position of 95000, it restarts at 30000.
                        if (mediaPlayer.getCurrentPosition() < startTime
                                || mediaPlayer.getCurrentPosition() > endTime) {
                            mediaPlayer.seekTo((int) startTime);
                        }
                        mediaPlayer.start();
                    }
                    updatePlayingState(true);
                }
                break;

            case R.id.tap_button_cancel:
                finish();
                break;

            case R.id.tap_button_ok:
                // Only a non-empty, ordered range is sent to the renderer; otherwise the screen
                // still closes without changing the music.
                if (duration > 0 && startTime >= 0 && endTime > startTime) {
                    ArrayList<MediaData> musicList = new ArrayList<>();
                    MediaData music = new MediaData();
                    music.setType("music");
                    music.setPath(sourceUrl);
                    music.setTrimRange(duration, startTime,
                            endTime);
                    musicList.add(music);

                    // The render service stops, loads a list holding just this music item, seeks
                    // back to 0 and starts playback again.
                    RenderService mRender = RenderService.getInstance();
                    if (mRender != null) {
                        mRender.stopPlayback(true);
                        mRender.loadMediaList(musicList);
                        mRender.seekByMode(0.0, 0);
                        mRender.startPlayback(false);
                    }

                    // Local music logs only its type; other sources also log the title (or "none")
                    // and the formatted length of the selection.
                    if ("typeLocalMusic".equals(sourceType)) {
                        trackerpro.logEvent("Music-Type", "my_music");
                    } else {
                        if ("".equals(trackTitle)) {
                            trackerpro.logEvent("Music", "none");
                        } else {
                            trackerpro.logEvent("Music", trackTitle);
                        }

                        trackerpro.logEvent("Music-Time", ShareUtils.formatDuration((endTime - startTime)));

                        trackerpro.logEvent("Music-Type", "my_library");
                    }
                }
                // Also closes the music chooser, so the user returns past it as well.
                ActivityNavigator.finishActivity(MusicChooseActivity.class);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTimeChanged(long timeMs) {
        AppLog.info(logTag, "OnPlayTimeChangednowTime=" + timeMs);
        if (mediaPlayer != null) {
            try {
                // Start, seek and pause move the player to the tapped time while leaving it
                // paused. updatePlayingState puts the indicator back at startTime, so
                // layoutIndicator must follow it to place the indicator at timeMs.
                mediaPlayer.start();

                mediaPlayer.seekTo((int) timeMs);
                mediaPlayer.pause();

                updatePlayingState(false);

                timelineBar.layoutIndicator(timeMs);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

        if (waveView != null) {
            waveView.setSelectedRange(startTime * 1f / duration, endTime * 1f / duration);
        }
    }

    @Override
    public void onRangeChanged(long start, long end) {
        AppLog.info(logTag, "onTrimChanging startTime=" + start + ",endTime="
                + end);
        // Updates the range while the handles are being dragged, without moving the indicator.
        startTime = start;
        endTime = end;

    }

    @Override
    public void onRangeSelected(long start, long end) {
        AppLog.info(logTag,
                "onTrimChanged startTime=" + start + ",endTime=" + end);
        startTime = start;
        endTime = end;
        // Once a handle is released, the indicator jumps to the new start.
        timelineBar.layoutIndicator(startTime);
    }

    @Override
    public void onLoadSuccess(ImageRequest request) {
        // Hands the request to the handler, so the views change in handleMessage rather than
        // inside the loader callback.
        Message msg = handler.obtainMessage(coverLoadedWhat);
        msg.obj = request;
        handler.sendMessage(msg);
    }

    @Override
    public void onLoadFailed(ImageRequest request) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case progressWhat:
                // Each tick moves the indicator, turns the cover by one degree and schedules the
                // next tick 100 ms later. The first tick whose position is past endTime pauses the
                // player, so preview stops shortly after the selection's end.
                if (mediaPlayer.getCurrentPosition() <= endTime) {
                    timelineBar.layoutIndicator(mediaPlayer
                            .getCurrentPosition());
                    rotationAngle = rotationAngle + 1;
                    clipImageView.setRotate(rotationAngle);
                    handler.sendEmptyMessageDelayed(progressWhat, 100);
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        updatePlayingState(false);
                    }
                }

                break;

            // Sent after the track plays to its natural end; it refreshes the wave range and shows
            // the play icon.
            case playbackEndWhat:
                if (waveView != null) {
                    waveView.setSelectedRange(startTime * 1f / duration, endTime * 1f / duration);
                }

                updatePlayingState(false);
                break;

            case coverLoadedWhat:
                ImageRequest request = (ImageRequest) msg.obj;
                Bitmap cacheBmp = null;
                // The cover is read back from the application cache by key, and the old blurred
                // copy is recycled before it is replaced.
                cacheBmp = (Bitmap) app.getBitmapCache().get(request.getCacheKey());
                if (cacheBmp != null && !cacheBmp.isRecycled()) {
                    if (coverBitmap != null && !coverBitmap.isRecycled()) {
                        coverBitmap.recycle();
                        coverBitmap = null;
                    }
                    coverBitmap = downscaleBitmap(cacheBmp);
                    backgroundBlurView.setImageBitmap(coverBitmap);
                    clipImageView.setImageBitmap(cacheBmp);
                }
                break;
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Rewinds to 0 rather than startTime; the next play tap still seeks to startTime whenever
        // 0 lies before it.
        if (mediaPlayer != null)
            mediaPlayer.seekTo(0);
        handler.removeMessages(progressWhat);
        handler.sendEmptyMessage(playbackEndWhat);
    }

    /**
     * true hides the play icon and schedules the first progress tick; false shows the icon,
     * returns the indicator to startTime and cancels pending ticks.
     */
    public void updatePlayingState(boolean isPlaying) {
        if (isPlaying) {
            playStatusView.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(progressWhat, 100);
        } else {
            playStatusView.setVisibility(View.VISIBLE);
            timelineBar.layoutIndicator(startTime);
            handler.removeMessages(progressWhat);
        }
    }

}
