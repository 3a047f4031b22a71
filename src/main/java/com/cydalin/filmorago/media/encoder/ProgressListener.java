package com.cydalin.filmorago.media.encoder;

/**
 * Export progress. onProgress gets the track and its percent, onFinished the result code (0 when
 * the export completed).
 */
public interface ProgressListener {
    boolean onProgress(boolean isAudio, int percent);

    boolean onStreamType(int enumAVStreamType);

    boolean onFinished(int mbReqId);
}
