package com.cydalin.filmorago.share;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of an online account: its name, its cover and the media it holds.
 */
public class MediaAlbum {
    private String name;
    private String coverPath;
    private List<MediaData> mediaList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getMediaCount() {
        return mediaList.size();
    }

    public List<MediaData> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaData> mediaList) {
        this.mediaList = mediaList;
    }
}
