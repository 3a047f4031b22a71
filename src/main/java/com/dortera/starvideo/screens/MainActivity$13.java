/*
 * Pre-draw listener that records the surface container's size once it has a non-zero width and
 * schedules message 40963 on the activity handler. The delay depends on whether the device has a
 * menu or back key and on how many passes have run. All work runs under the activity's lock and
 * stops once layoutDone is set. Messages are scheduled only on the first nine counted passes.
 */
package com.dortera.starvideo.screens;

import android.view.KeyCharacterMap;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.cydalin.utils.log.AppLog;

class MainActivity$13 implements ViewTreeObserver.OnPreDrawListener {
  
  final MainActivity activity;
  /**
   * Counts passes that measured a non-zero width; it is never reset, so the delays below shrink as
   * it grows.
   */
  private int preDrawCount;
  
  MainActivity$13(MainActivity activity)
  {
    this.activity = activity;
    this.preDrawCount = 0;
  }
  
  @Override
  public boolean onPreDraw()
  {
    synchronized (this.activity.lock)
    {
      if ((this.activity.surfaceParent != null) && (this.activity.surfaceParent.getWidth() != 0) && (!this.activity.layoutDone))
      {
        boolean hasMenuKey = ViewConfiguration.get(this.activity).hasPermanentMenuKey();
        // Key code 4 is KeyEvent.KEYCODE_BACK.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(4);
        this.activity.surfaceWidth = this.activity.surfaceParent.getWidth();
        this.activity.surfaceHeight = this.activity.surfaceParent.getHeight();
        this.preDrawCount += 1;
        // devices without hardware keys get a longer delay before the layout message
        long delay = 0L;
        // Example: with neither key, passes 1–4 wait 400 ms and later passes 0 ms. With either
        // key, passes 1–2 wait 200 ms and later ones 0 ms.
        if ((!hasMenuKey) && (!hasBackKey))
        {
          if (this.preDrawCount < 5) {
            delay = 400L;
          }
        }
        else if (this.preDrawCount < 3) {
          delay = 200L;
        } else {
          delay = 0L;
        }
        if (this.preDrawCount < 10)
        {
          // A pending message is dropped only when a delay applies, which pushes it back; a
          // zero-delay send is queued next to any pending one.
          if ((delay > 0L) && (this.activity.handler.hasMessages(40963))) {
            this.activity.handler.removeMessages(40963);
          }
          this.activity.handler.sendEmptyMessageDelayed(40963, delay);
        }
        AppLog.info("main", "OnPreDrawListener ,w=" + this.activity.surfaceParent.getWidth() + ",h=" + this.activity.surfaceParent.getHeight() + ",hasMenuKey=" + hasMenuKey + ",hasBackKey=" + hasBackKey);
      }
      // Returning false cancels the current draw pass, whether or not a size was measured.
      return false;
    }
  }
}
