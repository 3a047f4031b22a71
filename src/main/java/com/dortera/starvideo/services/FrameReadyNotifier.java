/*
 * Marks the service's playerCallbackDone and notifies playerLock when a frame is ready, so
 * waitForRender can stop waiting; the frame is always acknowledged with true.
 */
package com.dortera.starvideo.services;

import com.cydalin.filmorago.media.player.FrameReadyCallback;

/**
 * Frame-ready callback that lets waitForRender stop polling.
 */
class FrameReadyNotifier implements FrameReadyCallback {
    final RenderService service;

    FrameReadyNotifier(RenderService svc)
    {
        service = svc;
    }

    @Override
    public boolean onFrameReady()
    {
        try
        {
            service.playerCallbackDone = true;
            // notifyAll needs the monitor held; without it this throws and is swallowed, and the
            // waiter still sees the flag on its next 10 ms wake.
            service.playerLock.notifyAll();
        }
        catch(Exception e) { }
        return true;
    }
}
