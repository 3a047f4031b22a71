/*
 * Wakes every thread waiting on the service's exportLock when the encoder reports ready; the
 * boolean it is given plays no part in the wake-up.
 */
package com.dortera.starvideo.services;

import com.cydalin.filmorago.media.player.EncodeReadyCallback;

/**
 * Wakes the thread in exportProject that waits for the encoder to be ready.
 */
class EncodeReadyNotifier
    implements EncodeReadyCallback
{

    final RenderService service;

    EncodeReadyNotifier(RenderService svc)
    {
        service = svc;
    }

    @Override
    public void onEncodeReady(boolean flag)
    {
        // The monitor is held so notifyAll is legal; the flag passed in is ignored.
        synchronized(service.exportLock)
        {
            try
            {
                service.exportLock.notifyAll();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
