/*
 * Maps a quality level and an aspect choice to an index into a fixed size table, then reads the
 * width and height from that row.
 */
package com.cydalin.filmorago.media.utils;

/**
 * The project's frame sizes: widescreen (16:9) or square, 720 pixels high, the sizes whose logo
 * clips the export appends.
 */
public class MediaUtils {
    private static final int[][] SIZES = {{1280, 720}, {720, 720}};

    /**
     * The quality level of new projects; there is one level.
     */
    public static int getQualityLevel() {
        return 0;
    }

    /**
     * The frame size index of a quality level, widescreen or square.
     */
    public static int getQuality(int level, boolean widescreen) {
        // Each level owns two adjacent rows: level 0 widescreen gives index 0 (1280x720), and
        // level 0 square gives index 1 (720x720).
        return level * 2 + (widescreen ? 0 : 1);
    }

    public static int getVideoWidth(int quality) {
        return SIZES[quality][0];
    }

    public static int getVideoHeight(int quality) {
        return SIZES[quality][1];
    }
}
