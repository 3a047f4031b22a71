package com.cydalin.filmorago.media.encoder;

/**
 * Unpacks the render size that PlayerController.getStreamInfo packs into one int: width in the
 * high and height in the low 16 bits.
 */
public class VideoSizeUtils {
    public static int getWidth(int streamInfo) {
        return (streamInfo >>> 16) & 0xFFFF;
    }

    public static int getHeight(int streamInfo) {
        return streamInfo & 0xFFFF;
    }
}
