/*
 * Runnable that rebuilds the seek bar's progress drawable from one clip using
 * ToolbarActions.createSeekbarDrawable. It acts only when the render service exists and is showing
 * a single clip on its own, and does nothing otherwise.
 */
package com.dortera.starvideo.screens;

import android.graphics.drawable.Drawable;

import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.view.drawable.SpeedMarkDrawable;
import com.cydalin.jni.NativeClip;

class MainActivity$12 implements Runnable{
  final MainActivity activity;
  final NativeClip clip;
  
  MainActivity$12(MainActivity activity, NativeClip clip)
  {
    this.activity = activity;
    this.clip = clip;
  }
  
  @Override
  public void run()
  {
    if ((RenderService.getInstance() != null) && (RenderService.getInstance().isShowOneClipPure()))
    {
      // The old SpeedMarkDrawable is released before being replaced. The new width is still read
      // from that old drawable's bounds.
      if ((this.activity.progressSeek.getProgressDrawable() instanceof SpeedMarkDrawable)) {
        ((SpeedMarkDrawable)this.activity.progressSeek.getProgressDrawable()).release();
      }
      int width = activity.progressSeek.getProgressDrawable().getBounds().width();
      // The new drawable spans the seek bar's full view height, while backgroundHeight is passed
      // separately for the bar's background strip.
      int height = activity.progressSeek.getHeight();
      // getDimension returns pixels as a float and the int cast truncates, so 12.75 becomes 12;
      // the same value goes to both the factory and setProgressDrawableHeight.
      int backgroundHeight = (int)activity.getResources().getDimension(R.dimen.mainpage_seekbar_background_height);
      Drawable drawable = ToolbarActions.createSeekbarDrawable(this.activity, this.clip, width, height, backgroundHeight);
      this.activity.setProgressDrawableHeight(drawable, backgroundHeight);
    }
  }
}
