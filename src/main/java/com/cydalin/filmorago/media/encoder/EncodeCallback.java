package com.cydalin.filmorago.media.encoder;

import android.media.MediaCodec;

/**
 * Asked before each buffer that EncoderUtils copies whether the copy should go on.
 */
public interface EncodeCallback {
    boolean shouldContinue(MediaCodec.BufferInfo info);
}
