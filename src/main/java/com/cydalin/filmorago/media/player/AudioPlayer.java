/*
 * Wraps one streaming AudioTrack: the constructor builds it, stop releases it and clears the
 * field, and the next play builds a new one. play, stop and onSeek share the object's lock, while
 * write takes no lock and reads the volatile field once. Bytes written while no track exists, or
 * while it is not playing, are dropped and not queued.
 */
package com.cydalin.filmorago.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.cydalin.utils.log.AppLog;

/**
 * Plays the engine's PCM output: 16-bit samples at 44100 Hz, the rate the engine mixes to (176400
 * bytes a second in stereo). write blocks while the track's buffer is full, which paces the audio
 * worker in realtime playback.
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 44100;
    private volatile AudioTrack audioTrack = null;
    private final int channels;
    private final String name;

    public AudioPlayer(boolean stereo, String name) {
        this.name = name;
        // Holds an AudioFormat channel mask, which is passed both to getMinBufferSize and to the
        // AudioTrack.
        channels = stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        createTrack();
    }

    private void createTrack() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, channels, AudioFormat.ENCODING_PCM_16BIT);
        try {
            // The buffer is twice the larger of the platform minimum and 8820 bytes. At 176400
            // bytes a second, 8820 bytes is 50 ms of stereo, so the buffer holds at least 100 ms.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, channels,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 8820) * 2, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            // On failure the field stays null, and play tries the creation again.
            AppLog.error(name, "AudioTrack not created: " + e);
        }
    }

    public synchronized void play() {
        if (audioTrack == null) {
            createTrack();
        }
        if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.play();
        }
    }

    public synchronized void stop() {
        if (audioTrack != null) {
            // Pausing and flushing before stop discards the queued samples instead of letting them
            // play out.
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Drops what is queued, so sound from before a seek is not heard after it.
     */
    public synchronized void onSeek() {
        if (audioTrack != null) {
            audioTrack.flush();
        }
    }

    public void write(byte[] data, int size) {
        AudioTrack track = audioTrack;
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.write(data, 0, size);
        }
    }
}
