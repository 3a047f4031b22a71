/*
 * RenderHandler ignores the returned boolean; the callback runs right after drawFrame.
 */
package com.cydalin.filmorago.media.player;

/**
 * Called on the render thread once the frame asked for with RenderHandler.requestRender is drawn.
 */
public interface FrameReadyCallback {
    boolean onFrameReady();
}
