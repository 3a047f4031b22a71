/*
 * Called by PlayerController.changeSurface on the render thread, after the resized frame is drawn.
 */
package com.cydalin.filmorago.media.player;

/**
 * Told the new render size once the player has applied it.
 */
public interface ChangeDoneListener {
    void onChangeDone(int newWidth, int newHeight);
}
