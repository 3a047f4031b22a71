/*
 * Parcelable record of one audio track: identity, tags, file path and name, MIME type, duration,
 * thumbnail, byte size and audio format values. A Parcel carries no field names, so the Parcel
 * constructor and writeToParcel must handle the fields in the same order and with the same types.
 * CREATOR uses that constructor to rebuild instances passed between Android components.
 */
package com.cydalin.utils.file;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicData implements Parcelable {
    /**
     * CREATOR is the static field Android looks up to unparcel this class; newArray only allocates
     * an array whose slots are null.
     */
    public static final Creator<MusicData> CREATOR = new Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel in) {
            return new MusicData(in);
        }

        @Override
        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    };
    private int id;
    private String title;
    private String artist;
    private String album;
    private String filePath;
    private long duration;
    private String thumbnailPath;
    private String displayName;
    /**
     * mimeType has a setter and is parcelled, but it has no getter.
     */
    private String mimeType;
    private long size;


    private int channels; // 音频声道数
    private int sampleRate; // 音频采样率
    private int bitrate; // 比特率

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the contents.
        return 0;
    }

    /**
     * Builds an empty instance to fill through setters; numbers stay 0 and strings stay null until
     * set.
     */
    public MusicData() {
    }

    /**
     * The read order is id, title, artist, album, filePath, displayName, mimeType, duration,
     * thumbnailPath, channels, sampleRate, bitrate, size. A new field must go at the same position
     * here and in writeToParcel, or every later value is read from the wrong offset.
     */
    public MusicData(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        filePath = in.readString();
        displayName = in.readString();
        mimeType = in.readString();
        duration = in.readLong();
        thumbnailPath = in.readString();
        channels = in.readInt();
        sampleRate = in.readInt();
        bitrate = in.readInt();
        size = in.readLong();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order matches the Parcel constructor; here displayName and mimeType come before
        // duration, unlike in the field declarations.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(filePath);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeLong(duration);
        dest.writeString(thumbnailPath);
        dest.writeInt(channels);
        dest.writeInt(sampleRate);
        dest.writeInt(bitrate);
        dest.writeLong(size);
    }
}
