package com.cydalin.filmorago.media.check;

import com.cydalin.filmorago.media.probe.MediaProbe;

/**
 * Tells whether a picked file is music the device can decode (type 1, as MediaProbe counts).
 */
public class MusicChecker {
    public boolean isSupported(String path, int type) {
        return new MediaProbe().canDecode(path, type);
    }
}
