/*
 * Drives the step-by-step main-screen guide from its popup buttons. Action 1 closes the popup.
 * Action 2 closes it and stores -1 under mainGuide, which action 3 treats as having no more steps.
 * Action 3 shows the step stored in preferences, and any other action closes the popup.
 */
package com.dortera.starvideo.screens;

import com.dortera.starvideo.fragment.FragmentBarRight;
import com.cydalin.filmorago.view.dialog.GuideListener;
import com.cydalin.utils.PrefUtils;

class MainActivity$4 implements GuideListener{
  
  final MainActivity activity;
  final FragmentBarRight barRight;
  
  MainActivity$4(MainActivity activity, FragmentBarRight barRight)
  {
    this.activity = activity;
    this.barRight = barRight;
  }
  
  @Override
  public void onGuideClick(int action)
  {
    switch (action)
    { 
    case 1: 
      this.activity.guidePopup.dismiss();
      break;
    case 2: 
      PrefUtils.putInt("mainGuide", -1);
      this.activity.guidePopup.dismiss();
      break;
    case 3: 
    {
      // advance to the next guide step stored in preferences
      int step = PrefUtils.getInt("mainGuide", 0);
      // Example with three guide texts: steps 0–2 show right-bar guides, step 3 scrolls the right
      // bar to its first item and shows the bottom guide, and higher steps do nothing. This branch
      // neither dismisses the popup nor writes the step.
      if (step != -1)
      {
        if (step < MainActivity.guideTextIds.length) {
          this.activity.showRightGuide(step, MainActivity.guideTextIds[step]);
          break;
        }
        if (step == MainActivity.guideTextIds.length)
        {
          this.barRight.scrollToItem(0);
          this.activity.showBottomGuide();
        }
      }
      break;
    }
    default: 
      this.activity.guidePopup.dismiss();
      break;
    }
  }
}
