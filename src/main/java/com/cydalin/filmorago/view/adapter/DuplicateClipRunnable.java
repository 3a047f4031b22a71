/*
 * Runs on the UI thread after a duplicate: it moves the bottom bar's selection to the next clip,
 * then refreshes the adapter's positions.
 */
package com.cydalin.filmorago.view.adapter;

import com.dortera.starvideo.fragment.FragmentBarBottom;

class DuplicateClipRunnable implements Runnable {
    final DuplicateClipThread thread;
    final FragmentBarBottom bottom;

    DuplicateClipRunnable(DuplicateClipThread thread, FragmentBarBottom bottom) {
        this.thread = thread;
        this.bottom = bottom;
    }

    public void run() {
        this.bottom.selectNextClip();
        this.thread.adapter.refreshPositions();
    }
}
