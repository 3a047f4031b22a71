/*
 * A Parcelable and Serializable value carried between screens. Parceling writes every field in one
 * fixed order, and the Parcel constructor reads them back in that same order. Several members are
 * two names for one field: type, selected and thumbnailPath each have a second accessor, and
 * setTimes forwards to setTrimRange.
 */
package com.cydalin.filmorago.share;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One picked or scanned media item (a video, image or music file) as it travels between the album,
 * preview, trim and editor screens. The type is "video", "image" or "music"; the trim times are in
 * milliseconds, -1 meaning the whole file.
 */
public class MediaData implements Parcelable, Serializable {
    private String path;
    private String type;
    private String name;
    private String thumbnailPath;
    private String localPath;
    private String duration;
    private String time;
    private boolean selected;
    private boolean current;
    /**
     * The three trim fields change together, only through setTrimRange; trimDuration has no getter
     * here.
     */
    private long trimDuration = -1;
    private long trimStart = -1;
    private long trimEnd = -1;

    public MediaData() {
    }

    /**
     * The reads must match writeToParcel field for field; swapping two readString calls would
     * silently swap, for example, name and path.
     */
    protected MediaData(Parcel in) {
        path = in.readString();
        type = in.readString();
        name = in.readString();
        thumbnailPath = in.readString();
        localPath = in.readString();
        duration = in.readString();
        time = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false, and any non-zero value reads back
        // as true.
        selected = in.readInt() != 0;
        current = in.readInt() != 0;
        trimDuration = in.readLong();
        trimStart = in.readLong();
        trimEnd = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(thumbnailPath);
        dest.writeString(localPath);
        dest.writeString(duration);
        dest.writeString(time);
        // Written as ints because the constructor reads them back with readInt.
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(current ? 1 : 0);
        dest.writeLong(trimDuration);
        dest.writeLong(trimStart);
        dest.writeLong(trimEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it must stay public,
     * static and named so.
     */
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the same field as getType, so a value set through either setter is seen by both
     * getters.
     */
    public String getMediaType() {
        return type;
    }

    public void setMediaType(String type) {
        this.type = type;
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

    /**
     * Stores into thumbnailPath, which getThumbnailPath returns as given.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailPath = thumbnailUrl;
    }

    /**
     * A downloaded copy of a remote item; null for items that are local already.
     */
    public String getLocalPath() {
        return localPath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Ticked in the grids and in the preview; isChecked is the preview's name for the same tick.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * The three values are stored as given; nothing checks that start lies before end or within
     * duration.
     */
    public void setTrimRange(long duration, long start, long end) {
        this.trimDuration = duration;
        this.trimStart = start;
        this.trimEnd = end;
    }

    public void setTimes(long duration, long start, long end) {
        setTrimRange(duration, start, end);
    }

    public long getTrimStart() {
        return trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }
}
