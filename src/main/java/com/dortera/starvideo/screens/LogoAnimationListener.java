/*
 * Reacts to the end of the start screen's logo animation. It gives the second logo view the
 * welcome image, hides the first, and reveals the open layout with the activity's open animation;
 * start and repeat events are ignored.
 */
package com.dortera.starvideo.screens;

import android.view.View;
import android.view.animation.Animation;

import com.video.star.moviefx.R;

final class LogoAnimationListener implements Animation.AnimationListener {
    final StartActivity activity;

    LogoAnimationListener(StartActivity activity) {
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
        this.activity.logoView2.setBackgroundResource(R.mipmap.welcome_logo);
        this.activity.logoView1.setVisibility(View.GONE);
        this.activity.logoView2.setVisibility(View.VISIBLE);
        // The layout is made visible before its animation starts, so the animation is seen.
        this.activity.newOpenLayout.setVisibility(View.VISIBLE);
        this.activity.newOpenLayout.startAnimation(this.activity.openAnimation);
    }
}
