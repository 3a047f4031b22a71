/*
 * Keeps timeline time as a base time plus the wall-clock milliseconds since that base was set,
 * under one lock that all methods share. setPlaying(true) alone does not start it: isActive stays
 * false until setStartTime fixes the base. Stopping clears that flag again, so each restart needs
 * a new start time.
 */
package com.cydalin.filmorago.media.player;

/**
 * The clock that realtime playback follows, in milliseconds of timeline time. It runs from the
 * time given to setStartTime at wall-clock speed; the render workers compare their media times
 * with it (getAudioLead) and move it when a track lags (adjustBy, resetTo).
 */
public class PlaybackTimer {
    private boolean playing = false;
    private boolean started = false;
    private long baseTimeMs = 0;
    private long baseWallMs = 0;
    private boolean videoLeading = false;
    private boolean videoAdjusting = false;

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
        if (!playing) {
            started = false;
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Active once playing and given a start time.
     */
    public synchronized boolean isActive() {
        return playing && started;
    }

    public synchronized void setStartTime(long timeMs) {
        baseTimeMs = timeMs;
        baseWallMs = System.currentTimeMillis();
        started = true;
    }

    private long now() {
        // Example: setStartTime(1000) is called, and 300 ms later this returns 1300.
        return baseTimeMs + (System.currentTimeMillis() - baseWallMs);
    }

    /**
     * How far the media time is ahead of the clock; negative when it lags behind.
     */
    public synchronized long getAudioLead(long mediaTimeMs) {
        return mediaTimeMs - now();
    }

    public synchronized boolean isInSync(long mediaTimeMs, int toleranceMs) {
        // With the clock at 1300, media time 1250 gives a lead of -50, which is in sync for any
        // tolerance of 50 or more.
        return Math.abs(getAudioLead(mediaTimeMs)) <= toleranceMs;
    }

    /**
     * Holds the clock back by the given amount, so a track that lags by it catches up.
     */
    public synchronized void adjustBy(long deltaMs) {
        // Lowering the base lowers now() by the same amount: at 1300, adjustBy(50) makes a track
        // at 1250 lead by 0.
        baseTimeMs -= deltaMs;
    }

    public synchronized void resetTo(long timeMs) {
        setStartTime(timeMs);
    }

    public synchronized void setVideoLeading(boolean videoLeading) {
        this.videoLeading = videoLeading;
    }

    public synchronized void setVideoAdjusting(boolean videoAdjusting) {
        this.videoAdjusting = videoAdjusting;
    }
}
