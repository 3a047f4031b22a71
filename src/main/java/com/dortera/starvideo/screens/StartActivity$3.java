package com.dortera.starvideo.screens;

import android.media.MediaPlayer;

class StartActivity$3 implements android.media.MediaPlayer.OnInfoListener {
    final StartActivity activity;

    StartActivity$3(StartActivity startactivity) {
        activity = startactivity;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaplayer, int i, int j) {
        if (i == 3) {
            activity.handler.sendEmptyMessageDelayed(1001, 150L);
            return true;
        }
        return false;
    }
}
