package com.dortera.starvideo.small.resources;

/**
 * Receives extraction progress; extra0 and extra1 are passed back unchanged.
 */
public interface ExtractListener {
    void onProgress(String resourceId, int progress, long size, int extra0, int extra1);
}
