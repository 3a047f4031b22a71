package com.cydalin.filmorago.media.playback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * A list of frames by source time. As a history (recordFrame, containsTime) it keeps at most
 * maxSize times, dropping the oldest down to keepSize when full.
 */
class FrameQueue {
    private final ArrayList<PlayFrame> frames = new ArrayList<>();
    private final ArrayList<Long> recordOrder = new ArrayList<>();
    private final HashSet<Long> recordedTimes = new HashSet<>();
    private final int maxSize;
    private final int keepSize;

    FrameQueue() {
        this(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    FrameQueue(int maxSize, int keepSize) {
        this.maxSize = maxSize;
        this.keepSize = keepSize;
    }

    void clear() {
        frames.clear();
        recordOrder.clear();
        recordedTimes.clear();
    }

    void addFrame(PlayFrame frame) {
        frames.add(frame);
    }

    int size() {
        return frames.size();
    }

    PlayFrame get(int index) {
        return frames.get(index);
    }

    void sortFrames(final boolean latestFirst) {
        Collections.sort(frames, new Comparator<PlayFrame>() {
            @Override
            public int compare(PlayFrame a, PlayFrame b) {
                int order = Long.compare(a.lFrameRealTimeUs, b.lFrameRealTimeUs);
                return latestFirst ? -order : order;
            }
        });
    }

    boolean containsTime(long timeUs) {
        return recordedTimes.contains(timeUs);
    }

    void recordFrame(PlayFrame frame) {
        if (recordedTimes.add(frame.lFrameRealTimeUs)) {
            recordOrder.add(frame.lFrameRealTimeUs);
        }
        if (recordOrder.size() > maxSize) {
            while (recordOrder.size() > keepSize) {
                recordedTimes.remove(recordOrder.remove(0));
            }
        }
    }
}
