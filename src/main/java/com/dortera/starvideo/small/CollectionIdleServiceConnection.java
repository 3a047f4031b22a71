/*
 * ServiceConnection that only stores the StoreCollectionDetailActivity it was built for; both of
 * its callbacks have empty bodies, so binding through it changes nothing on that activity.
 */
package com.dortera.starvideo.small;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class CollectionIdleServiceConnection implements ServiceConnection {
    final StoreCollectionDetailActivity activity;

    CollectionIdleServiceConnection(StoreCollectionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
