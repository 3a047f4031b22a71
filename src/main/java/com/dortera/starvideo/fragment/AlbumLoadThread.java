package com.dortera.starvideo.fragment;

import com.cydalin.filmorago.share.MediaAlbum;
import com.cydalin.filmorago.share.MediaData;

import java.util.List;

/**
 * Reads an album's media off the UI thread into the fragment's grid list, behind its back tile,
 * and hands over through the fragment's handler.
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
        // 2308: hide the grid while loading
        fragment.handler.sendEmptyMessage(2308);
        List<MediaData> media = fragment.albumSource.queryMedia(album);
        media.add(0, new MediaData());
        fragment.mediaItems = media;
        // 2310: media of the album loaded
        fragment.handler.sendEmptyMessage(2310);
    }
}
