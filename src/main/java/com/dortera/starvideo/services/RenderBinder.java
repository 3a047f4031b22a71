/*
 * Binder returned to clients of RenderService: getPlayer creates the service's player on first
 * request and returns it, and attachActivity makes a MainActivity both the service's activity and
 * its listener.
 */
package com.dortera.starvideo.services;

import android.os.Binder;

import com.dortera.starvideo.screens.MainActivity;
import com.cydalin.filmorago.media.player.PlayerController;

public class RenderBinder extends Binder {
    final RenderService service;

    public RenderBinder(RenderService service) {
        this.service = service;
    }

    public PlayerController getPlayer() {
        if (this.service.getPlayer() == null)
            service.initPlayer();
        return this.service.getPlayer();
    }

    public void attachActivity(MainActivity activity) {
        this.service.setActivity(activity);
        this.service.setListener(activity);
    }
}
