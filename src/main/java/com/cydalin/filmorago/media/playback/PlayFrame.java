package com.cydalin.filmorago.media.playback;

import android.media.MediaCodec;

import com.cydalin.jni.NativeInterface;

import java.nio.ByteBuffer;

/**
 * One frame of a reverse-play batch: its source and display times and, for video, the ring slot
 * (animationPos) the player keeps its picture in; for audio, its samples.
 */
public class PlayFrame {
    /**
     * actionMode of NativeInterface.reverseAndResampleAudio that reverses the samples.
     */
    private static final int ACTION_REVERSE = 1;

    public long lFrameRealTimeUs = -1;
    public long lFrameDisplayTimeUs = 0;
    public int textureID = 0;
    public int animationPos = 0;
    private ByteBuffer buffer = null;
    private MediaCodec.BufferInfo bufferInfo = null;

    /**
     * Returns size bytes of 16-bit PCM from src's position, in reverse order and resampled by rate
     * to 44100 Hz stereo.
     */
    public ByteBuffer resample(ByteBuffer src, int size, double rate, int channels, int sampleRate) {
        int outSize = ((int) (size * rate)) & ~3;
        ByteBuffer out = ByteBuffer.allocateDirect(outSize);
        int written = NativeInterface.reverseAndResampleAudio(src.slice(), out, sampleRate, channels, 2,
                size, outSize, ACTION_REVERSE);
        out.position(0);
        out.limit(Math.max(0, Math.min(written, outSize)));
        return out;
    }

    public void setItem(int offset, ByteBuffer data, long timeUs, int flags) {
        buffer = data;
        bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.set(offset, data.limit() - offset, timeUs, flags);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public void release() {
        buffer = null;
        bufferInfo = null;
    }
}
