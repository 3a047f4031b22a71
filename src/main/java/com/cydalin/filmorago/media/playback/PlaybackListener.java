package com.cydalin.filmorago.media.playback;

/**
 * Told when a reverse-play track has ended, and whether it ran to its end.
 */
public interface PlaybackListener {
    void onFinished(boolean isVideo, boolean ok);
}
