/*
 * Completion hook that receives the task id on overall success or failure.
 */
package com.dortera.starvideo.small.download;

public interface DownloadCallback {
    void onFailure(String taskId);

    void onSuccess(String taskId);
}
