package com.dortera.starvideo.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dortera.starvideo.small.download.DownloadBinder;

/**
 * Keeps the fragment's download binder and registers the fragment as its listener once the service
 * binds.
 */
class FragmentBarBottom$1 implements ServiceConnection {
    final FragmentBarBottom outer;

    FragmentBarBottom$1(FragmentBarBottom _outer) {
        this.outer = _outer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Any other binder type is ignored and downloadBinder stays unchanged.
        if (binder instanceof DownloadBinder) {
            this.outer.downloadBinder = (DownloadBinder) binder;
            this.outer.downloadBinder.addListener(this.outer);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
