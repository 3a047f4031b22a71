/*
 * An Android bound service that hands clients its binder and keeps a map of download tasks keyed
 * by string, with a fixed pool of worker threads created in onCreate. When the service is
 * destroyed, every stored task is cancelled and the map is emptied. resolveDirectory maps a
 * resource category to its media base directory and makes sure a folder for the resource exists
 * under it.
 */
package com.dortera.starvideo.small.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cydalin.utils.MediaPaths;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallService extends Service {

    private DownloadBinder binder = new DownloadBinder(this);
    ExecutorService executor;
    HashMap<String, DownloadTask> tasks;

    @Override
    public void onCreate() {
        super.onCreate();
        tasks = new HashMap<>();
        // At most three tasks run at the same time, and further submissions wait in the pool's
        // queue.
        executor = Executors.newFixedThreadPool(3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tasks != null) {
            for (DownloadTask task : tasks.values()) {
                task.cancel();
            }
            tasks.clear();
        }
    }

    /**
     * folderName is joined to the base path with no separator, so the base is expected to end with
     * one; for example "filter" and "x" give getFilterDir() plus "x". mkdir creates only the last
     * level, and the path is returned even if creation fails.
     */
    public static String resolveDirectory(String category, String folderName) {
        String parentDir = null;
        if ("filter".equals(category)) {
            parentDir = MediaPaths.getFilterDir();
        } else if ("overlay".equals(category)) {
            parentDir = MediaPaths.getOverlayDir();
        } else if ("element".equals(category)) {
            parentDir = MediaPaths.getElementDir();
        } else if ("caption".equals(category)) {
            parentDir = MediaPaths.getTitleDir();
        }
        String folderPath = parentDir + folderName;
        File folder = new File(folderPath);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdir();
        }
        return folderPath;
    }
}
