/*
 * Plays one media track backwards, video or audio, on its own worker thread. run() checks the
 * render service and player controller, opens a clip holder on the data source, waits for an
 * encode session unless paused, then loops from the end of the track toward its start. Each round
 * scans extractor sample times in a window, seeks before the round's end, decodes a batch forward
 * and emits it newest first. Video frames go to the player controller and are drawn through the
 * render handler; audio frames are re-timed from a running byte count and fed to the session's
 * audio encoder. Lock objects with short timed waits connect the worker to renderer callbacks, and
 * the result reaches the PlaybackListener when run ends.
 */
package com.cydalin.filmorago.media.playback;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.media.codec.MediaDecoderFactory;
import com.cydalin.filmorago.media.encoder.EncodeSession;
import com.cydalin.filmorago.media.encoder.EncoderUtils;
import com.cydalin.filmorago.media.encoder.FrameSync;
import com.cydalin.filmorago.media.encoder.ProgressListener;
import com.cydalin.filmorago.media.clip.AudioClipHolder;
import com.cydalin.filmorago.media.clip.BaseMediaDecoder;
import com.cydalin.filmorago.media.clip.MediaInfoUpdate;
import com.cydalin.filmorago.media.clip.VideoClipHolder;
import com.cydalin.filmorago.media.player.FrameReadyCallback;
import com.cydalin.filmorago.media.player.PlayerController;
import com.cydalin.filmorago.media.player.RenderHandler;
import com.cydalin.filmorago.media.player.TextureCallback;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.log.AppLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Runs on the thread created by start(); stop() and stopThread() end it by clearing running, which
 * the wait loops and batch loops re-check.
 */
class BackPlayRunnable implements Runnable {
    /**
     * 输出逻辑日志的标记
     */
    private final String logTag = "BackPlayRunable";

    /**
     * Starts true. While set, run() skips prepareEncoder, video playback sleeps 20 ms per frame
     * instead of needing a video encoder, and audio frames are released without being encoded.
     */
    private boolean paused = true;
    /**
     * 线程运行标记
     */
    private Thread thread = null;
    /**
     * Set under frameLock by run() and stop(), cleared directly by stopThread(); the renderer
     * callbacks return it, and isRunning() folds it into its result.
     */
    boolean running = false;
    /**
     * 需要解码的数据源
     */
    private String dataSource = null;

    /**
     * 控制帧线程标记
     */
    private final Object frameLock = new Object();

    /**
     * 后台渲染线程使用
     */
    final Object renderLock = new Object();
    /**
     * Handshake between textureCallback and the video buffering loop: the loop clears
     * textureUpdated, calls forward(), then waits on textureLock until the callback sets it or a
     * timeout expires.
     */
    final Object textureLock = new Object();
    boolean textureUpdated = false;

    /**
     * 音频每秒字节数（用于计算编码时间戳）
     */
    private static final int AUDIO_FPS_LIMIT = 176400;
    /**
     * 纹理更新连续失败次数
     */
    private int bufferSize = 0;

    /**
     * A VideoClipHolder or AudioClipHolder chosen by videoMode, created in prepareDecoder and
     * stopped and cleared by releaseDecoder; a null here makes the batch loop exit.
     */
    private BaseMediaDecoder clipHolder = null;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Taken from clipHolder; runBackPlayLoop uses it only to scan sample times, while seeking for
     * decode and decoding itself go through clipHolder.
     */
    MediaExtractor extractor = null;
    private FrameSync frameSync = null;

    private ProgressListener progressListener = null;
    EncodeSession encodeSession = null;

    private MediaCodec audioEncoder = null;
    private MediaCodec videoEncoder = null;

    /**
     * 播放时间范围
     */
    private long realStartTimeUs = 0;
    /**
     * End of the reversed range, equal to totalDurationUs; display timestamps are measured back
     * from it.
     */
    private long endTimeUs = 0;
    /**
     * Display timestamp of the frame emitted last; getSafeFrameTimeStamp raises any smaller new
     * stamp to it, and progress percent is computed from it.
     */
    private long lastPlayedTimeUs = 0;
    private long playRangeUs = 0;

    /**
     * Animation positions from the player controller, indexed by the buffer slot within a batch,
     * so in video mode it needs at least imgCount entries.
     */
    int[] frameIndexes = null;
    /**
     * Factor passed to PlayFrame.resample for audio; stays 1.0 in video mode.
     */
    private double resampleRate = 1.0;

    /**
     * Audio bytes handed to the encoder since the loop started; the basis of audio presentation
     * timestamps.
     */
    private long audioBytesWritten = 0;

    /**
     * True only when runBackPlayLoop returned true while running was still set, so a stopped run
     * reports false.
     */
    private boolean finishedOk = false;

    /**
     * Real timestamps of frames already taken into a batch; a frame whose time is found here is
     * not buffered again when consecutive batches overlap.
     */
    FrameQueue renderedFrames = new FrameQueue(2000, 800);
    /**
     * Sample times found by the latest extractor scan, sorted, from which each round picks its
     * seek sample.
     */
    FrameQueue detectedFrames = new FrameQueue();
    /**
     * Frames of the current batch in decode order; playback walks it from the last entry down to
     * the first.
     */
    ArrayList<PlayFrame> playFrames = new ArrayList<>();

    /**
     * 最长轨道的时长
     */
    private long backPlayTimeUs = 0;
    /**
     * 媒体总时长及帧信息
     */
    private long totalDurationUs = 0;
    private long totalFrameCount = 0;
    /**
     * Frames per second from the media info; sets the length of one frame slot, e.g. 30 fps gives
     * 33,333 us.
     */
    private double frameRate = 0;

    /**
     * 音频声道数与采样率
     */
    private int channelCount = 2;
    private int sampleRate = 44100;

    /**
     * backPlayTimeUs minus this track's duration; only when positive is it added to display
     * stamps, which pushes this track's reversed output out to the longest track's length.
     */
    private long timeOffsetUs = 0;

