/*
 * Runnable that updates the bottom fragment's clip display and then posts message 16385 to the
 * activity handler. Mode 2 refreshes only the clip at index; any other mode rebuilds the whole
 * clip list.
 */
package com.dortera.starvideo.screens;

import android.app.Fragment;

import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.video.star.moviefx.R;

class MainActivity$11 implements Runnable{
  
  final MainActivity activity;
  final int index;
  final int mode;
  
  MainActivity$11(MainActivity activity, int mode, int index)
  {
    this.activity = activity;
    this.mode = mode;
    this.index = index;
  }
  
  @Override
  public void run()
  {
    Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
    if ((fragment instanceof FragmentBarBottom))
    {
      FragmentBarBottom bottom = (FragmentBarBottom)fragment;
      if (this.mode == 2) {
        bottom.notifyClipChanged(this.index);
      } else {
        bottom.showClipList();
      }
    }
    // Sent even when the bottom fragment is missing, so the handler step always follows.
    activity.handler.sendEmptyMessage(16385);
  }
}
