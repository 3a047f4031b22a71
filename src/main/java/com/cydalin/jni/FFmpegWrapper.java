/*
 * Wraps a native muxing context. The constructor creates the context handle held in mContext,
 * prepareAVFormatContext configures it from AVOptions, the write methods pass encoded or raw
 * buffers with mContext, and finalizeAVFormatContext releases it once. Separate static native
 * methods work on a handle from nativeCreateInstance: open a file, read its duration, size and
 * frame count, seek or skip frames, draw frames into a Bitmap, and close it. Both groups depend on
 * the libraries loaded when the class initializes.
 */
package com.cydalin.jni;

import android.graphics.Bitmap;

import com.cydalin.utils.log.AppLog;

import java.nio.ByteBuffer;

public class FFmpegWrapper {

    private static final String TAG = FFmpegWrapper.class.getName();
    /**
     * VERBOSE is always true, so each write call logs a line before it reaches the native side.
     */
    private static final boolean VERBOSE = true;

    static {
        // Load errors are logged, not rethrown, so the class still initializes and a later native
        // call fails with UnsatisfiedLinkError.
        try {
            System.loadLibrary("JpegEngine");
            System.loadLibrary("PngEngine");
            System.loadLibrary("nleAndroidUtil");
            System.loadLibrary("FFmpegWrapper");
        } catch (UnsatisfiedLinkError ule) {
            AppLog.error("FFmpegWrapper", "can't load:" + ule);
        } catch (SecurityException se) {
            AppLog.error("FFmpegWrapper", "security problem:" + se);
        }
    }

    private int mContext;

    public void prepareAVFormatContext(FFmpegWrapper$AVOptions options) {
        nativePrepareAVFormatContext(mContext, options);
    }

    public void writeAVPacketFromEncodedData(ByteBuffer inputBuffer,
            int isVideo, int bufferLength, int offset, int useSample,
            long packetNumber) {
        if (VERBOSE) {
            AppLog.info(TAG, "\t before send EncodedData to muxer" + " pts is "
                    + packetNumber + ",jIsVideo=" + isVideo);
        }
        // Arguments pass by position: bufferLength goes to the native bufferSize, and
        // packetNumber, which is logged as pts, goes to the native bufferLength.
        nativeWriteAVPacketFromEncodedData(mContext, inputBuffer, isVideo,
                bufferLength, offset, useSample, packetNumber);

    }

    // The first int argument is not passed on to the native muxer.
    public void writeAVPacketFromNonEncodedData(ByteBuffer inputBuffer,
            int channels, int sampleRate, long bufferLength, int offset,
            int useSample) {
        if (VERBOSE) {
            AppLog.info(TAG, "\t before send NonEncodedData to muxer"
                    + " pts is " + bufferLength);
        }

        // array() needs a buffer with an accessible backing array; a direct ByteBuffer throws
        // UnsupportedOperationException. sampleRate fills the native channels parameter, and
        // bufferLength fills bufferSize.
        nativeWriteAVPacketFromNonEncodedData(mContext, inputBuffer.array(),
                sampleRate, bufferLength, offset, useSample);
    }

    public void finalizeAVFormatContext() {
        // The zero check makes repeat calls do nothing. Only the constructor creates a context, so
        // a finalized wrapper cannot be prepared again.
        if (mContext != 0) {
            nativeFinalizeAVFormatContext(mContext);
            mContext = 0;
        }
    }

    private native void nativePrepareAVFormatContext(int context,
            FFmpegWrapper$AVOptions options);

    private native void nativeFinalizeAVFormatContext(int context);

    private native int nativeCreateContext();

    private native void nativeWriteAVPacketFromEncodedData(int context,
            ByteBuffer inBuf, int isVideo, int bufferSize, int offset,
            int useSram, long bufferLength);

    private native void nativeWriteAVPacketFromNonEncodedData(int context,
            byte[] inBuf, int channels, long bufferSize, int offset, int useSram);

    public static native int nativeCreateInstance();// 创建实例

    public static native void nativeOpenVideo(int instance, String mediaFile);// 打开文件

    public static native int nativeGetDurationInMiniSeconds(int instance);// 总时长,毫秒

    public static native int nativeGetWidthHeight(int instance);// 获取样本的宽高

    public static native int nativeGetFrameNumber(int instance);// 总帧数

    public static native int nativeSkipSample(int instance, int frames);// 跳过几帧

    public static native int nativeSeekByFrame(int instance, int frames);// 从第几帧开始读取

    public static native int nativeGetVideoSample(int instance, Bitmap bmp,
            int frames);

    public static native int nativeParseAllAndGetFrame(int instance,
            int inIndex, Bitmap image);

    public static native void nativeCloseVideo(int instance);// 关闭文件

    public FFmpegWrapper() {
        // Each wrapper gets its own native context, separate from the static instance handles.
        mContext = nativeCreateContext();
    }
}
