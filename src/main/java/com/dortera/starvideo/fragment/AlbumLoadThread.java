package com.dortera.starvideo.fragment;

import com.cydalin.filmorago.share.MediaAlbum;

/**
 * Holds a fragment and an album, but its run does nothing.
 */
class AlbumLoadThread extends Thread {
    final DeviceAlbumFragment fragment;
    private MediaAlbum album;


    public AlbumLoadThread(DeviceAlbumFragment fragment, MediaAlbum album) {
        this.fragment = fragment;
        this.album = album;
    }

    @Override
    public void run() {
    }
}
