/*
 * Android Handler for a StoreCollectionDetailActivity that holds the first constructor argument
 * directly and wraps the second in a WeakReference; handleMessage does nothing with incoming
 * messages.
 */
package com.dortera.starvideo.small;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class CollectionHandler extends Handler {
    final StoreCollectionDetailActivity activity;
    private WeakReference<StoreCollectionDetailActivity> activityRef;

    public CollectionHandler(StoreCollectionDetailActivity activity, StoreCollectionDetailActivity activityRef) {
        this.activity = activity;
        this.activityRef = new WeakReference<StoreCollectionDetailActivity>(activityRef);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
