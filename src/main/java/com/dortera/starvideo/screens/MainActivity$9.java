/*
 * Thread that turns the seek bar's current position into a time, seeks the render service there
 * and resumes editing. The mapping from progress to seconds depends on whether the service shows
 * all clips, one clip on its own, or a clip within the track.
 */
package com.dortera.starvideo.screens;

import android.widget.SeekBar;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.log.AppLog;

class MainActivity$9 extends Thread{
  
  final MainActivity activity;
  final SeekBar bar;
  
  MainActivity$9(MainActivity activity, SeekBar bar)
  {
    this.activity = activity;
    this.bar = bar;
  }
  
  @Override
  public void run()
  {
    RenderService renderService = RenderService.getInstance();
    if ((renderService != null) && (bar != null))
    {
      int max = bar.getMax();
      int progress = bar.getProgress();
      double seconds;
      if (renderService.isShowAllClip())
      {
        double streamDuration = NativeInterface.getStreamDuration();
        // Progress is read as a percentage of the stream duration and capped 0.09 short of the
        // end. With a duration of 10.0, progress 50 gives 5.0 and progress 100 gives 9.91.
        seconds = progress * streamDuration / 100.0D;
        if (seconds > streamDuration - 0.09D) {
          seconds = streamDuration - 0.09D;
        }
      }
      else if (renderService.isShowOneClipPure())
      {
        // Here progress is a fraction of max rather than a percentage, and the service's returned
        // value is divided by 1000.
        seconds = renderService.getNleTimeInTrackByClipPercent((double) progress / max) / 1000.0D;
      }
      else
      {
        double startTime = renderService.getClipStartTime();
        // Progress is a percentage of the clip duration plus the clip start, so start 2.0,
        // duration 4.0 and progress 25 give 3.0.
        seconds = progress * renderService.getClipDuration() / 100.0D + startTime;
      }
      renderService.seekByTrack(seconds, 0);
      if (renderService != null) {
        renderService.resumeEditing();
      }
    }
    else
    {
      AppLog.error("main", "onStopTrackingTouch error renderservice null");
    }
  }
}
