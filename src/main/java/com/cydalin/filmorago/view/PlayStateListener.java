/*
 * Callback reporting, as one boolean, whether video playback is running after a change.
 */
package com.cydalin.filmorago.view;

public interface PlayStateListener {

    void onPlayingChanged(boolean isPlaying);
}
