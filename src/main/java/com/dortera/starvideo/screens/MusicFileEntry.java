/*
 * Wraps one audio file path found by the scan. Two entries count as equal when the files have the
 * same length in bytes, so a missing file, whose length is 0, matches any other missing or empty
 * file.
 */
package com.dortera.starvideo.screens;

import java.io.File;

/**
 * 文件实体类
 **/
class MusicFileEntry {

    final MusicFindActivity activity;
    String path;

    public MusicFileEntry(MusicFindActivity musicFindActivity, String path) {
        this.activity = musicFindActivity;
        this.path = path;
    }

    /**
     * 比较文件大小，大小相同即视为同一文件。
     */
    @Override
    public boolean equals(Object another) {
        if (another instanceof MusicFileEntry) {
            if (another == this) {
                return true;
            }

            File file1 = new File(this.path);
            File file2 = new File(((MusicFileEntry) another).path);
            if (file1 != null && file2 != null) {
                if (file1.length() == file2.length()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with the length-based equals, since entries
        // that are equal must hash alike.
        return 0;
    }
}
