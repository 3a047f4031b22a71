/*
 * Guide-popup listener that dismisses the activity's guide popup for any clicked action, ignoring
 * its code.
 */
package com.dortera.starvideo.screens;

import com.cydalin.filmorago.view.dialog.GuideListener;

class MainActivity$3 implements GuideListener{
  
  final MainActivity activity;
  
  MainActivity$3(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onGuideClick(int action)
  {
    this.activity.guidePopup.dismiss();
  }
}
