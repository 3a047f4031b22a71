/*
 * Progress-dialog listener for a render. On action 3 it deletes the rendered output file and
 * pauses the player, or logs an error if the render service is gone. Any other action is ignored.
 */
package com.dortera.starvideo.screens;

import android.app.Dialog;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.view.dialog.ProgressListener;
import com.cydalin.utils.file.FileUtils;
import com.cydalin.utils.log.AppLog;

class MainActivity$14 implements ProgressListener{
  
  final MainActivity activity;
  
  MainActivity$14(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAction(int action, Dialog dialog)
  {
    switch (action)
    {
    case 3: 
    {
      RenderService renderService = RenderService.getInstance();
      if (renderService != null)
      {
        FileUtils.deletePath(renderService.getRenderedFilePath());
        renderService.pausePlayer();
        break;
      }
      AppLog.error("main", "RenderService renderService == null");
      break;
    }
    default: 
      break;
    }
  }
}
