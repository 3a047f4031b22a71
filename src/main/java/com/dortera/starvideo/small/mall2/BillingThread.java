/*
 * Thread that keeps, in a final field, the ServiceConnection passed to its constructor.
 */
package com.dortera.starvideo.small.mall2;

import android.content.ServiceConnection;

class BillingThread extends Thread {
    private final ServiceConnection connection;

    BillingThread(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {

    }
}
