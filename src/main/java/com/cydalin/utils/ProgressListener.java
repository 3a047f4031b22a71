/*
 * Receives the running byte count that FileUtils reports after each asset-copy write.
 */
package com.cydalin.utils;

public interface ProgressListener {
    void onProgress(int orderNum);
}
