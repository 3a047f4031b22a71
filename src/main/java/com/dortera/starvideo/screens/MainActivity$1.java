/*
 * Connects MainActivity to the render service. On connection it marks the activity as bound and
 * hands the activity and a new ActivityHandler to the binder and its player. It posts message
 * 40970 if the launch intent was already handled, then refreshes the bottom bar's clip list. On
 * disconnection it only clears the bound flag.
 */
package com.dortera.starvideo.screens;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.dortera.starvideo.services.RenderBinder;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.media.player.ActivityHandler;

class MainActivity$1 implements ServiceConnection {
  
  final MainActivity activity;
  
  MainActivity$1(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    activity.serviceBound = true;
    // The cast throws ClassCastException if the service hands back any binder other than a
    // RenderBinder.
    RenderBinder binder = (RenderBinder)service;
    binder.attachActivity(activity);
    binder.getPlayer().setActivityHandler(new ActivityHandler(activity));
    if (activity.intentHandled) {
      activity.handler.sendEmptyMessage(40970);
    }
    Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
    if ((fragment instanceof FragmentBarBottom)) {
      ((FragmentBarBottom)fragment).showClipList();
    }
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    activity.serviceBound = false;
  }
}
