/*
 * Runs the owner's loadMedia off the UI thread, first waiting once for 500 ms if the fragment is
 * not yet visible and added.
 */
package com.dortera.starvideo.fragment;

public class GridLoadThread extends Thread {

    final GridFragment owner;

    protected GridLoadThread(GridFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        if (!owner.isVisible() || !owner.isAdded()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        owner.loadMedia();
    }
}
