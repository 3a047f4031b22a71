/*
 * Background thread that loads media into the render service and then readies playback. It first
 * polls up to 100 times, 10 ms apart, for the surface view to report a ready surface. When
 * projectType is true it loads the given clip list, clearing existing clips first in mode 1.
 * Otherwise it opens the saved project, reads the native render size and posts it as message
 * 16389. It then stops playback, seeks to the start, resumes editing, refreshes the frame and
 * posts message 24601.
 */
package com.dortera.starvideo.screens;

import android.os.Message;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.media.player.PlayerController;
import com.cydalin.filmorago.panel.PanelHelper;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.log.AppLog;

import java.util.ArrayList;

class MainActivity$8 extends Thread{
  final MainActivity activity;
  final ArrayList clips;
  final int mode;
  final RenderService service;
  
  MainActivity$8(MainActivity activity, ArrayList clips, int mode, RenderService service)
  {
    this.activity = activity;
    this.clips = clips;
    this.mode = mode;
    this.service = service;
  }
  
  @Override
  public void run()
  {
    // wait up to about one second for the surface view to become ready
    for (int i = 0; (i < 100) && ((activity.surfaceView == null) || ((activity.surfaceView != null) && (!activity.surfaceView.isSurfaceReady()))); i++)
    {
      if (activity.surfaceView != null) {}
      try
      {
        Thread.sleep(10L);
      }
      catch (InterruptedException e) {}
    }
    boolean loaded;
    if (activity.projectType)
    {
      if ((this.clips != null) && (this.clips.size() > 0))
      {
        if (this.mode == 1) {
          this.service.clearAllClips();
        }
        loaded = this.service.loadMediaList(this.clips);
      }
      else
      {
        AppLog.error("main", "RenderService add clip size 0");
        loaded = false;
      }
    }
    else
    {
      PlayerController player = this.service.getPlayer();
      if (player != null) {
        // The rendering flag is set only while the project loads and the size is read, and it is
        // cleared before the size message is posted.
        player.setRendering(true);
      }
      String outputPath = PanelHelper.outputPath;
      loaded = this.service.loadProject(activity.getProjectPath2(), outputPath);
      int renderHeight = NativeInterface.getRenderHeight();
      int renderWidth = NativeInterface.getRenderWidth();
      if (player != null) {
        player.setRendering(false);
      }
      Message message = new Message();
      message.what = 16389;
      // arg1 carries the width and arg2 the height, so a 1280 by 720 render posts arg1 = 1280,
      // arg2 = 720.
      message.arg1 = renderWidth;
      message.arg2 = renderHeight;
      activity.handler.sendMessage(message);
    }
    if (!loaded)
    {
      // A failed load still marks the intent as handled and carries on through the reset steps
      // below.
      activity.intentHandled = true;
      AppLog.error("main", "RenderService ini fail");
    }
    this.service.stopPlayback(true);
    this.service.seekToClip(0, 0);
    this.service.resumeEditing();
    this.service.getPlayerController().refreshFrame(200L, 10);
    if (!activity.projectType) {
      try
      {
        Thread.sleep(200L);
      }
      catch (InterruptedException e) {}
    }
    activity.handler.sendEmptyMessage(24601);
  }
}
