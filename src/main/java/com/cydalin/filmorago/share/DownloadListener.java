/*
 * Callbacks that ShareHelper.download calls in order: the total size once, then each chunk written
 * and the running total, then finished or error.
 */
package com.cydalin.filmorago.share;

/**
 * Progress of a download: the size announced, the bytes received and written, and the result.
 */
public interface DownloadListener {
    void onTotalSize(long totalBytes);

    void onWriteProgress(long bytes);

    void onProgress(long transferred);

    void onFinished(boolean success);

    void onError();
}
