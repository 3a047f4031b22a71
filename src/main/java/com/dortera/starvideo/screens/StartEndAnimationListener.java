/*
 * Listens for the end of a start-screen animation and then asks the activity to check its
 * resources. It sets resourcesReady only when ensureResources returns false; start and repeat
 * events are ignored.
 */
package com.dortera.starvideo.screens;

import android.view.animation.Animation;

final class StartEndAnimationListener implements Animation.AnimationListener {
    final StartActivity activity;

    StartEndAnimationListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!this.activity.ensureResources()) {
            this.activity.resourcesReady = true;
        }
    }
}
