package com.dortera.starvideo.screens;

import android.graphics.drawable.AnimationDrawable;

class StartActivity$2 implements Runnable {
    final StartActivity activity;
    final AnimationDrawable drawable;

    StartActivity$2(StartActivity activity1, AnimationDrawable animationdrawable) {
        activity = activity1;
        drawable = animationdrawable;
    }

    @Override
    public void run() {
        if (drawable != null)
            drawable.start();
    }
}
