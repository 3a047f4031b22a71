/*
 * Posted through RenderHandler.setEncodeReadyCallback; it gets the result of
 * PlayerController.startEncoding.
 */
package com.cydalin.filmorago.media.player;

/**
 * Called on the render thread when the encode session asked for is ready, or failed to start.
 */
public interface EncodeReadyCallback {
    void onEncodeReady(boolean ready);
}
