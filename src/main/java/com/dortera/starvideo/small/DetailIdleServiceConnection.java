/*
 * ServiceConnection that only stores the StoreDetailActivity it was created for; both of its
 * callbacks have empty bodies, so binding through it changes nothing on that activity.
 */
package com.dortera.starvideo.small;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DetailIdleServiceConnection implements ServiceConnection {
    final StoreDetailActivity activity;

    DetailIdleServiceConnection(StoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
