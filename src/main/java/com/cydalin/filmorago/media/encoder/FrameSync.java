package com.cydalin.filmorago.media.encoder;

/**
 * Keeps the video and audio tracks of an export in step: a track whose last written sample is
 * more than half a second ahead of the other's waits until the other catches up. A track that has
 * written nothing yet holds nobody back.
 */
public class FrameSync {
    private static final long WINDOW_US = 500000;
    private final boolean enabled;
    private long videoTimeUs = -1;
    private long audioTimeUs = -1;

    public FrameSync(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    synchronized void onSampleWritten(boolean isVideo, long timeUs) {
        if (isVideo) {
            videoTimeUs = Math.max(videoTimeUs, timeUs);
        } else {
            audioTimeUs = Math.max(audioTimeUs, timeUs);
        }
    }

    /**
     * True while the other track's output has not reached this track's time.
     */
    public synchronized boolean isOutputEmpty(boolean isVideo) {
        long own = isVideo ? videoTimeUs : audioTimeUs;
        long other = isVideo ? audioTimeUs : videoTimeUs;
        return other >= 0 && own > other + WINDOW_US;
    }

    public boolean needWait(boolean isVideo) {
        return enabled && isOutputEmpty(isVideo);
    }
}