    RenderService renderService = null;
    PlayerController playerManager = null;
    RenderHandler renderHandler = null;

    private boolean videoMode = true;
    private String threadName = null;
    private boolean timingEnabled = false;
    /**
     * Read from MediaDecoderFactory once the encode session is ready; when true each batch waits
     * in waitSync before playback.
     */
    private boolean syncEnabled = false;
    /**
     * Renderer callback: wakes the playback loop waiting on renderLock after requestRender and
     * returns the running flag. Exceptions from notify are swallowed.
     */
    private FrameReadyCallback frameReadyCallback = new FrameReadyCallback() {
        @Override
        public boolean onFrameReady() {
            try {
                synchronized (renderLock) {
                    renderLock.notify();
                }
            } catch (Exception e) {

            }
            return running;
        }
    };

    /**
     * Registered with the player controller in video mode: marks the texture updated and wakes the
     * buffering loop waiting on textureLock.
     */
    private TextureCallback textureCallback = new TextureCallback() {
        @Override
        public boolean onTextureUpdated(int textureId) {
            try {
                synchronized (textureLock) {
                    textureUpdated = true;
                    textureLock.notify();
                }
            } catch (Exception e) {

            }
            return running;
        }
    };

    /**
     * Called once per run, from the finally block, with the track type and finishedOk.
     */
    private PlaybackListener completionListener = null;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * isVideoStream fixes video or audio handling for the object's whole life; threadName names
     * the worker thread.
     */
    BackPlayRunnable(boolean isVideoStream, String threadName, String dataSource, PlaybackListener listener) {
        videoMode = isVideoStream;
        this.threadName = threadName;
        this.dataSource = dataSource;
        completionListener = listener;
    }


    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 后台线程新启动
     */
    public void start() {
        // Creates a fresh worker thread on each call, named threadName.
        thread = new Thread(this);
        thread.setName(threadName);
        thread.start();
    }

