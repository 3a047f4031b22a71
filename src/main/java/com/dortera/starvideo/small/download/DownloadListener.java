/*
 * Receives per-chunk byte progress for a download task with caller-supplied ids.
 */
package com.dortera.starvideo.small.download;

public interface DownloadListener {
    void onProgress(String taskId, int bytesDone, int bytesTotal, int itemId, int groupId);
}
