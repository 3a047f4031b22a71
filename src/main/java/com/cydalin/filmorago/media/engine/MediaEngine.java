package com.cydalin.filmorago.media.engine;

/**
 * Records that the engine resources have been installed.
 */
public class MediaEngine {
    private static volatile boolean initialized = false;

    public static void setInitialized(boolean value) {
        initialized = value;
    }
}