    /**
     * 后台线程自然停止
     */
    public void stopThread() {
        // Does not wait for the worker: clears running and interrupts it, so a timed wait in
        // waitForFrame throws InterruptedException, which run() treats as a quiet exit.
        if (thread != null) {
            try {
                running = false;
                thread.interrupt();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 强制后台线程停止
     */
    public synchronized void stop() {
        // Clears running, waits up to one second for the worker to end, then releases the decoder
        // and forgets the thread. run()'s finally block also releases it, and releaseDecoder does
        // nothing once clipHolder is null.
        if (thread != null) {
            synchronized (frameLock) {
                running = false;
            }
            try {
                thread.join(1000);
            } catch (InterruptedException ie) {
                // not expected
            }
            releaseDecoder();
            thread = null;
        }
    }

    /**
     * 等待帧同步
     */
    @SneakyThrows
    public void waitForFrame() {
        // Notifies frameLock waiters, then waits up to 30 ms on it, serving as a short poll
        // interval. @SneakyThrows lets an interrupt surface as InterruptedException, which run()
        // catches.
        synchronized (frameLock) {
            frameLock.notifyAll();
            frameLock.wait(30);
            frameLock.notifyAll();
        }
    }

    /**
     * 工作环境准备：渲染线程，播放管理线程，编码提供线程
     */
    public boolean prepareEnv() {
        // Both singletons and the render handler must exist before decoding starts; any missing
        // one fails the run.
        renderService = RenderService.getInstance();
        playerManager = PlayerController.getInstance();// 注意两个manager 上下文关系
        if (renderService == null || playerManager == null) {
            AppLog.error(logTag, "prepareEnv error !! renderService== null || renderThread == null ");
            return false;
        }
        renderHandler = playerManager.getRenderHandler();
        if (renderHandler == null) {
            AppLog.error(logTag, "prepareEnv error !! renderHandler == null ");
            return false;
        }
        return true;
    }

    /**
     * 后台渲染工作线程是否持续有效
     */
    public boolean isRunning() {
        // False when any collaborator is missing, running is cleared, or the calling thread is
        // interrupted; the interrupt test reads the caller's thread, so the result depends on
        // which thread calls it.
        boolean ret = true;
        if (renderService == null || playerManager == null || renderHandler == null) {
            ret = false;
        }
        ret = running ? ret : false;
        ret = !Thread.currentThread().isInterrupted() ? ret : false;
        return ret;
    }

    /**
     * 后台渲染完成状态
     */
    public boolean isFinishedOk() {
        return finishedOk;
    }

    @Override
    public void run() {
        // Each step below re-checks running, so a stop request between steps ends the chain
        // without starting the next one.
        synchronized (frameLock) {
            running = true;
        }

        finishedOk = false;
        lastPlayedTimeUs = 0;

        try {
            if (progressListener != null) {
                progressListener.onProgress(videoMode, 0);
            }
            if (running && prepareEnv()) {
                if (running && prepareDecoder()) {
                    // A paused run does not wait for the encode session, so both encoders stay
                    // null, which playback accepts only while paused.
                    if (running && (paused || prepareEncoder()) ) {
                        if (running && runBackPlayLoop()) {
                            // runBackPlayLoop also returns true when it exits on a stop, so
                            // running tells a natural end from a stopped one.
                            finishedOk = running;// 退出是自然状况
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 等待中被中断时直接退出，其他异常照常抛出
            if (!(e instanceof InterruptedException)) {
                // Only interrupts from waitForFrame are swallowed; other exceptions still run the
                // finally block and then leave run().
                throw e;
            }
        } finally {
            try {
                // 移除纹理回调
                if (videoMode && playerManager != null) {
                    // Video mode detaches textureCallback from the player controller; audio mode
                    // instead releases the decoder output buffer still held.
                    playerManager.setTextureCallback((TextureCallback) null);
                } else if (clipHolder != null){
                    clipHolder.manualReleaseOutputBuffer();
                }
            }catch (Exception e) {

            }
            synchronized (frameLock) {
                running = false;
            }
            // Decoder release and the listener call happen even when a step failed or threw.
            releaseDecoder();

            if (completionListener != null) {
                completionListener.onFinished(videoMode, finishedOk);
            }
        }
    }

    /**
     * Duration of the longest track; must be set before run reaches prepareDecoder, where it
     * becomes timeOffsetUs.
     */
    public void setBackPlayTimeUs(long timeUs) {
        backPlayTimeUs = timeUs;
    }

    /**
     * 初始化视频解码器
     */
    private boolean prepareDecoder() {
        // Creates the holder for the mode, waits for it to initialise, then reads duration, frame
        // rate and, for audio, channel layout. Returns false on any missing piece, which ends
        // run() with finishedOk false.
        if(renderService == null || playerManager == null || renderHandler == null) {
            AppLog.error(logTag, "prepareDecoder error !! renderService== null || renderThread == null ");
            return false;
        }

        if (videoMode) {
            // Video holders use setForceNeedBuffer(false), audio holders true; audio output
            // buffers are later returned with manualReleaseOutputBuffer.
            clipHolder = new VideoClipHolder(true);
            clipHolder.setForceNeedBuffer(false);
        } else {
            clipHolder = new AudioClipHolder(false);
            clipHolder.setForceNeedBuffer(true);
        }
        if (clipHolder == null) {
            AppLog.error(logTag, "prepareDecoder mDecoder == null,error 1");
            return false;
        }

        if (videoMode) {
            // Video needs a SurfaceTexture and a draw item from the holder; the texture is then
            // handed to the player controller.
            surfaceTexture = ((VideoClipHolder) clipHolder).getSurfaceTexture();
            if (surfaceTexture == null) {
                AppLog.error(logTag, "prepareDecoder mVideoSurfacetexture == null,error 1");
                return false;
            }
            if (((VideoClipHolder) clipHolder).getTextureToDrawItem() == null) {
                AppLog.error(logTag, "prepareDecoder textureToDrawItem == null,error 1");
                return false;
            }

            // 绑定后台渲染使用的SurfaceTexture
            playerManager.setSurfaceTexture(surfaceTexture);
        }

        // The data source is set before waitHolderInitial, and the extractor and decoder are read
        // only after it returns.
        clipHolder.setDataSource(dataSource);
        clipHolder.waitHolderInitial();

        // 初始化后返回相关信息
        extractor = clipHolder.getExtartor();
        if (clipHolder.getDecoder() == null || extractor == null) {
            AppLog.error(logTag, "prepareDecoder startToPlay getDecoder null ! error ...");
            return false;
        }

        MediaInfoUpdate mediaUpdateItem = clipHolder.getMediaInfo(videoMode, false);
        // A missing info or a zero or negative duration fails preparation; runBackPlayLoop later
        // divides by totalDurationUs.
        if (mediaUpdateItem == null || mediaUpdateItem.totalDuration <= 0) {
            AppLog.error(logTag, "prepareDecoder startToPlay MediaInfoUpdate null ! error ...");
            return false;
        }

        totalDurationUs = mediaUpdateItem.totalDuration;// 媒体实际时间戳长度
        totalFrameCount = mediaUpdateItem.totalFrameGuess;
        frameRate = mediaUpdateItem.frameRate;

        // Example: longest track 10,000,000 us and this track 8,000,000 us give 2,000,000; a
        // negative result is never added to timestamps.
        timeOffsetUs = backPlayTimeUs - totalDurationUs;

        AppLog.info(logTag, "isVideoStreamType=" + videoMode + " ,mMediaMaxTrackDuration"
                + backPlayTimeUs + " ,mMediaDurationUs=" + totalDurationUs + ",mBackPlayTimeNeedOffset=" + timeOffsetUs);

        if (!videoMode) {
            channelCount = mediaUpdateItem.channelCount;
            sampleRate = mediaUpdateItem.sampleRate;
            // Example: 44100 Hz stereo gives 88200 / 88200 = 1.0; 22050 Hz mono gives 4.0.
            resampleRate = 88200.0 / (sampleRate * channelCount);
            AppLog.error(logTag, "prepareDecoder audioDataResampleSizeChangeRate=" + resampleRate);
        }

        // The whole track is reversed: start at 0, end at the full duration.
        realStartTimeUs = 0;
        endTimeUs = totalDurationUs;
        playRangeUs = endTimeUs - realStartTimeUs;// seek 范围
        return true;
    }

    /**
     * Polls until the player controller offers an encode session with a FrameSync and reports
     * render ready, waiting about 30 ms through waitForFrame between tries. Returns false when the
     * worker stops or the FrameSync read last is null.
     */
    private boolean prepareEncoder() {
        do {
            if (!isRunning()) {
                return false;
            }

            // While paused the loop repeats at once, with no wait, until unpaused or stopped.
            if (paused) {
                continue;
            }

            encodeSession = playerManager.getEncodeSession();// 编码session 没有完成，循环等待
            if (encodeSession == null || playerManager == null) {
                waitForFrame();// 渲染线程未准备好，等待
                continue;
            }

            frameSync = encodeSession.getFrameSync();
            if (frameSync == null || encodeSession == null || playerManager == null) {
                // 帧同步对象没有准备好，继续等待渲染线程
                waitForFrame();
                continue;
            }

            audioEncoder = encodeSession.getAudioCodec();
            videoEncoder = encodeSession.getVideoCodec();

            // 渲染线程还没准备好，等待渲染线程
            if (!playerManager.isRenderReady()) {
                waitForFrame();
                continue;
            }

            // FrameSync is read again after the render-ready check, and its value at this point
            // decides success.
            frameSync = encodeSession.getFrameSync();
            if (frameSync != null) {
                // 编码同步信息准备好，开启编码帧生产时的同步保护
                syncEnabled = MediaDecoderFactory.isFrameSyncEnabled();
                return true;
            }
            return false;
        } while (true); //循环等待
    }

    /**
     * 等待编码帧同步完成
     */
    private void waitSync() {
        // Only when syncEnabled: polls FrameSync.needWait for this track type about every 30 ms
        // until it clears or the worker stops.
        if (syncEnabled) {
            do {
                if (!frameSync.needWait(videoMode)) {
                    return;
                }
                if (!isRunning()) {
                    return;
                }
                waitForFrame();
            } while (true);

        }
    }

    /**
     * Asks the concrete holder to stop and drops the reference; exceptions are swallowed, and a
     * second call finds clipHolder null and does nothing.
     */
    private void releaseDecoder() {
        try {
            if (clipHolder != null) {
                if (clipHolder instanceof VideoClipHolder) {
                    ((VideoClipHolder) clipHolder).requestStop();
                }
                else if (clipHolder instanceof AudioClipHolder) {
                    ((AudioClipHolder)clipHolder).requestStop();
                }
                clipHolder = null;
            }
        }catch (Exception e) {

        }
    }

    /**
     * Rounds to the nearest frame: 30 fps at 1,500,000 us gives 45 + 0.5, truncated to 45; at
     * 1,516,667 us, 45.5 + 0.5 gives 46. Used only in logging.
     */
    private int timeToFrameIndex(long timeUS) {
        return (int) (frameRate * (double) timeUS / 1000000.0d + 0.5);
    }

    /**
     * 保证帧时间戳的安全
     */
    private long getSafeFrameTimeStamp(long realTimeUs, long readDurationUs, long eachFrameSlotUs, long lastFrameTimeUs) {
        // Mirrors a real time into reversed output time: end minus real time minus one frame slot,
        // floored at 0. E.g. end 10,000,000 and slot 33,333 map a frame at 9,966,667 to 0 and a
        // frame at 5,000,000 to 4,966,667. lastFrameTimeUs is only logged.
        long newFrameStamp = readDurationUs - realTimeUs - eachFrameSlotUs;
        if (newFrameStamp < 0) {
            newFrameStamp = 0;
        }

        // 叠加与最长轨道之间的时间偏移
        if (timeOffsetUs > 0 && newFrameStamp > 0) {
            // A positive offset shifts every non-zero stamp later, e.g. 4,966,667 plus 2,000,000
            // gives 6,966,667; a stamp clamped to 0 stays 0.
            newFrameStamp += timeOffsetUs;
        }

        // 保证时间戳不可以倒退
        if (newFrameStamp < lastPlayedTimeUs) {
            // Within a batch later real times give smaller stamps; lastPlayedTimeUs holds the
            // previous batch's largest stamp, so this clamp keeps a new batch from starting below
            // it.
            newFrameStamp = lastPlayedTimeUs;
        }

        AppLog.info(logTag, "getSafeFrameTimeStamp isvideo=" + videoMode + " readDuration="
                + readDurationUs + ",lastFrameTimeUs=" + lastFrameTimeUs + ",realTimeUs=" + realTimeUs
                + ",eachFrameSlotUs=" + eachFrameSlotUs + ",newFrameStamp=" + newFrameStamp);

        return newFrameStamp;
    }

    /**
     * Rejects a missing info and buffers whose flags are exactly end-of-stream or codec-config.
     */
    private boolean isRenderableFrame(MediaCodec.BufferInfo bInfo) {
        return bInfo != null && bInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM
                && bInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    }

    /**
     * Returns true on a normal finish and on a stop or seek failure; false when a scan finds no
     * samples, a batch comes back empty before the start is reached, video textures stop updating,
     * or audio encoding finds its session or buffer missing.
     */
    private boolean runBackPlayLoop() {
        int imgCount = 1;
        int durationUnit = 1000000;
        if (videoMode) {
            // Video batch size and animation positions come from the player controller.
            imgCount = playerManager.getBufferFrameCount();
            frameIndexes = playerManager.getAnimationPositions();
        } else {
            // Audio batch size follows the recommended thread count: 40 gives 200 frames, 30 gives
            // 100, 20 gives 50, anything else 20.
            int sysThreadCount = ScreenUtils.getRecommendedThreads();
            if (sysThreadCount == 40) {
                imgCount = 200;
            } else if (sysThreadCount == 30) {
                imgCount = 100;
            } else if (sysThreadCount == 20) {
                imgCount = 50;
            } else {
                imgCount = 20;
            }

            audioBytesWritten = 0;
        }

        // Whole microseconds per frame, truncated: 30 fps gives 33,333.
        long eachFrameSlotUs = (long) (durationUnit / frameRate);
        // Time span of one batch plus 10 ms: imgCount 10 at 30 fps gives 9 * 33,333 + 10,000 =
        // 309,997 us.
        long eachSeekTimeSlotUs = (imgCount - 1) * eachFrameSlotUs + 10000; // 时间曝光范围做微调
        // Only logged.
        long totalSeekCount = totalDurationUs / eachSeekTimeSlotUs;
        // The first round seeks one batch span before the end, floored at 0.
        long targetSeekToTimeUs = endTimeUs - eachSeekTimeSlotUs;
        if (targetSeekToTimeUs < 0) {
            targetSeekToTimeUs = 0;
        }

        if (videoMode) {
            // Registered before any decoding so the texture wait in the buffering loop can be
            // woken.
            playerManager.setTextureCallback(textureCallback);
        }

        int iBufferIndex = 0;
        int iTryCount = 0;
        long nowTime = 0;
        int seekCount = 0;
        int mReadTryMax = 1200;
        long frameBufferCostTime = 0;
        long batchOfBufferCostTime = 0;
        long markPlayCountStartTime = 0;
        // The scan window reaches ten batch spans back from the seek target; 309,997 us per span
        // gives 3,099,970 us.
        long timeRangeToReadUs = eachSeekTimeSlotUs * 10;// 10 表达的seek时间slot
        // A rescan is triggered when the round end comes within two batch spans of the earliest
        // scanned sample.
        long timeNeedForBuffer = eachSeekTimeSlotUs * 2;

        // Bounds of the sample times found by the latest scan.
        long frameReadyMinTime = totalDurationUs;// 用于记录检查当前帧的时间戳是否可用
        long frameReadyMaxTime = 0;// 用于记录检查当前帧的时间戳是否可用
        // Largest sample time from the first scan; passed to getSafeFrameTimeStamp, which only
        // logs it.
        long lastFrameTimeUs = -1;// 首次探测到的最大帧时间戳

        // Earliest real time buffered in the current batch; becomes the next round's end.
        long markHavePlayedMinTimeStamp = totalDurationUs;// 记录已经播放过的帧时间戳
        // Upper bound of the current round; starts equal to endTimeUs, so the first round always
        // scans.
        long currentLoopEndTimestamp = totalDurationUs;// 用于记录检查当前帧的时间戳是否可用
        boolean isReachTheEnd = false;

        lastPlayedTimeUs = 0;
        boolean isFirstDetect = true;
        // One iteration per batch, walking from the end of the track toward realStartTimeUs.
        for (int loopCount = 0;; loopCount++) {
            markPlayCountStartTime = timingEnabled ? System.currentTimeMillis() : 0;
            // exit
            if(clipHolder == null || extractor == null) {
                // These exits return true, so whether run() reports success depends on running at
                // that moment.
                return true;
            }
            // render thread maybe finished
            if(renderService == null || playerManager == null || renderHandler == null) {
                return true;
            }
            if(targetSeekToTimeUs < realStartTimeUs) {
                return true;
            }
            if(!running) {
                return true;
            }
            if(Thread.currentThread().isInterrupted()) {
                return true;
            }


            // Rescan on the first round, when the round end falls below the earliest scanned
            // sample plus two spans, or when it lies above the latest scanned sample.
            if (currentLoopEndTimestamp == endTimeUs
                    || currentLoopEndTimestamp < frameReadyMinTime + timeNeedForBuffer
                    || currentLoopEndTimestamp > frameReadyMaxTime) {

                //Step 01: 扫描目标时间范围内的采样时间戳
                frameReadyMinTime = Long.MAX_VALUE;
                frameReadyMaxTime = -1;
                detectedFrames.clear();

                // Seek to the sync sample at or before target minus the scan window, then walk
                // forward collecting times at or after that point up to the round end.
                nowTime = targetSeekToTimeUs - timeRangeToReadUs;
                if(nowTime < 0) {
                    nowTime = 0;
                }
                try {
                    extractor.seekTo(Math.max(0, nowTime), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
                catch(Exception e) {
                    return true;
                }
                long lFrameRealTimeUs = extractor.getSampleTime();
                // Stops on a stop request, on passing the round end, on a sample exactly at the
                // total duration, on an advance failure, or on a negative time meaning no more
                // samples.
                while(isRunning() && lFrameRealTimeUs <= currentLoopEndTimestamp && lFrameRealTimeUs != totalDurationUs) {

                    // Samples before nowTime come from the lead-in after the sync seek and are
                    // skipped.
                    if (lFrameRealTimeUs >= nowTime) {
                        PlayFrame codeBufInfo = new PlayFrame();
                        codeBufInfo.lFrameRealTimeUs = lFrameRealTimeUs;
                        detectedFrames.addFrame(codeBufInfo);
                        if(frameReadyMinTime > lFrameRealTimeUs) {
                            frameReadyMinTime = lFrameRealTimeUs;
                        }
                        if(frameReadyMaxTime < lFrameRealTimeUs) {
                            frameReadyMaxTime = lFrameRealTimeUs;
                        }
                    }

                    try {
                        extractor.advance();
                    }
                    catch (Exception e) {
                        break;
                    }
                    lFrameRealTimeUs = extractor.getSampleTime();
                    if(lFrameRealTimeUs < 0) {
                        AppLog.debug(logTag, "doBackPlayJob " + "isVideoStreamType=" + videoMode + "extator reach the end");
                        break;
                    }
                }

                //Step 02: 记录首次探测到的最大时间戳
                if(isFirstDetect) {
                    isFirstDetect = false;
                    lastFrameTimeUs = frameReadyMaxTime;
                }
                if (detectedFrames != null && detectedFrames.size() > 1) {
                    // The index search below relies on this sorted order; a single sample needs no
                    // sort.
                    detectedFrames.sortFrames(true);
                }
            }
            // Only logs; the round goes on even when the scan does not cover the round end.
            if(frameReadyMaxTime < currentLoopEndTimestamp
                    || frameReadyMinTime > currentLoopEndTimestamp) {
                AppLog.warn(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + " detect frame maybe fail!!!"
                        + " detectFramesMinTimeUs=" + frameReadyMinTime + ",detectFramesMaxTimeUs=" + frameReadyMaxTime
                        + ",markHavePlayedMinTimeStamp=" + currentLoopEndTimestamp);
            }
            if(!running) {
                break;
            }

            //Step 03: 在帧队列中找到本轮的seek时间点
            int detectedSize = detectedFrames.size();
            // No samples in the window ends reversal with failure.
            if(detectedSize <= 0) {
                AppLog.error(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + " detectFramesQueue == null");
                return false;
            }
            // 第一个不晚于本轮结束时间的帧，找不到时取0
            int lastFrameBufInfoIndex = 0;
            // Finds the first sorted entry whose time is not after the round end; falls back to
            // index 0 when none is found or the worker stops.
            while (true) {
                if (lastFrameBufInfoIndex >= detectedSize || !running) {
                    lastFrameBufInfoIndex = 0;
                    break;
                }
                if (((PlayFrame) detectedFrames.get(lastFrameBufInfoIndex)).lFrameRealTimeUs <= currentLoopEndTimestamp) {
                    break;
                }
                lastFrameBufInfoIndex++;
            }
            // The seek sample sits imgCount + 1 entries past that one, clamped to the last entry;
            // e.g. index 3 with imgCount 10 gives 14, or 7 when only 8 entries exist.
            int seekFrameIndex = lastFrameBufInfoIndex + imgCount + 1;
            if (seekFrameIndex >= detectedSize) {
                seekFrameIndex = detectedSize - 1;
            }
            long maxSeekTime = ((PlayFrame) detectedFrames.get(seekFrameIndex)).lFrameRealTimeUs;

            //Step 04:
            if(!running) {
                AppLog.error(logTag, "doBackPlayJob isVideoStreamType=" + videoMode
                        + ", isWorking == false place = 20002,quit ..." + videoMode);
                return true;
            }

            //Step 05: seek 到本轮的起始位置并缓存帧
            nowTime = timingEnabled ? System.currentTimeMillis() : 0;

            // Caps the target at two frame slots past the seek sample; maxSeekTime 4,000,000 with
            // slot 33,333 caps it at 4,066,666.
            if (targetSeekToTimeUs > 2 * eachFrameSlotUs + maxSeekTime) {
                targetSeekToTimeUs = maxSeekTime + 2 * eachFrameSlotUs;
            }

            if (videoMode) {
                // Rendering stays disabled during the seek and the run-up to the exact target, and
                // is enabled again after.
                playerManager.setRenderEnabled(false);
            }

            try {
                // A seek exception ends the loop with true.
                clipHolder.seekTo(targetSeekToTimeUs, 1);
            } catch (Exception e) {
                AppLog.debug(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + "error !!");
                return true;
            }


            if(timingEnabled) {
                AppLog.info(logTag, "doBackPlayJob CalculateTimeCost isVideoStreamType="
                        + videoMode + " 1 seek to loop begin cost time=" + (System.currentTimeMillis() - nowTime));
            }
            // The returned position is used only in the timing log.
            long currentTime = clipHolder.forwardToAccuratPosition(1000, videoMode,  targetSeekToTimeUs);

            if (videoMode) {
                playerManager.setRenderEnabled(true);
            }

            if(timingEnabled)
            {
                AppLog.info(logTag, "doBackPlayJob CalculateTimeCost isVideoStreamType=" + videoMode
                        + " 2 seek to loop begin cost time=" + (System.currentTimeMillis() - nowTime) + " (targetSeekToTimeUs-nowTime)=" + (targetSeekToTimeUs - currentTime));
            }

            iBufferIndex = 0;
            playFrames.clear();
            int tryIndex = 0;
            frameBufferCostTime = 0;
            markHavePlayedMinTimeStamp = currentLoopEndTimestamp;
            long batchBufferStartTime = timingEnabled ? System.currentTimeMillis() : 0;
            while (true) {
                iTryCount = tryIndex + 1;
                // A batch ends after 1200 attempts, imgCount accepted frames, or a stop; attempts
                // count skipped frames as well as decoded ones.
                if (tryIndex >= mReadTryMax || iBufferIndex >= imgCount || !isRunning()) {
                    break;
                }
                int animationPos = 0;
                if (videoMode) {
                    // Each buffered frame is tied to the animation position for its slot in the
                    // batch.
                    animationPos = frameIndexes[iBufferIndex];
                    playerManager.setAnimationPosition(animationPos);
                }
                if(timingEnabled){
                    frameBufferCostTime = System.currentTimeMillis();
                }
                // 尚未到达seek目标时间，继续前进
                if(clipHolder.getCurrentTime() < maxSeekTime) {
                    // Frames earlier than the seek sample are stepped over without buffering, each
                    // costing one attempt.
                    clipHolder.forward();
                    tryIndex = iTryCount;
                    continue;
                }
                if(clipHolder.getCurrentTime() == maxSeekTime) {
                }

                //元数据备份
                PlayFrame playFrameInfo = new PlayFrame();
                MediaCodec.BufferInfo frameInfo = null;
                int result = -1;
                if (videoMode) {
                    // A callback that fires while forward() runs sets the flag after this reset,
                    // so the wait below sees it instead of timing out.
                    synchronized (textureLock) {
                        textureUpdated = false;
                    }
                    result = clipHolder.forward();
                    try {
                        // The flag is cleared under the lock before forward(), then the code waits up
                        // to 100 ms for large batches and 500 ms for small ones until textureCallback sets it.
                        synchronized (textureLock) {
                            if (!textureUpdated) {
                                if (imgCount > 5) {
                                    textureLock.wait(100);
                                } else {
                                    textureLock.wait(500);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    if (!textureUpdated) {
                        // bufferSize counts consecutive missed texture updates and is kept across
                        // batches; the post-increment test fails the run on the twelfth miss in a
                        // row, any update resets it, and a missed update still buffers the frame
                        // from getSample.
                        if (bufferSize++ > 10) {
                            AppLog.info(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ",isUpdateFailCount=" + bufferSize + " ,return fail!!");
                            return false;
                        }
                    } else {
                        bufferSize = 0;
                    }
                    AppLog.info(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ",isUpdateByTextureCallBack=" + textureUpdated);
                    // Real time and texture come from the holder's current sample; the display
                    // stamp is its mirrored time.
                    MediaInfoUpdate update = clipHolder.getSample();
                    playFrameInfo.lFrameRealTimeUs = update.currentTimeUs;
                    playFrameInfo.textureID = update.textureID;
                    playFrameInfo.lFrameDisplayTimeUs = getSafeFrameTimeStamp(update.currentTimeUs, endTimeUs,
                            eachFrameSlotUs, lastFrameTimeUs);
                    playFrameInfo.animationPos = animationPos;
                }
                else {// run on audio mode
                    result = clipHolder.forward();
                    MediaInfoUpdate update = clipHolder.getSample();
                    // Format values from the decoder replace the prepared channel count and sample
                    // rate passed to resample; resampleRate keeps its prepared value.
                    if(update != null) {
                        channelCount = update.channelCount;
                        sampleRate = update.sampleRate;
                    }
                    frameInfo = clipHolder.getFrameInfo();
                    if (frameInfo != null) {
                        playFrameInfo.lFrameRealTimeUs = frameInfo.presentationTimeUs;
                        playFrameInfo.lFrameDisplayTimeUs = getSafeFrameTimeStamp(frameInfo.presentationTimeUs,
                                endTimeUs, eachFrameSlotUs, lastFrameTimeUs);
                        ByteBuffer buffer = clipHolder.getFrameBuffer();
                        if (buffer == null) {
                            AppLog.error(logTag, "doBackPlayJob ByteBuffer buffer == null error "
                                + "isVideoStreamType=" + videoMode);
                            // A missing output buffer stops buffering this batch; the frames
                            // collected so far are still played.
                            break;
                        }
                        // resample works on the frame's byte size with the rate and format;
                        // setItem stores the result under the mirrored display time with the
                        // decoder flags.
                        ByteBuffer resampledBuffer = playFrameInfo.resample(buffer
                                , frameInfo.size, resampleRate, channelCount, sampleRate);
                        playFrameInfo.setItem(0, resampledBuffer, playFrameInfo.lFrameDisplayTimeUs
                                , frameInfo.flags);
                    }

                    // Audio output buffers are returned to the decoder after each step, whether or
                    // not frame info was available.
                    clipHolder.manualReleaseOutputBuffer();
                }

                //add buffer for code
                if(!renderedFrames.containsTime(playFrameInfo.lFrameRealTimeUs)
                        && playFrameInfo.lFrameRealTimeUs >= 0 && isRenderableFrame(clipHolder.getFrameInfo())) {
                    // A first accepted frame later than the round end is only logged.
                    if (iBufferIndex == 0) {
                        if (markHavePlayedMinTimeStamp < playFrameInfo.lFrameRealTimeUs) {
                            AppLog.error(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ", maybe error markHavePlayedMinTimeStamp=" + markHavePlayedMinTimeStamp
                                    + " ,playInfo.lFrameRealTimeUs=" + playFrameInfo.lFrameRealTimeUs + ",iBufferIndex=" + iBufferIndex);
                        }
                    }
                    // Accepted frames (a new time, non-negative, renderable) are remembered across
                    // batches and added to this batch.
                    renderedFrames.recordFrame(playFrameInfo);
                    playFrames.add(playFrameInfo);

                    // 修正播放列表上这一批次的最小时间戳
                    if (markHavePlayedMinTimeStamp > playFrameInfo.lFrameRealTimeUs) {
                        // Tracks the batch's earliest real time, which sets the next round's end
                        // and seek target.
                        markHavePlayedMinTimeStamp = playFrameInfo.lFrameRealTimeUs;
                    }
                    iBufferIndex++;
                }
                else {
                    AppLog.warn(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ",maybe error: haveBackPlayFramesQueue playInfo.lFrameRealTimeUs=" + playFrameInfo.lFrameRealTimeUs);
                }

                if(timingEnabled) {
                    long frameBufferAllCostTime = System.currentTimeMillis();
                    AppLog.info(logTag, "doBackPlayJob CalculateTimeCost isVideoStreamType=" + videoMode
                            + ", buffer frame  cost = " + (frameBufferAllCostTime - frameBufferCostTime)
                            + " ,buffer size=" + imgCount
                            + ",tryCount=" + iTryCount + " forwardResult=" + result + " goingToPlayFramesList size="
                            + playFrames.size());
                }

                // A frame at or past the round end reaches frames already played, so buffering
                // stops.
                if(playFrameInfo.lFrameRealTimeUs >= currentLoopEndTimestamp) {
                    AppLog.warn(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ", "
                            + "prepare done iBufferIndex=" + iBufferIndex + " buffer OK, currentLoopEndTimestamp="
                            + currentLoopEndTimestamp + ", playInfo.lFrameRealTimeUs=" + playFrameInfo.lFrameRealTimeUs);
                    break;
                }

                // A full batch that has not reached the round end is logged as possibly wrong.
                if(iBufferIndex >= imgCount) {
                    AppLog.warn(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ", "
                            + "prepare done iBufferIndex=" + iBufferIndex + " Maybe error,currentLoopEndTimestamp="
                            + currentLoopEndTimestamp + ", playInfo.lFrameRealTimeUs=" + playFrameInfo.lFrameRealTimeUs);
                    break;
                }

                tryIndex = iTryCount;
            }
            if(timingEnabled) {
                batchOfBufferCostTime = System.currentTimeMillis();
                AppLog.info(logTag, "doBackPlayJob CalculateTimeCost isVideoStreamType=" + videoMode
                        + ", buffer all frame  cost = " + (batchOfBufferCostTime - batchBufferStartTime)
                        + " ,buffer size=" + imgCount);
            } else {
                batchOfBufferCostTime = 0;
            }
            AppLog.debug(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ","
                    + "goingToPlayFramesList size=" + playFrames.size() + " ,tryCount=" + iTryCount);

            // An empty batch fails only before the start is reached; in the final round it falls
            // through to the exit check.
            if(!isReachTheEnd && (playFrames == null || playFrames.size() < 1)) {
                AppLog.error(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ", goingToPlayFramesList size ==0 error!");
                return false;
            }

            //Step 06: 倒序播放已缓存的帧
            if(!running) {
                AppLog.error(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ", isWorking == false place = 40001,quit ..." + videoMode);
                return true;
            }

            // Waits until FrameSync lets this track type emit.
            if (syncEnabled) {
                // 音视频帧同步
                waitSync();
            }
            if (videoMode) {
                playerManager.setRenderEnabled(false);
            }
            int playFrameSize = playFrames.size();
            // Newest buffered frame first, which gives reversed order.
            for (int i = playFrameSize - 1; i >= 0 ; i--) {
                if(!running) {
                    break;
                }
                PlayFrame playInfo = playFrames.get(i);
                // Its display stamp drives progress and the non-decreasing clamp for the next
                // batch.
                lastPlayedTimeUs = playInfo.lFrameDisplayTimeUs;

                AppLog.info(logTag, "doBackPlayJob isVideoStreamType="+ videoMode + ",targetSeekToTimeUs=" + targetSeekToTimeUs + " ,backplayFrameInfo =" + playInfo.toString());
                AppLog.info(logTag, "doBackPlayJob "
                        + " isVideoStreamType=" + videoMode + ",backplayCurrentTimeUs=" + lastPlayedTimeUs + " , getFrameIndexByTime=" + timeToFrameIndex(lastPlayedTimeUs));
                if (videoMode) {
                    playerManager.setBackPlayFrame(playInfo);

                    // Render of this frame is requested, then the worker waits up to 200 ms for
                    // frameReadyCallback.
                    renderHandler.requestRender(frameReadyCallback);
                    try{
                        synchronized(renderLock)
                        {
                            renderLock.wait(200);
                        }
                    }
                    catch(Exception e)
                    {
                    }
                    // Paused video only paces at 20 ms per frame; otherwise a missing video
                    // encoder ends this batch's playback.
                    if (paused) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            // Ignore
                        }
                    } else if(videoEncoder == null) {
                        AppLog.error(logTag, "doBackPlayJob isVideoStreamType="+ videoMode + " maybe error mVideoEncodec == null");
                        break;
                    }
                }
                else {
                    if (!paused) {
                        if (audioEncoder == null) {
                            AppLog.error(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + " maybe error mAudioEncodec == null");
                            break;
                        }
                        int result = -1;
                        int retryCount = 0;
                        encodeSession.drainEncoder(false);
                        ByteBuffer frameBuffer = playInfo.getBuffer();
                        MediaCodec.BufferInfo info = playInfo.getBufferInfo();
                        if(info == null) {
                            continue;
                        }
                        // Timestamp from bytes already sent at 176,400 bytes per second: after
                        // 352,800 bytes the next frame gets 2,000,000 us. It overwrites the
                        // mirrored stamp, so audio times follow the byte count.
                        long audioTimeUs = audioBytesWritten * 1000000L / (AUDIO_FPS_LIMIT);
                        audioBytesWritten += info.size;
                        info.presentationTimeUs = audioTimeUs;
                        // Up to three tries; after a negative result the encoder is drained and
                        // the worker sleeps 15 ms. The byte count has already advanced even if
                        // every try fails.
                        while(result < 0 && retryCount < 3 && isRunning())
                        {
                            if(encodeSession == null || frameBuffer == null || info == null) {
                                AppLog.error(logTag, "doBackPlayJob backplay  error...."+ "isVideoStreamType=" + videoMode);
                                return false;
                            }

                            result = EncoderUtils.encodeAudio(videoMode, audioEncoder, frameBuffer, info, false);
                            if(result < 0)
                            {
                                //轮询等待
                                encodeSession.drainEncoder(false);
                                try
                                {
                                    Thread.sleep(15);
                                }
                                catch (InterruptedException e)
                                {

                                }
                            }

                            retryCount++;
                        }
                    }
                    // Audio frames are released after encoding or when paused; video frames are
                    // not released here.
                    playInfo.release();
                }
                // Integer percent of the track: stamp 4,500,000 of 9,000,000 gives 50.
                int progressPercentage = (int) (lastPlayedTimeUs * 100 / totalDurationUs);
                if(progressListener != null) {
                    progressListener.onProgress(videoMode, progressPercentage);
                }

            }
            if(timingEnabled) {
                long batchOfEncodeCostTime = System.currentTimeMillis();
                AppLog.info(logTag, "doBackPlayJob CalculateTimeCost isVideoStreamType=" + videoMode
                        + ", render buffer all frame  cost = " + (batchOfEncodeCostTime - batchOfBufferCostTime)
                        + " ,buffer size=" + imgCount);

                AppLog.info(logTag, "doBackPlayJob CalculateTimeCost isVideoStreamType=" + videoMode
                        + ", backPlay buffer all frame  cost = " + (batchOfEncodeCostTime - markPlayCountStartTime)
                        + " ,buffer size=" + imgCount + " make size=" + (playFrameSize));
            }

            AppLog.info(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ",targetSeekToTimeUs=" + targetSeekToTimeUs
                    + " seekCount=" + seekCount + ",totalSeekCount=" + totalSeekCount
                    + ",eachSeekTimeSlotUs=" + eachSeekTimeSlotUs + ",isReachTheEnd=" + isReachTheEnd);
            // Ends after the round whose target was clamped to realStartTimeUs has been played.
            if (targetSeekToTimeUs <= realStartTimeUs && isReachTheEnd) {
                AppLog.warn(logTag, "doBackPlayJob isVideoStreamType=" + videoMode + ",  exit loop: targetSeekToTimeUs="
                        + targetSeekToTimeUs + ",realMediaBeginTimeUs=" + realStartTimeUs + "isReachTheEnd=" + isReachTheEnd);
                return true;
            } else {
                // The next round seeks one batch span before the earliest frame just buffered;
                // e.g. 5,000,000 minus 309,997 gives 4,690,003.
                targetSeekToTimeUs = markHavePlayedMinTimeStamp - eachSeekTimeSlotUs;
                // 到达起点时以起点为准并标记结束
                if (targetSeekToTimeUs <= realStartTimeUs) {
                    // Clamping to the start marks the next round as the last.
                    targetSeekToTimeUs = realStartTimeUs;
                    isReachTheEnd = true;
                }
                // The next batch stops at this batch's earliest frame; renderedFrames drops any
                // overlap.
                currentLoopEndTimestamp = markHavePlayedMinTimeStamp;
                ++seekCount;
            }
        }


        // Reached only through the stop check after scanning; still returns true.
        AppLog.error(logTag, "doBackPlayJob isVideoStreamType=" + videoMode
                + " ,isWorking == false place = 20001,quit ..." + videoMode);
        return true;
    }
}
