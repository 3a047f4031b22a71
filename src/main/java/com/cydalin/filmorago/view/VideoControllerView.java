/*
 * Drives an overlay of playback controls for a VideoView: 5 s back and 15 s forward seek buttons,
 * a play/pause toggle, a seek bar on a 0–1000 scale, time labels, and a cancel button that stops
 * playback and finishes the activity. A Handler whose callback is this object processes two
 * message codes. 28673 toggles the overlay and is queued 3 s after show or after a touch release,
 * so the overlay hides itself. 28674 refreshes progress and time, and re-queues itself each second
 * while the overlay is shown and the video plays. Play/pause changes made with the button are
 * reported to an optional PlayStateListener.
 */
package com.cydalin.filmorago.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.video.star.moviefx.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoControllerView implements Handler.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * Overlay root: made invisible when bound, made visible by show, and set GONE only when hide's
     * bottom exit animation ends.
     */
    View rootView;
    VideoView videoView;
    TextView currentTimeView;
    Activity activity;
    Handler handler;
    private View topLayout;
    private View bottomLayout;
    private TextView cancelButton,totalTimeView;
    private ImageView backButton,forwardButton,pauseButton;
    private SeekBar progressBar;
    /**
     * Tracks the logical state set by show and hide, not view visibility; it picks the toggle
     * direction and decides whether the progress refresh re-queues.
     */
    private boolean showing;
    /**
     * The formatter appends into this builder, so formatTime clears it before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private PlayStateListener playStateListener;

    /**
     * bindViews must run before setListeners, because setListeners attaches listeners to the views
     * that bindViews looks up.
     */
    public VideoControllerView(Activity act, VideoView video, View root){
        videoView = video;
        activity = act;
        handler = new Handler(this);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        bindViews(root);
        setListeners();
    }

    public void setPlayStateListener(PlayStateListener listener){
        this.playStateListener = listener;
    }

    /**
     * Casts assume the layout holds these widget types under these ids; the overlay starts
     * invisible until show is called.
     */
    private void bindViews(View root){
        this.rootView = root;
        this.rootView.setVisibility(View.INVISIBLE);
        topLayout = this.rootView.findViewById(R.id.top_layout);
        bottomLayout = this.rootView.findViewById(R.id.bottom_layout);
        backButton = (ImageView) this.rootView.findViewById(R.id.back);
        forwardButton = (ImageView) this.rootView.findViewById(R.id.forward);
        pauseButton = (ImageView) this.rootView.findViewById(R.id.pause);
        currentTimeView =  (TextView) this.rootView.findViewById(R.id.time_current);
        totalTimeView =  (TextView) this.rootView.findViewById(R.id.time);
        progressBar = (SeekBar) this.rootView.findViewById(R.id.mediacontroller_progress);
        cancelButton = (TextView) this.rootView.findViewById(R.id.top_button_cancel);
    }

    private void setListeners(){
        // The layouts receive touches so presses on them pause the auto-hide timer, and onTouch
        // consumes those touches.
        topLayout.setOnTouchListener(this);
        bottomLayout.setOnTouchListener(this);

        backButton.setOnTouchListener(this);
        backButton.setOnClickListener(this);

        forwardButton.setOnTouchListener(this);
        forwardButton.setOnClickListener(this);


        pauseButton.setOnTouchListener(this);
        pauseButton.setOnClickListener(this);

        progressBar.setOnTouchListener(this);
        // Stops playback, if a VideoView exists, before closing the activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(videoView != null) {
                    videoView.stopPlayback();
                }
                activity.finish();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. setProgress calls from updateProgress arrive with
                // fromUser false and are ignored. Example: duration 120000 ms at progress 250
                // gives 30000 ms. The long math avoids int overflow of duration*1000 for videos
                // longer than about 35 minutes.
                if (fromUser) {
                    long newPosition = ((long) videoView.getDuration() * progress) / 1000L;
                    videoView.seekTo((int) newPosition);
                    if (currentTimeView != null)
                        currentTimeView.setText(formatTime((int) newPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is dragged, the periodic refresh is halted so it doesn't move
                // the thumb under the finger.
                handler.removeMessages(28674);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updatePauseButton();
                // Dragging ends: sync the icon and restart the refresh loop.
                handler.sendEmptyMessage(28674);
            }
        });
    }

    /**
     * This can only remove the top bar; passing true leaves it as it is. show and hide skip its
     * animation once it is GONE.
     */
    public void setTopLayoutVisible(boolean visible){
        if(!visible) {
            topLayout.setVisibility(View.GONE);
        }
    }

    // 28673: toggle the controller, 28674: refresh the progress display
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 28673:
                toggle();
                break;
            case 28674:
                int pos = updateProgress();
                // The refresh re-queues only while the overlay is shown and the video plays, so
                // pausing or hiding ends the loop. The delay lands on the next whole second: at
                // pos 12340 it waits 660 ms.
                if (showing && videoView.isPlaying()) {
                    // A fresh message is obtained because the one being dispatched is recycled
                    // after handling.
                    msg = handler.obtainMessage(28674);
                    handler.sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
        }
        return false;
    }

    public void toggle() {
        if (!showing) {
            show();
        } else {
            hide();
        }
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);

        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.toast_anim_enter));
        }

        bottomLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_anim_enter));

        updatePauseButton();
        showing = true;
        // Refresh now, then auto-hide after 3 s through toggle, since showing is then true.
        handler.sendEmptyMessage(28674);
        handler.sendEmptyMessageDelayed(28673,3000);
    }

    public void hide() {
        showing = false;
        // Dropping the pending auto-hide keeps a later toggle from re-showing the overlay after a
        // manual hide.
        handler.removeMessages(28673);
        if (topLayout.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.toast_anim_exit);
            animation.setDuration(500);
            topLayout.startAnimation(animation);
        }

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_anim_exit);
        animation.setDuration(500);
        bottomLayout.startAnimation(animation);
        // rootView goes GONE only after the bottom exit animation finishes. The refresh loop stops
        // by itself because showing is already false.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void updatePauseButton() {
        if (videoView.isPlaying())
            pauseButton.setImageResource(R.drawable.video_pause_selector);
        else
            pauseButton.setImageResource(R.drawable.video_play_selector);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The first switch manages the auto-hide timer for every view bound here. The second lets
        // only the two layouts consume the event, so buttons and the seek bar still get their
        // click and drag handling.
        boolean consumed = false;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                handler.removeMessages(28673);
                break;
            case MotionEvent.ACTION_UP:
                handler.sendEmptyMessageDelayed(28673, 3000);
                break;
            default:
        }
        switch (v.getId()) {
            case R.id.top_layout:
            case R.id.bottom_layout:
                consumed = true;
                break;
        }
        return consumed;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // After each seek a refresh is sent at once, so the bar and labels reflect the
                // jump without waiting for the next tick.
                int nextPos = videoView.getCurrentPosition() - 5000;
                videoView.seekTo(nextPos);
                handler.sendEmptyMessage(28674);
                break;
            case R.id.pause:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    // Pausing cancels queued refreshes. Starting sends one, which then re-queues
                    // itself while the overlay is shown.
                    handler.removeMessages(28674);
                } else {
                    videoView.start();
                    handler.sendEmptyMessage(28674);
                }
                updatePauseButton();
                if(playStateListener != null){
                    // The listener receives the state as read after the change.
                    playStateListener.onPlayingChanged(videoView.isPlaying());
                }
                break;
            case R.id.forward:
                int pos = videoView.getCurrentPosition() + 15000;
                videoView.seekTo(pos);
                handler.sendEmptyMessage(28674);
                break;
            default:
                break;
        }
    }


    /**
     * Starts playback and a refresh; that refresh re-queues only if the overlay is showing.
     */
    public void play(){
        if(videoView != null && handler != null) {
            videoView.start();
            handler.sendEmptyMessage(28674);
            updatePauseButton();
        }
    }

    /**
     * The bar uses 0–1000: position 30000 of 120000 ms sets 250. A duration of zero or less leaves
     * the primary bar unchanged, and buffer percent 0–100 is scaled by 10 to match. The position
     * is returned so handleMessage can align the next tick.
     */
    private int updateProgress() {
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            progressBar.setSecondaryProgress(percent * 10);
        }
        if (totalTimeView != null)
            totalTimeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));
        return position;
    }

    /**
     * Truncates to whole seconds: 3725000 ms gives "1:02:05" and 65000 ms gives "01:05".
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        // Clears text left in the shared builder by the previous call.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }


}
