package com.dortera.starvideo.fragment;

import android.widget.SeekBar;

import com.video.star.moviefx.R;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;

/**
 * Applies seek bar changes to either the clip audio or the music, chosen by the seek bar's id.
 */
class FragmentBarBottom$6 implements SeekBar.OnSeekBarChangeListener {
    final FragmentBarBottom outer;
    final NativeClip clip;
    final NativeClip musicClip;
    final int volume;

    FragmentBarBottom$6(FragmentBarBottom outer, NativeClip nativeClip, NativeClip nativeClip2, int i) {
        this.outer = outer;
        this.clip = nativeClip;
        this.musicClip = nativeClip2;
        this.volume = i;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While volume is disabled, moving either bar changes nothing.
        if (!this.outer.volumeEnabled) {
            return;
        }
        // With a null clip, the clip bar does nothing.
        if (seekBar.getId() == R.id.clip_volume_seekbar && this.clip != null) {
            int clipId = this.clip.getAudioClipId();
            if (progress <= 0) {
                this.outer.soundButton.setImageResource(R.drawable.main_btn_sound_off_selector);
            } else {
                this.outer.soundButton.setImageResource(R.drawable.main_btn_sound_on_selector);
            }
            // Multiplying by 200 then dividing by 200 leaves progress unchanged, so progress 75
            // gives volume 75 and shows "75%".
            int volume = (progress * 200) / 200;
            NativeInterface.setClipVolumeRate(clipId, volume);
            this.outer.clipVolumeText.setText(volume + "%");
            this.clip.setClipVolume(volume);
        } else if (seekBar.getId() == R.id.music_volume_seekbar && this.musicClip != null) {
            int musiId = this.musicClip.getAudioClipId();
            if (progress <= 0) {
                this.outer.musicButton.setImageResource(R.drawable.main_btn_music_off_selector);
            } else {
                this.outer.musicButton.setImageResource(R.drawable.main_btn_music_on_selector);
            }
            int musicVolume = (progress * 200) / 200;
            NativeInterface.setClipVolumeRate(musiId, musicVolume);
            this.outer.musicVolumeText.setText(musicVolume + "%");
            // The music volume is kept on the clip, where the volume panel reads it again.
            this.clip.setMusicVolume(musicVolume);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
