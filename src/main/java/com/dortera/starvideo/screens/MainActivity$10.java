/*
 * One-shot size callback: when the player reports its new output size, it logs it, unregisters
 * itself and asks the controller to redraw the current frame.
 */
package com.dortera.starvideo.screens;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.media.player.ChangeDoneListener;
import com.cydalin.utils.log.AppLog;

class MainActivity$10 implements ChangeDoneListener{
  
  final MainActivity activity;
  
  MainActivity$10(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onChangeDone(int newWidth, int newHeight)
  {
    AppLog.info("main", "OnChangeDone new W=" + newWidth + ",newH=" + newHeight);
    RenderService renderService = RenderService.getInstance();
    // With no live service instance, the listener is neither cleared nor used for a refresh.
    if (renderService != null) {
      renderService.getPlayer().setChangeDoneListener((ChangeDoneListener) null);
      renderService.getPlayerController().refreshFrame(0L, 10);
    }
  }
}
