package com.cydalin.filmorago.dialog;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.utils.log.AppLog;

/**
 * Applies a theme between two posted render messages, then resumes playback and frees the
 * service for the next theme.
 */
final class ClipTaskRunnable implements Runnable {
    final int theme;

    ClipTaskRunnable(int theme) {
        this.theme = theme;
    }

    @Override
    public void run() {
        RenderService renderService = RenderService.getInstance();
        if (renderService != null) {
            // The message codes are passed through as given; applyTheme runs between them.
            renderService.postDelayedMessage(28694, 0L);
            renderService.applyTheme(this.theme);
            renderService.postDelayedMessage(28695, 0L);
            renderService.setPaused(false);
            renderService.setBusy(false);
        } else {
            AppLog.error("buttons", "RenderService == null");
        }
    }
}
