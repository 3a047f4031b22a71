/*
 * Duplicates the bottom bar's current clip on a worker thread while animating the preview. The
 * preview slides out, a copy is built in the native engine from the original's type, media path,
 * rotation, resource type and clip info, and it is inserted right after the original. The preview
 * then slides back in. Each animation step waits for a render through the shared RenderService,
 * and bar and adapter updates are handed to the UI thread through runOnUiThread.
 */
package com.cydalin.filmorago.view.adapter;

import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.media.player.PlayerController;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;

import java.util.ArrayList;

class DuplicateClipThread extends Thread {
    final ButtonAdapter adapter;
    final RenderService service;
    final PlayerController player;

    DuplicateClipThread(ButtonAdapter adapter, RenderService service, PlayerController player) {
        this.adapter = adapter;
        this.service = service;
        this.player = player;
    }

    public void run() {
        // Playback is stopped for the whole animation, and touch stays locked until the slide in
        // ends.
        this.service.setActivityEnabled(true);
        this.service.stopPlayback(true);
        // Read once and used for every step of both slides.
        int inWidth = this.player.getSlideWidth();
        int inHeight = this.player.getSlideHeight();
        // Slide the current frame out before inserting the copy
        for (int i = 100; i >= 0; i -= 5) {
            this.player.setSlideOffset(0, ((100 - i) * inWidth) / 100, inHeight, inWidth);
            this.service.waitForRender();
        }
        // One last step, 100 past the width, leaves the frame fully beyond the edge.
        this.player.setSlideOffset(0, inWidth + 100, inHeight, inWidth);
        this.service.waitForRender();
        FragmentBarBottom bottom = ToolbarActions.getBottomBar(this.adapter.activity);
        if (!(bottom == null || bottom.getCurrentClip() == null)) {
            int position = bottom.getCurrentClip().getIndex();
            ArrayList<NativeClip> clipList = this.service.getVideoClips();
            // A null or empty list, or a null entry at the current position, skips the insert but
            // not the attachment and UI steps below.
            if (!(clipList == null || clipList.size() <= 0 || clipList.get(position) == null)) {
                NativeClip nativeClip = clipList.get(position);
                InterfaceClip clip = NativeInterface.addClip(nativeClip.getClipType(), nativeClip.getMediaPath());
                if (clip != null) {
                    String path = nativeClip.getMediaPath();
                    clip.setClipType(nativeClip.getClipType());
                    clip.setMediaPath(path);
                    clip.setRotateAngle(nativeClip.getRotateAngle());
                    clip.setResourceType(nativeClip.getResourceType());
                    NativeInterface.setClipRotate(clip.getVideoClipId(), nativeClip.getRotateAngle());
                    // Clip info kinds 1 and 2 are copied from the original and set on the copy
                    // together with its media path.
                    String strInfo = NativeInterface.getClipInfo(nativeClip.getVideoClipId(), 1);
                    String strEffectInfo = NativeInterface.getClipInfo(nativeClip.getVideoClipId(), 2);
                    NativeInterface.setClipMediaInfo((NativeClip) clip, path, strInfo, strEffectInfo);
                    // The copy goes right after the original, both in the list and in native
                    // position, so a clip at position 3 gets its copy at 4.
                    clipList.add(position + 1, (NativeClip) clip);
                    NativeInterface.setClipPosition((NativeClip) clip, NativeInterface.getClipPosition(nativeClip) + 1);
                    // The duration is recomputed after the insert, and only then does the bar
                    // reload its clips.
                    this.service.updateDuration();
                    FragmentBarBottom temp = ToolbarActions.getBottomBar(this.adapter.activity);
                    if (temp != null) {
                        temp.loadClips();
                    }
                }
            }
            ToolbarActions.applyClipAttachments(this.adapter.activity);
            // UI state must change on the UI thread, so the bar updates are posted rather than run
            // here.
            this.adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshPositions();
                }
            });
            // Seeks to the start of the copy; the posted runnable then moves the bar's selection
            // on by one.
            this.service.seekToClip(position + 1, 0);
            this.adapter.activity.runOnUiThread(new DuplicateClipRunnable(this, bottom));
        }
        // Editing resumes and the preview slides back into view, also when no clip was selected
        this.service.resumeEditing();
        // Slides back in from the left: the offset runs from minus the width up to 0, for example
        // -500 at i = 50 with a width of 1000.
        for (int i2 = 100; i2 >= 0; i2 -= 5) {
            this.player.setSlideOffset(0, 0 - ((i2 * inWidth) / 100), inHeight, inWidth);
            this.service.waitForRender();
        }
        this.player.setSlideOffset(0, 0, inHeight, inWidth);
        this.service.waitForRender();
        this.service.setActivityEnabled(false);
    }
}
