package com.dortera.starvideo.screens;

import android.media.MediaPlayer;

class StartActivity$4 implements android.media.MediaPlayer.OnPreparedListener {
    final StartActivity activity;

    StartActivity$4(StartActivity startactivity) {
        activity = startactivity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        mediaplayer.setLooping(true);
    }
}
