/*
 * Acts as the download, extraction and completion listener for each DownloadTask it starts, and
 * relays those events to registered DownloadListener2 objects. Tasks are keyed in the service's
 * task map, which prevents duplicate starts. The int-argument onProgress reaches listeners as
 * onProgress and the long-argument one as onSpeed. A finished task is reported through onStart and
 * a failed one through onFinish.
 */
package com.dortera.starvideo.small.download;

import android.os.Binder;

import com.dortera.starvideo.small.mall.ResourceInfo;
import com.dortera.starvideo.small.resources.ExtractListener;

import java.util.ArrayList;

/**
 * Binder that starts download tasks on {@link MallService} and forwards
 * their progress to the registered listeners.
 */
public class DownloadBinder extends Binder implements ExtractListener, DownloadListener, DownloadCallback {
    /**
     * Adding the same listener twice makes it receive every event twice. removeListener drops one
     * occurrence.
     */
    private ArrayList<DownloadListener2> listeners = new ArrayList<>();
    final MallService service;

    public DownloadBinder(MallService service) {
        this.service = service;
    }

    public void addListener(DownloadListener2 listener) {
        this.listeners.add(listener);
    }

    public void removeListener(DownloadListener2 listener) {
        this.listeners.remove(listener);
    }

    private void notifyProgress(String taskId, int percent, long bytesDownloaded,
                                int currentFile, int totalFiles) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onProgress(taskId, percent,
                    bytesDownloaded, currentFile, totalFiles);
        }
    }

    private void notifyTaskUpdate(String taskId, int totalSize, long unused,
                                  int percent, int bytesDownloaded) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onSpeed(taskId, totalSize, unused,
                    percent, bytesDownloaded);
        }
    }

    private void notifyStart(String taskId) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onStart(taskId);
        }
    }

    private void notifyError(String taskId) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onFinish(taskId);
        }
    }

    /**
     * Task ids are the item key prefixed with "1", which DownloadTask reads to pick the download
     * URL and to record the download. An id already in the task map is skipped, so repeated
     * requests start only one task. The task removes its own entry when it ends.
     */
    public void startTask(ResourceInfo item) {
        String taskId = "1" + item.getKey();
        if (!this.service.tasks.containsKey(taskId)) {
            DownloadTask task = new DownloadTask(this.service, taskId, item,
                    this, this, this);
            this.service.tasks.put(taskId, task);
            this.service.executor.execute(task);
        }
    }

    /**
     * Stays true from startTask until the task's run ends, whether it succeeded or failed. Callers
     * must pass the prefixed id, not the bare key.
     */
    public boolean isRunning(String taskId) {
        return this.service.tasks.containsKey(taskId);
    }

    @Override
    public void onProgress(String taskId, int totalSize, int unused, int percent, int bytesDownloaded) {
        notifyProgress(taskId, totalSize, unused, percent, bytesDownloaded);
    }

    @Override
    public void onProgress(String taskId, int totalSize, long unused, int percent, int bytesDownloaded) {
        notifyTaskUpdate(taskId, totalSize, unused, percent, bytesDownloaded);
    }

    @Override
    public void onSuccess(String taskId) {
        notifyStart(taskId);
    }

    @Override
    public void onFailure(String taskId) {
        notifyError(taskId);
    }
}
