/*
 * Posted by WindowToast after its duration; hides that toast and clears the shared showing flag.
 */
package com.cydalin.filmorago.view;

class WindowToastHideRunnable implements Runnable {
   final WindowToast toast;

   WindowToastHideRunnable(WindowToast wt) {
      this.toast = wt;
   }

   public void run() {
      this.toast.hide();
      WindowToast.showing = false;
   }
}
