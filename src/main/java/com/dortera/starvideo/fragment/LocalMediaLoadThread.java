/*
 * Loads one album's media for AlbumFragment off the main thread: it hides the grid, stores the
 * query result as mediaList2 and signals the handler.
 */
package com.dortera.starvideo.fragment;

import com.cydalin.filmorago.share.MediaAlbum;
import com.cydalin.filmorago.share.MediaData;

class LocalMediaLoadThread extends Thread {
    final AlbumFragment fragment;
    private MediaAlbum album;

    public LocalMediaLoadThread(AlbumFragment fragment, MediaAlbum album) {
        this.fragment = fragment;
        this.album = album;
    }

    @Override
    public void run() {
        // 2308: hide the grid while loading
        fragment.handler.sendEmptyMessage(2308);
        fragment.mediaList2 = fragment.albumSource.queryMedia(album);
        // An empty MediaData at index 0 becomes the back tile, so queryMedia's list must be
        // modifiable.
        fragment.mediaList2.add(0, new MediaData());
        // 2310: media of the album loaded
        fragment.handler.sendEmptyMessage(2310);
    }
}
