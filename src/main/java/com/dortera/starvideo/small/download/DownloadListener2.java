/*
 * Receiver of per-task download events, each keyed by the task id string that DownloadBinder
 * relays.
 */
package com.dortera.starvideo.small.download;

public interface DownloadListener2 {
    void onFinish(String taskId);

    void onProgress(String taskId, int progress, long downloaded, int total, int speed);

    void onSpeed(String taskId, int speed, long eta, int progress, int downloaded);

    void onStart(String taskId);
}
