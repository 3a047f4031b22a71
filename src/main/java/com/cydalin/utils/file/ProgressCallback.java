/*
 * Receives unzip progress: the cumulative bytes written, then the caller-supplied total.
 */
package com.cydalin.utils.file;

public interface ProgressCallback {
    void onProgress(int total, long fileSize);

}
