/*
 * Connects the resource detail activity to the download service: when the binder is a
 * DownloadBinder it is stored on the activity, the activity is added as its listener, and zero
 * progress is shown if this resource's download is already running.
 */
package com.dortera.starvideo.small;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dortera.starvideo.small.download.DownloadBinder;

class DetailServiceConnection implements ServiceConnection {
    final StoreDetailActivity activity;

    DetailServiceConnection(StoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof DownloadBinder) {
            activity.downloadBinder = (DownloadBinder) service;
            activity.downloadBinder.addListener(activity);
            // The task key is the resource key prefixed with "1", the same form used when a
            // download is checked for this resource.
            if(activity.downloadBinder.isRunning("1" + activity.resource.getKey())){
                activity.showDownloadProgress(0.0f);
            }
            // serviceBound is set only for a DownloadBinder; any other binder leaves the activity
            // unchanged.
            activity.serviceBound = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
