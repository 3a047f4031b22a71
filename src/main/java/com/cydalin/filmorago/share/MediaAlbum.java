/*
 * A plain holder filled by AlbumSource.queryAlbums. Its media list starts empty and is where
 * AlbumSource.queryMedia looks for items read earlier.
 */
package com.cydalin.filmorago.share;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of an online account: its id, name, cover and number of items as its service lists
 * them, and the media it holds once read.
 */
public class MediaAlbum {
    private String id;
    private String name;
    private String coverPath;
    /**
     * The count the service reported, or 0 when it gave none; it need not match the size of
     * mediaList.
     */
    private int mediaCount;
    /**
     * Not null by default, because AlbumSource.queryMedia iterates it without a check; after
     * setMediaList(null) that loop would throw.
     */
    private List<MediaData> mediaList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public List<MediaData> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaData> mediaList) {
        this.mediaList = mediaList;
    }
}
