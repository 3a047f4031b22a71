/*
 * Background thread that animates a clip removal and then updates the bottom bar. It enables the
 * service's activity flag, stops playback and shrinks the player viewport towards its centre in 21
 * steps from 100% to 0%, waiting for a render after each step. It then restores the full viewport
 * and removes the clip at the given index. UI work is posted only when the removal returns
 * non-null, an activity exists and the target is a FragmentBarBottom.
 */
package com.cydalin.filmorago.dialog;

import android.app.Activity;

import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.filmorago.media.player.PlayerController;

final class ClipDeleteThread extends Thread {
    final RenderService service;
    final int index;
    final Activity activity;
    final Object target;

    ClipDeleteThread(RenderService renderService, int index, Activity activity, Object obj) {
        super();
        this.service = renderService;
        this.index = index;
        this.activity = activity;
        this.target = obj;
    }

    @Override
    public void run() {
        int y = 0;
        int scaledWidth = 0;
        this.service.setActivityEnabled(true);
        this.service.stopPlayback(true);
        PlayerController player = this.service.getPlayer();
        if (player != null) {
            int height = player.getHeight();
            int width = player.getWidth();
            int percent = 100;
            int x = 0;
            // Shrink the viewport towards its center in 5% steps
            while (percent >= 0) {
                // The integer math keeps the box centred. For example, at width 1000 and 95%,
                // scaledWidth is 950 and x is 25.
                scaledWidth = (width * percent) / 100;
                int scaledHeight = (height * percent) / 100;
                x = (width - scaledWidth) / 2;
                y = (height - scaledHeight) / 2;
                player.setViewport(x, y, scaledWidth, scaledHeight);
                this.service.waitForRender();
                percent -= 5;
            }
            // After the loop, x and y hold the last offsets, which are the centre, so this shows a
            // zero-size frame there before the full size returns.
            player.setViewport(x, y, 0, 0);
            this.service.waitForRender();
            player.setViewport(0, 0, width, height);
        }
        if (this.service.removeVideoClip(this.index) != null && this.activity != null) {
            Object obj = this.target;
            if ((obj instanceof FragmentBarBottom)) {
                // Fragment and view changes are posted to the UI thread because this code runs on
                // a worker thread.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentBarBottom fragmentBarBottom = (FragmentBarBottom) target;
                        fragmentBarBottom.deleteCurrentClip();
                        TimelineItem currentClip = fragmentBarBottom.getCurrentClip();
                        if (currentClip != null) {
                            int clipIndex = currentClip.getIndex();
                            // The clip's index is what gets passed as the seek target.
                            service.seekToClip(clipIndex, 0);
                        }
                        ToolbarActions.applyClipAttachments(activity);
                        service.resumeEditing();
                        service.setActivityEnabled(false);
                    }
                });
            }
        }
    }
}
