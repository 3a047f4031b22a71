/*
 * Serializable holder for one media folder: its name, thumbnail path, a count and its MediaData
 * items. count is set on its own and is never derived from the list.
 */
package com.cydalin.utils.file;

import com.cydalin.filmorago.share.MediaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderInfo implements Serializable {

    private int count;
    private String name;
    private String thumbnailPath;
    /**
     * The list is created once and handed out by reference with no setter, so callers fill it
     * through getMediaDataList.
     */
    private List<MediaData> mediaDataList = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public List<MediaData> getMediaDataList() {
        return mediaDataList;
    }

    @Override
    public String toString() {
        return "mName===>" + name + "===mThumbnailPath===>" + thumbnailPath + "===mCount===>" + count + "===mMediaDataList===>" + Arrays.toString(mediaDataList.toArray());
    }
}
