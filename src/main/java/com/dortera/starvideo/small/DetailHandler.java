/*
 * Android Handler for a StoreDetailActivity that keeps the first constructor argument directly and
 * the second in a WeakReference; handleMessage does nothing with incoming messages.
 */
package com.dortera.starvideo.small;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DetailHandler extends Handler {
    final StoreDetailActivity activity;
    private WeakReference<StoreDetailActivity> activityRef;

    public DetailHandler(StoreDetailActivity activity, StoreDetailActivity activityRef) {
        this.activity = activity;
        this.activityRef = new WeakReference<StoreDetailActivity>(activityRef);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
