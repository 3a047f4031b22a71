/*
 * Thread holding a DetailIdleServiceConnection; its run body is empty, so starting it does no
 * work.
 */
package com.dortera.starvideo.small;

class DetailIdleThread extends Thread {
    final DetailIdleServiceConnection connection;

    DetailIdleThread(DetailIdleServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {

    }
}
