package com.cydalin.filmorago.caption;

/**
 * A plain holder for file details; duration and size default to 0 and strings to null. A saved
 * project (DatabaseManager) is held as name = its folder, path = its title, checksum = its
 * duration text, duration = its last change time and thumbnailPath = its cover.
 */
public class MediaInfo {
    private String checksum;
    private long duration;
    private String mimeType;
    private String name;
    private String path;
    private long size;
    private String thumbnailPath;

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return this.name;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
