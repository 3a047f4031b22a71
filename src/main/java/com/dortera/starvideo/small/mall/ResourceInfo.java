/*
 * Serializable bean describing one downloadable mall resource: its group, title, file and cover
 * locations, hash, numeric type, pixel size and download progress. The pair of groupId and
 * fileName forms its lookup key, which MallFragment matches against download ids so that download
 * callbacks can update the item's progress and size.
 */
package com.dortera.starvideo.small.mall;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Product information
 *
 */
public class ResourceInfo  implements Serializable {
    private String groupId;

    private ArrayList<MallItem> items;

    private String title;
    private String folderName;
    private String url;
    private String fileName;
    private String hash;
    private int type;

    private String coverUrl;

    /**
     * Starts at -1. MallFragment writes -1 when a download starts or finishes, 0 when it finds the
     * download already running, and current/total while progress arrives, e.g. 300 of 1200 bytes
     * gives 0.25.
     */
    private float progress = -1;

    private int width;
    private int height;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList<MallItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MallItem> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Width and height only change together, through this setter, which MallFragment calls from
     * its progress callback.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Joins groupId and fileName with a pipe, e.g. group "g1" and file "a.mp4" give "g1|a.mp4". A
     * null part appears as the text "null" through string concatenation.
     */
    public String getKey() {
        return groupId + "|" + fileName;
    }
}
