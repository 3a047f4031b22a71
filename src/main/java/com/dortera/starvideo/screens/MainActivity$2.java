/*
 * Guide-popup listener that dismisses the activity's guide popup whatever action code is clicked.
 */
package com.dortera.starvideo.screens;

import com.cydalin.filmorago.view.dialog.GuideListener;

class MainActivity$2 implements GuideListener{
  
  final MainActivity activity;
  
  MainActivity$2(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onGuideClick(int action)
  {
    this.activity.guidePopup.dismiss();
  }
}
