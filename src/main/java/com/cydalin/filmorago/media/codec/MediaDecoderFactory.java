package com.cydalin.filmorago.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.cydalin.filmorago.media.hardware.HardwareCodec;
import com.cydalin.utils.log.AppLog;

/**
 * Makes started decoders for the formats that the clip holders read, and remembers the sample
 * rate of the last audio format.
 */
public class MediaDecoderFactory {
    private static final String TAG = "MediaDecoderFactory";
    private int sampleRate = 0;

    public MediaCodec createDecoder(MediaFormat format) {
        return createDecoder(format, null, 0);
    }

    /**
     * Returns null when no decoder takes the format.
     */
    public MediaCodec createDecoder(MediaFormat format, Surface surface, int flags) {
        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }
        MediaCodec decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, surface, null, Math.max(flags, 0));
            decoder.start();
            return decoder;
        } catch (Exception e) {
            AppLog.error(TAG, "no decoder for " + format + ": " + e);
            if (decoder != null) {
                decoder.release();
            }
            return null;
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Bytes of 16-bit PCM in one 40 ms engine frame.
     */
    public int calcFrameBytes(int rate, int channels) {
        return rate * channels * 2 / 25;
    }

    /**
     * The export tracks are kept in step when the encoders run in hardware, beside the decoders.
     */
    public static boolean isFrameSyncEnabled() {
        return HardwareCodec.isSupported();
    }
}
