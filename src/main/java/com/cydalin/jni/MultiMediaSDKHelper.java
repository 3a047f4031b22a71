/*
 * Loads the native media libraries and wraps a native context whose integer handle, engine, is
 * passed to every native call. create must run first to obtain the handle. The Do* methods then
 * step, seek and read video or audio samples and offsets on that context, and TestDeleteObj frees
 * it and resets the handle to 0.
 */
package com.cydalin.jni;

import android.os.Build;

import com.cydalin.filmorago.media.clip.MediaInfoUpdate;
import com.cydalin.utils.file.FileUtils;

public class MultiMediaSDKHelper {
    private static final String TAG = "MultiMediaSDKHelper";

    /**
     * Handle from nativeCreateContext; 0 before create and after TestDeleteObj.
     */
    int engine = 0;

    static {
        // Uses the system copy of libstdc++ when the file exists and loads it by name otherwise; a
        // load error is swallowed so the class still initializes.
        try {
            if (FileUtils.fileExists("/system/lib/libstdc++.so")) {
                System.load("/system/lib/libstdc++.so");
            } else {
                System.loadLibrary("stdc++");
            }
        } catch (UnsatisfiedLinkError error) {
        }
        try {
            // jnigraphics is loaded explicitly only below API 21, with the same file-then-name
            // fallback.
            if (Build.VERSION.SDK_INT < 21) {
                if (FileUtils.fileExists("/system/lib/libjnigraphics.so")) {
                    System.load("/system/lib/libjnigraphics.so");
                } else {
                    System.loadLibrary("jnigraphics");
                }
            }
        } catch (UnsatisfiedLinkError error) {
        }
        // A failure here leaves haveLoadSo false, so create tries the whole sequence again.
        try {
            loadLibrary();
        } catch (UnsatisfiedLinkError e) {

        }
    }


    /**
     * System.loadLibrary throws on the first library it cannot load, so later ones stay unloaded
     * and the flag is set only when every call returned.
     */
    private static void loadLibrary() {
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("nleOpenXml");
        System.loadLibrary("nleAndroidUtil");
        System.loadLibrary("nleNLEMemoryPool");
        System.loadLibrary("nleXml");
        System.loadLibrary("ComSupport");

        System.loadLibrary("nleMultiMediaSDKHelper");
        System.loadLibrary("nleAVFileResourceMgr");
        System.loadLibrary("nleResource");
        System.loadLibrary("nleService");
        System.loadLibrary("nleTestJni");

        haveLoadSo = true;


    }


        static boolean haveLoadSo = false;
        /**
         * Called by create; reruns loadLibrary only if the static load did not finish, and any
         * error this time reaches the caller.
         */
        private void loadSoIfNeed() {
        if (!haveLoadSo) {
            loadLibrary();
        }

    }

    public MultiMediaSDKHelper() {
    }

    // 创建VideoStream resource
    public int create() {
        loadSoIfNeed();
        engine = nativeCreateContext();
        return engine;
    }

    /**
     * Returns the native stream id for the file on the current context.
     */
    public int CreateStreamWithFile(String mediaPath)
    {
        int videoStreamID = nativeCreateStreamWithFile(engine,mediaPath);
        return videoStreamID;
    }

    /**
     * Discards the native call's result and returns the context handle instead.
     */
    public int CreateCAVFileResourceWithFile(String mediaPath)
    {
        nativeCAVFileResourceWithFile(engine,mediaPath);
        return engine;
    }
    // 单个source stream seek函数的测试函数
    public int DoVideoStreamForward(){
        int ret = nativeVideoStreamForward(engine);
       return ret ;
    }

    public int DoVideoStreamSeek(long timeStampUs, int options){
        int ret = nativeVideoStreamSeek(engine, timeStampUs , options);
        return ret ;
    }

    public MediaInfoUpdate DoVideoStreamGetSample(){
        return nativeVideoStreamGetSample(engine);
    }

    public int DoVideoStreamGetOffset(){
        return nativeVideoStreamGetOffset(engine);
    }

    public int DoAudioStreamForward(){
        int ret = nativeAudioStreamForward(engine);
        return ret ;
    }

    public int DoAudioStreamSeek(long timeStampUs, int options){
        int ret = nativeAudioStreamSeek(engine, timeStampUs , options);
        return ret ;
    }

    public MediaInfoUpdate DoAudioStreamGetSample(){
        return nativeAudioStreamGetSample(engine);
    }

    public int DoAudioStreamGetOffset(){
        return nativeAudioStreamGetOffset(engine);
    }

    /**
     * The handle is 0 afterwards, so create must be called again before any other method.
     */
    public void TestDeleteObj()
    {
        nativeVideoStreamDelete(engine);
        engine = 0 ;
    }

    public void TestGetSreamInfo(){
        nativeVideoGetStreamInfo(engine);
    }
    // 创建VideoStream resource
    private final native int nativeCreateContext();
    //创建source stream
    private final native int nativeCreateStreamWithFile(int cxt, String mediaPath);
    //创建CAVFileResourceWithFile
    private final native int nativeCAVFileResourceWithFile(int cxt, String mediaPath);
    //  单个source stream seek函数的测试函数
    private final native int nativeVideoStreamForward(int cxt);

    private final native int nativeVideoStreamSeek(int cxt, long timeStampUs , int options);

    private final native MediaInfoUpdate nativeVideoStreamGetSample(int cxt);

    private final native int nativeVideoStreamGetOffset(int cxt);

    private final native int nativeAudioStreamForward(int cxt);

    private final native int nativeAudioStreamSeek(int cxt, long timeStampUs , int options);

    private final native MediaInfoUpdate nativeAudioStreamGetSample(int cxt);

    private final native int nativeAudioStreamGetOffset(int cxt);

    private final native int nativeVideoStreamDelete(int cxt);

    private final native int nativeVideoGetStreamInfo(int cxt);
}
