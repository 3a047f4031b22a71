/*
 * A row holder that adds nothing of its own and passes its fragment straight to AlbumViewHolder2.
 */
package com.dortera.starvideo.fragment;

/**
 * AlbumViewHolder2 for the rows of the Facebook tab (LocalMediaAdapter).
 */
class AlbumViewHolder extends AlbumViewHolder2 {

    AlbumViewHolder(AlbumFragment fragment) {
        super(fragment);
    }
}
