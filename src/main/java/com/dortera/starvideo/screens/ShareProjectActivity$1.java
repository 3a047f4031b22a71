package com.dortera.starvideo.screens;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection for the billing service bind; both callbacks do nothing.
 */
class ShareProjectActivity$1 implements ServiceConnection {

  final ShareProjectActivity activity;

  ShareProjectActivity$1(ShareProjectActivity shareprojectactivity) {
    activity = shareprojectactivity;
  }

  @Override
  public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
  }

  @Override
  public void onServiceDisconnected(ComponentName componentname) {
  }
}
