package com.cydalin.filmorago.media.listener;

/**
 * Progress of a background media job; onFinish gets 0 on success, 1 when cancelled, 2 on failure.
 */
public interface ProgressListener {
    boolean onStateChanged(boolean state, int value);

    boolean onProgress(int progress);

    boolean onFinish(int type);
}
