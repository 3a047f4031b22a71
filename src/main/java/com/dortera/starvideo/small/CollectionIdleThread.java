/*
 * Thread holding a CollectionIdleServiceConnection; its run body is empty, so starting it does no
 * work.
 */
package com.dortera.starvideo.small;

class CollectionIdleThread extends Thread {
    final CollectionIdleServiceConnection connection;

    CollectionIdleThread(CollectionIdleServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {

    }
}
