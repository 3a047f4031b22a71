package com.cydalin.filmorago.share;

/**
 * Progress of an upload: the file's size, the bytes read from it and sent, and the result.
 */
public interface UploadListener {
    void onTotalSize(long totalBytes);

    void onReadProgress(long bytes);

    void onProgress(long transferred);

    void onFinished(boolean success);

    void onError();
}
