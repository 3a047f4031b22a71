/*
 * Holds the settings passed to FFmpegWrapper.prepareAVFormatContext. The defaults are 1280x720
 * video at 30 frames and bitrate 2000000, and mono audio at 44100 sample rate and bitrate 96000,
 * written as mp4 with orientation 0. outputPath is left null.
 */
package com.cydalin.jni;

public class FFmpegWrapper$AVOptions {
    public int videoWidth;
    public int videoHeight;
    public int videoBitrate;
    public int videoFrameRate;

    public int audioSampleRate;
    public int numAudioChannels;
    public int audioBitrate;

    public String outputFormatName;
    public String outputPath;

    public int videoOrientation;

    public FFmpegWrapper$AVOptions() {
        videoWidth = 1280;
        videoHeight = 720;
        videoBitrate = 2000000;
        videoFrameRate = 30;

        audioSampleRate = 44100;
        numAudioChannels = 1;
        audioBitrate = 96000;

        outputFormatName = "mp4";

        videoOrientation = 0;
    }
}
