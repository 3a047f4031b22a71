/*
 * Mutable record of a clip's timing, track and picture state, passed between the decoders and
 * their callers. Decoders write currentTimeUs and currentFrame as they advance, and cloneObject
 * gives callers a copy of every field.
 */
package com.cydalin.filmorago.media.clip;

public class MediaInfoUpdate {

    public long totalDuration = 0;

    public long currentTimeUs = 0;

    public int currentFrame = 0;

    public int totalFrameGuess = -1;

    public long startTimeUs = 0;

    public long endTimeUs = 0;

    public float frameRate = 0;

    public int ID = -1;

    public int bitRate = 0;

    public byte[] chunk = null;
    public int chunkSize = 0;

    /**
     * Default per-frame byte size until AudioClipHolder.newPlay recomputes it from the sample rate
     * and channel count.
     */
    public int frameBytesInLogic = 4096;

    /**
     * -1 means no video track; holders check for an index of 0 or more before decoding.
     */
    public int videoIndex = -1;

    public int width = 0;

    public int height = 0;

    public int textureID = 0;

    /**
     * -1 means no audio track, with the same check as videoIndex.
     */
    public int audioIndex = -1;

    public int channelCount = 0;

    public int sampleRate = 0;

    public int bitPerSample = 16;


    /**
     * Copies each field one by one, so a new field must also be added here or clones keep its
     * default. The chunk array is copied by reference, so the clone and the source share the same
     * bytes.
     */
    public static MediaInfoUpdate cloneObject(MediaInfoUpdate toBeCloned) {
        MediaInfoUpdate cloned = new MediaInfoUpdate();
        cloned.width = toBeCloned.width;
        cloned.height = toBeCloned.height;
        cloned.currentTimeUs = toBeCloned.currentTimeUs;
        cloned.totalDuration = toBeCloned.totalDuration;
        cloned.ID = toBeCloned.ID;
        cloned.frameRate = toBeCloned.frameRate;
        cloned.currentFrame = toBeCloned.currentFrame;
        cloned.totalFrameGuess = toBeCloned.totalFrameGuess;
        cloned.bitRate = toBeCloned.bitRate;

        cloned.videoIndex = toBeCloned.videoIndex;
        cloned.audioIndex = toBeCloned.audioIndex;

        cloned.channelCount = toBeCloned.channelCount;
        cloned.sampleRate = toBeCloned.sampleRate;

        cloned.startTimeUs = toBeCloned.startTimeUs;
        cloned.endTimeUs = toBeCloned.endTimeUs;

        cloned.textureID = toBeCloned.textureID;
        cloned.chunk = toBeCloned.chunk;

        cloned.bitPerSample = toBeCloned.bitPerSample;
        cloned.chunkSize = toBeCloned.chunkSize;
        cloned.frameBytesInLogic = toBeCloned.frameBytesInLogic;

        return cloned;
    }
}
