package com.dortera.starvideo.screens;

import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.utils.FileUtils;

/**
 * Worker-thread body for save-to-camera: picks a free path, then copies the media there.
 */
class ShareProjectActivity$2 implements Runnable {

  final ShareProjectActivity activity;

  ShareProjectActivity$2(ShareProjectActivity shareprojectactivity) {
    activity = shareprojectactivity;
  }

  @Override
  public void run() {
    String path = activity.buildExportPath();
    ShareProjectActivity$2$1 listener = new ShareProjectActivity$2$1(this, path);
    // Progress and completion reach the UI only through the listener's handler messages.
    FileUtils.copyFile(activity.mediaPath, path, true, listener);
    trackerpro.logEvent("Share", "camera roll");
  }
}
