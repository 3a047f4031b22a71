/*
 * Animator callback that sets its MenuView's shown flag to false when an animation ends. The
 * start, cancel and repeat callbacks are empty.
 */
package com.cydalin.filmorago.view;

import android.animation.Animator;

final class MenuViewAnimatorListener implements Animator.AnimatorListener {
   final MenuView menuView;

   MenuViewAnimatorListener(MenuView menuView) {
      this.menuView = menuView;
   }

   public void onAnimationStart(Animator animation) {
   }

   public void onAnimationEnd(Animator animation) {
      this.menuView.shown = false;
   }

   public void onAnimationCancel(Animator animation) {
   }

   public void onAnimationRepeat(Animator animation) {
   }
}
