/*
 * PlayerController takes one through setPlayerListener; both methods return an int.
 */
package com.cydalin.filmorago.media.player;

/**
 * Player state and event listener.
 */
public interface PlayerListener {
    int onStateChange(int state, int param);

    int onEvent(int nEventCode, double time);
}
