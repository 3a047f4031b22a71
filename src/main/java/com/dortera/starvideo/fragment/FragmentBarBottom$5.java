package com.dortera.starvideo.fragment;

import android.view.View;

import com.video.star.moviefx.R;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;

/**
 * Mutes the music clip when the music button is clicked, but only while volume is enabled.
 */
class FragmentBarBottom$5 implements View.OnClickListener {
    final FragmentBarBottom outer;
    final NativeClip musicClip;

    FragmentBarBottom$5(FragmentBarBottom outer, NativeClip nativeClip) {
        this.outer = outer;
        this.musicClip = nativeClip;
    }

    @Override
    public void onClick(View v) {
        if (this.outer.volumeEnabled) {
            this.outer.musicButton.setImageResource(R.drawable.main_btn_music_off_selector);
            if (this.musicClip != null) {
                NativeInterface.setClipVolumeRate(this.musicClip.getAudioClipId(), 0);
            }
            // Moving the bar to 0 fires the seek bar listener, so the label and icon follow the
            // mute.
            this.outer.musicVolumeSeekBar.setProgress(0);
        }
    }
}
