package com.dortera.starvideo.fragment;

import android.view.View;

import com.video.star.moviefx.R;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;

/**
 * Mutes the clip's own audio when the sound button is clicked, but only while volume is enabled.
 */
class FragmentBarBottom$4 implements View.OnClickListener {
    final FragmentBarBottom outer;
    final NativeClip clip;

    FragmentBarBottom$4(FragmentBarBottom outer, NativeClip nativeClip) {
        this.outer = outer;
        this.clip = nativeClip;
    }

    @Override
    public void onClick(View v) {
        if (this.outer.volumeEnabled) {
            this.outer.soundButton.setImageResource(R.drawable.main_btn_sound_off_selector);
            if (this.clip != null) {
                NativeInterface.setClipVolumeRate(this.clip.getAudioClipId(), 0);
            }
            // Setting the bar to 0 also triggers the seek bar listener, which sets the off icon
            // and 0% text again.
            this.outer.clipVolumeSeekBar.setProgress(0);
        }
    }
}
