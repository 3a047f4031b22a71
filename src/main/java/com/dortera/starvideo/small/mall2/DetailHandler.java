/*
 * Handler that turns DownloadThread and loadMedia signals into DetailFragment UI changes. It polls
 * with 768 every 100 ms until the video plays, then posts 769 after 500 ms to swap the cover for
 * the video. 1025 shows progress from arg1, 1026 shows the retry layout and 1027 calls loadMedia.
 */
package com.dortera.starvideo.small.mall2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.video.star.moviefx.R;

import java.lang.ref.WeakReference;

class DetailHandler extends Handler {
    final DetailFragment fragment;
    public WeakReference<DetailFragment> fragmentRef;

    DetailHandler(DetailFragment fragment, DetailFragment f) {
        this.fragment = fragment;
        fragmentRef = new WeakReference<DetailFragment>(f);
    }

    @Override
    public void handleMessage(Message msg) {
        // Reads the fragment through the weak reference and drops the message once it has been
        // cleared; this local shadows the strong field of the same name.
        DetailFragment fragment = (DetailFragment) fragmentRef.get();
        if (fragment == null) {
            return;
        }

        switch (msg.what) {
            case 768: // waiting for the video to play
            if (fragment.videoView != null && fragment.videoView.isPlaying()) {
                // Clearing any queued 768 before posting 769 ends the poll loop, so only one path
                // continues.
                fragment.handler.removeMessages(768);
                fragment.handler.sendEmptyMessageDelayed(769,  500); // After the video is started, show it shortly
            } else {
                fragment.handler.sendEmptyMessageDelayed(768,  100);
            }

            break;

            case 769: // video ready
                // Re-checks isPlaying because the video may have stopped during the 500 ms delay.
                if (fragment.videoView != null && fragment.videoView.isPlaying()) {
                    fragment.coverView.setVisibility(View.GONE);
                    fragment.videoView.setVisibility(View.VISIBLE);
                }

                break;

            case 1025: // in processing
                // getString needs an attached fragment, hence isAdded. arg1 is a percentage, e.g.
                // 37 shows the resource text followed by "37%".
                if (fragment.isAdded()) {
                    fragment.progressText.setText(fragment.getString(
                            R.string.check_update_get_resource)
                            + msg.arg1
                            + "%");
                }
                break;

            case 1026: // download failed
                fragment.retryLayout.setVisibility(View.VISIBLE);
                fragment.progressLayout.setVisibility(View.GONE);

                break;

            case 1027: // file ready
                fragment.loadMedia();
                break;
            default:
                break;
        }

    }
}
