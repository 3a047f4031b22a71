package com.cydalin.filmorago.media.info;

import android.media.MediaMetadataRetriever;

/**
 * Reads a video file's rotation.
 */
public class VideoInfo {
    /**
     * The rotation in degrees the file asks for, 0 when it names none or cannot be read.
     */
    public float getRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation != null ? Float.parseFloat(rotation) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
