package com.cydalin.filmorago.media.playback;

import android.content.Context;

import com.cydalin.filmorago.media.clip.MediaInfoUpdate;
import com.cydalin.filmorago.media.clip.MeidaClipInfo;
import com.cydalin.filmorago.media.encoder.ProgressListener;
import com.cydalin.filmorago.media.player.EncodeReadyCallback;
import com.cydalin.filmorago.media.player.PlayerController;

import java.io.File;

/**
 * Writes a reversed copy of a video: a video and an audio BackPlayRunnable play the source
 * backwards into the player's encode session, which writes tempPath; once both have run to the
 * end the file becomes reversePath. The listener's onFinish gets 0 on success, 1 when cancelled,
 * 2 on failure.
 */
public class ReverseTask implements PlaybackListener, ProgressListener {
    private final String forwardPath;
    private final String reversePath;
    private final String tempPath;
    private volatile com.cydalin.filmorago.media.listener.ProgressListener listener = null;
    private BackPlayRunnable videoRunnable = null;
    private BackPlayRunnable audioRunnable = null;
    private int finishedCount = 0;
    private boolean allOk = true;
    private volatile boolean cancelled = false;

    public ReverseTask(Context context, String forwardPath, String reversePath, String tempPath) {
        this.forwardPath = forwardPath;
        this.reversePath = reversePath;
        this.tempPath = tempPath;
    }

    public void setListener(com.cydalin.filmorago.media.listener.ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * With paused set the frames are only shown, not encoded.
     */
    public synchronized void start(boolean paused, long startTimeMs) {
        PlayerController player = PlayerController.getInstance();
        MediaInfoUpdate info = new MeidaClipInfo().getMediaInfo(forwardPath, true, false);
        if (player == null || info == null || info.totalDuration <= 0) {
            report(2);
            return;
        }
        videoRunnable = new BackPlayRunnable(true, "backPlayVideo", forwardPath, this);
        audioRunnable = new BackPlayRunnable(false, "backPlayAudio", forwardPath, this);
        for (BackPlayRunnable runnable : new BackPlayRunnable[]{videoRunnable, audioRunnable}) {
            runnable.setPaused(paused);
            runnable.setBackPlayTimeUs(info.totalDuration);
            runnable.setProgressListener(this);
        }
        if (!paused) {
            player.setOutputFile(new File(tempPath));
            player.setPreviewMode(false);
            player.setRenderSize(info.width, info.height);
            player.getRenderHandler().setEncodeReadyCallback(new EncodeReadyCallback() {
                @Override
                public void onEncodeReady(boolean ready) {
                    if (!ready) {
                        cancelRunnables();
                    }
                }
            });
        }
        videoRunnable.start();
        audioRunnable.start();
    }

    public void cancel() {
        cancelled = true;
        cancelRunnables();
    }

    private synchronized void cancelRunnables() {
        if (videoRunnable != null) {
            videoRunnable.stopThread();
        }
        if (audioRunnable != null) {
            audioRunnable.stopThread();
        }
    }

    @Override
    public void onFinished(boolean isVideo, boolean ok) {
        synchronized (this) {
            allOk &= ok;
            if (++finishedCount < 2) {
                return;
            }
        }
        PlayerController player = PlayerController.getInstance();
        if (player != null) {
            player.setEncoding(false);
            player.setPreviewMode(true);
        }
        File temp = new File(tempPath);
        if (allOk && !cancelled && temp.exists() && temp.renameTo(new File(reversePath))) {
            report(0);
        } else {
            temp.delete();
            report(cancelled ? 1 : 2);
        }
    }

    private void report(int type) {
        com.cydalin.filmorago.media.listener.ProgressListener l = listener;
        if (l != null) {
            l.onFinish(type);
        }
    }

    /**
     * BackPlayRunnable passes its video flag first; only the video track's progress is passed on.
     */
    @Override
    public boolean onProgress(boolean isVideo, int percent) {
        com.cydalin.filmorago.media.listener.ProgressListener l = listener;
        if (isVideo && l != null) {
            l.onProgress(percent);
        }
        return false;
    }

    @Override
    public boolean onStreamType(int enumAVStreamType) {
        return false;
    }

    @Override
    public boolean onFinished(int mbReqId) {
        return false;
    }
}
