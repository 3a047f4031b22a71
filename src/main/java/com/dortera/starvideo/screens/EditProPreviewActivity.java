/*
 * Plays the first item of a media list passed in the intent in a VideoView, with a tap-toggled
 * controller overlay and a flag view that marks the stopped state. initViews builds the views and
 * controller, hiding the controller and showing a progress view; readIntentData then reads the
 * list and calls startPlayback, which needs videoView from initViews. The prepared, completion and
 * touch listeners, together with the controller's play-state callback, keep the flag, progress
 * view and controller in step. Lifecycle callbacks pause and resume the video, and onDestroy stops
 * it.
 */
package com.dortera.starvideo.screens;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.dortera.starvideo.base.BaseActivity;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.PlayStateListener;
import com.cydalin.filmorago.view.VideoControllerView;
import com.cydalin.filmorago.view.WindowToast;

import java.util.ArrayList;

import zenvanex.ads.AdConfig;

public class EditProPreviewActivity extends BaseActivity implements MediaPlayer.OnErrorListener, PlayStateListener {

    // view

    VideoView videoView;
    /**
     * Visible while the video is stopped or has finished, hidden while it plays; tapping it
     * resumes through the controller.
     */
    View flagView;
    VideoControllerView controller;
    View progressView;

    private View controllerLayout;
    private ArrayList<MediaData> mediaList;

    @Override
    protected void initViews() {
        super.initViews();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_project_preview);

        AdConfig.loadAndShowAds("load_and_show_edit_activity",this);


        videoView = (VideoView) findViewById(R.id.video_view);
        controllerLayout = findViewById(R.id.controller_layout);
        // The controller drives videoView and shows its buttons in controllerLayout; registering
        // this activity routes play and pause changes to onPlayingChanged.
        controller = new VideoControllerView(this, videoView, controllerLayout);
        controller.setPlayStateListener(this);
        // The controller stays hidden and the progress view shows until onPrepared fires.
        controllerLayout.setVisibility(View.GONE);
        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.VISIBLE);

        flagView = findViewById(R.id.video_flag);
    }

    @Override
    protected void readIntentData() {
        super.readIntentData();
        // A null or empty list makes startPlayback return at once, so nothing is loaded.
        mediaList = getIntent().getParcelableArrayListExtra("mediaListOne");
        startPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    private void startPlayback() {
        if (mediaList == null || mediaList.size() <= 0) {
            return;
        }
        

        // Only the first element is played; its path string is parsed as a URI.
        videoView.setVideoURI(Uri.parse(mediaList.get(0).getPath()));
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressView.setVisibility(View.GONE);
                flagView.setVisibility(View.GONE);
                if (controller != null) {
                    controller.updatePauseButton();
                }
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                // Only ACTION_DOWN is consumed, so each tap toggles the controller once and other
                // touch actions fall through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (controller != null) {
                        controller.toggle();
                    }
                    ret = true;
                }
                return ret;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                flagView.setVisibility(View.VISIBLE);
                // After the end, the video rewinds to 1 ms and the controller is hidden, leaving
                // the flag as the replay control.
                videoView.seekTo(1);
                if (controller != null) {
                    controller.hide();
                }
            }
        });

        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        flagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagView.setVisibility(View.GONE);
                controller.play();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        WindowToast.makeTextRes(this, R.string.preview_play_fail, 2000).show();
        return true;
    }


    @Override
    public void onPlayingChanged(boolean on) {
        // Mirrors the controller's play state: playing hides the flag, paused shows it.
        if (on) {
            flagView.setVisibility(View.GONE);
        } else {
            flagView.setVisibility(View.VISIBLE);
        }
    }

    protected void starttaidsdaomego() {

    }

    protected void starttaiomego() {

    }

    protected void starttaiomegoaloso() {

    }

    protected void starttaiomegosss() {

    }
}
