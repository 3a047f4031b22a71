/*
 * ServiceConnection with empty callbacks: it keeps a reference to MainActivity but reacts to
 * neither connection nor disconnection.
 */
package com.dortera.starvideo.screens;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainActivity$7 implements ServiceConnection{
  final MainActivity activity;
  
  MainActivity$7(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {}
  
  @Override
  public void onServiceDisconnected(ComponentName name) {}
}
