/*
 * Bridges Java code to a native editing engine. The static block loads the native libraries. The
 * class then exposes static native calls for clips, captions, transitions, rendering, audio and
 * project files, plus Java wrappers that add null checks, text conversion or fixed values.
 * Resource helpers copy, verify and delete the engine's files in the app files directory, and init
 * hands that same directory to nativeInit. Every field is a static final constant, so all mutable
 * state lives on the native side or in FileUtils and PrefUtils. The largest wrapper rebuilds the
 * timing of clips attached to a main clip from the main clip's native start and duration, trimming
 * or deleting subtitle captions that no longer fit.
 */
package com.cydalin.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.media.clip.MediaInfoUpdate;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.ProgressListener;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.file.TimelineFileChecker;
import com.cydalin.utils.log.AppLog;
import com.cydalin.utils.text.MixedTextConverter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NativeInterface {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    // Render Mode
    public static final int RENDER_MODE_CUT = 0;
    public static final int RENDER_MODE_FULL = 1;

    public static final String THEME_FILTER_ID_IMAGE_LOVE_SCROLL = "ThemeFilterVideoImageScroll";
    public static final String THEME_FILTER_ID_IMAGE_MIRROR = "ThemeFilterImageMirror";
    public static final String THEME_FILTER_ID_IMAGE_CONCERT = "ThemeFilterImageConcert";
    public static final String THEME_FILTER_ID_IMAGE_TILT_SHIFT = "ThemeFilterImageTiltShift";
    public static final String THEME_FILTER_ID_VIDEO_LOVE_SCROLL = "ThemeFilterVideoLoveScroll";
    public static final String THEME_FILTER_ID_VIDEO_MIRROR = "ThemeFilterVideoMirror";
    public static final String THEME_FILTER_ID_VIDEO_CONCERT = "ThemeFilterVideoConcert";
    public static final String THEME_FILTER_ID_VIDEO_TILT_SHIFT = "ThemeFilterVideoTiltShift";

    public static final String FILTER_ID_NOISE_0 = "ThemeFilterNoise80.png.res.fog";
    public static final String FILTER_ID_NONE = "";

    /**
     * Holds the same fifteen names as FILTER_ID_LOOKUP_01 to FILTER_ID_LOOKUP_15, in the same
     * order. Index i therefore equals FILTER_ID_LOOKUP_(i+1), for example index 0 is "f1.png.fog";
     * keep both lists in step when adding a filter.
     */
    public static final String[] FILTER_ARRAY = {"f1.png.fog", "f2.png.fog",
            "f3.png.fog", "f4.png.fog", "f5.png.fog",
            "f6.png.fog", "f7.png.fog", "f8.png.fog",
            "f9.png.fog", "f10.png.fog", "f11.png.fog",
            "f12.png.fog", "f13.png.fog", "f14.png.fog",
            "f15.png.fog"};

    public static final String FILTER_ID_LOOKUP_01 = "f1.png.fog";
    public static final String FILTER_ID_LOOKUP_02 = "f2.png.fog";
    public static final String FILTER_ID_LOOKUP_03 = "f3.png.fog";
    public static final String FILTER_ID_LOOKUP_04 = "f4.png.fog";
    public static final String FILTER_ID_LOOKUP_05 = "f5.png.fog";
    public static final String FILTER_ID_LOOKUP_06 = "f6.png.fog";
    public static final String FILTER_ID_LOOKUP_07 = "f7.png.fog";
    public static final String FILTER_ID_LOOKUP_08 = "f8.png.fog";
    public static final String FILTER_ID_LOOKUP_09 = "f9.png.fog";
    public static final String FILTER_ID_LOOKUP_10 = "f10.png.fog";
    public static final String FILTER_ID_LOOKUP_11 = "f11.png.fog";
    public static final String FILTER_ID_LOOKUP_12 = "f12.png.fog";
    public static final String FILTER_ID_LOOKUP_13 = "f13.png.fog";
    public static final String FILTER_ID_LOOKUP_14 = "f14.png.fog";
    public static final String FILTER_ID_LOOKUP_15 = "f15.png.fog";

    /**
     * Holds the same eight names as the ELEMENT_ constants below, in declaration order. For
     * example, index 2 is ELEMENT_HOLIDAY3, whose value is "winter.flv" rather than a Holiday
     * name.
     */
    public static final String[] ELEMENT_ARRAY =
            {"Holiday1.flv", "Holiday2.flv", "winter.flv",
                    "Balloon2.flv", "PLANE2.flv", "ARROW1.flv",
                    "PLANE3.flv", "Heart3.flv"};

    public static final String ELEMENT_HOLIDAY1 = "Holiday1.flv";
    public static final String ELEMENT_HOLIDAY2 = "Holiday2.flv";
    public static final String ELEMENT_HOLIDAY3 = "winter.flv";
    public static final String ELEMENT_BALLOON2 = "Balloon2.flv";
    public static final String ELEMENT_PLANE2 = "PLANE2.flv";
    public static final String ELEMENT_ARROW1 = "ARROW1.flv";
    public static final String ELEMENT_PLANE3 = "PLANE3.flv";
    public static final String ELEMENT_HEART3 = "Heart3.flv";
    public static final String SDCARD_OVERLAY_PREFIX = "SDCard_Overlay";
    public static final String SDCARD_ELEMENT_PREFIX = "/.Resource/Element/";
    public static final String SDCARD_ELEMENT_POSTFIX = ".flv";

    /**
     * Holds the same twelve names as the OVERLAY_ constants below, in declaration order. Index 0
     * is OVERLAY_SNOW1 and index 11 is OVERLAY_FASHION1.
     */
    public static final String[] OVERLAY_ARRAY = {"snow1.flv", "snow2.flv", "snow3.flv",
            "Bokeh1.flv", "Bokeh5.flv", "LightLeaks4.flv",
            "LightLeaks1.flv", "OldFilmFrame6.flv", "OldMovie.flv",
            "LoveTheme.flv", "80sOverlay.flv", "FashionOverlay1.flv"};

    public static final String OVERLAY_SNOW1 = "snow1.flv";
    public static final String OVERLAY_SNOW2 = "snow2.flv";
    public static final String OVERLAY_SNOW3 = "snow3.flv";
    public static final String OVERLAY_BOKEH1 = "Bokeh1.flv";
    public static final String OVERLAY_BOKEH5 = "Bokeh5.flv";
    public static final String OVERLAY_LIGHTLEAKS4 = "LightLeaks4.flv";
    public static final String OVERLAY_LIGHTLEAKS1 = "LightLeaks1.flv";
    public static final String OVERLAY_OLDFILMFRAME6 = "OldFilmFrame6.flv";
    public static final String OVERLAY_OLDMOVIE = "OldMovie.flv";
    public static final String OVERLAY_LOVE = "LoveTheme.flv";
    public static final String OVERLAY_NOISE = "80sOverlay.flv";
    public static final String OVERLAY_FASHION1 = "FashionOverlay1.flv";

    /**
     * Lists sixteen caption resource paths in an order that differs from the numbering of CAPTION1
     * to CAPTION17. Every CAPTION constant except CAPTION13 appears here, so index lookups and
     * constant lookups are not interchangeable. Two entries contain spaces in the file name.
     */
    public static final String[] CAPTION_ARRAY = {
            "/Resources/Captions/Titles/Romance1.flv",
            "/Resources/Captions/Titles/Romance2.flv",
            "/Resources/Captions/Titles/xmas1.flv",
            "/Resources/Captions/Titles/xmas2.flv",
            "/Resources/Captions/Titles/newyear.flv",
            "/Resources/Captions/Titles/Doodle_Title.flv",
            "/Resources/Captions/Titles/Emblem title.flv",
            "/Resources/Captions/Titles/Hand_sketch_end_credit.flv",
            "/Resources/Captions/Titles/Hand_sketch_title.flv",
            "/Resources/Captions/Titles/Love_arrow_end_credit.flv",
            "/Resources/Captions/Titles/ChamplinOpenTitle.flv",
            "/Resources/Captions/Titles/Hand_sketch_lower_3rd.flv",
            "/Resources/Captions/Titles/Children_title.flv",
            "/Resources/Captions/Titles/Working_Comp.flv",
            "/Resources/Captions/Titles/80sCaption.flv",
            "/Resources/Captions/Titles/fashion title new.flv",
    };

    public final static String CAPTION1 = "/Resources/Captions/Titles/Doodle_Title.flv";
    public final static String CAPTION2 = "/Resources/Captions/Titles/Emblem title.flv";
    public final static String CAPTION3 = "/Resources/Captions/Titles/Hand_sketch_end_credit.flv";
    public final static String CAPTION4 = "/Resources/Captions/Titles/Hand_sketch_title.flv";
    public final static String CAPTION5 = "/Resources/Captions/Titles/Love_arrow_end_credit.flv";
    public final static String CAPTION6 = "/Resources/Captions/Titles/ChamplinOpenTitle.flv";
    public final static String CAPTION7 = "/Resources/Captions/Titles/Hand_sketch_lower_3rd.flv";
    public final static String CAPTION8 = "/Resources/Captions/Titles/Children_title.flv";
    public final static String CAPTION9 = "/Resources/Captions/Titles/Working_Comp.flv";
    public final static String CAPTION10 = "/Resources/Captions/Titles/xmas1.flv";
    public final static String CAPTION11 = "/Resources/Captions/Titles/xmas2.flv";
    public final static String CAPTION12 = "/Resources/Captions/Titles/newyear.flv";
    /**
     * Unlike the other CAPTION constants, this value is not a resource path and has no entry in
     * CAPTION_ARRAY.
     */
    public final static String CAPTION13 = "text_only1";
    public final static String CAPTION14 = "/Resources/Captions/Titles/Romance1.flv";
    public final static String CAPTION15 = "/Resources/Captions/Titles/Romance2.flv";
    public final static String CAPTION16 = "/Resources/Captions/Titles/80sCaption.flv";
    public final static String CAPTION17 = "/Resources/Captions/Titles/fashion title new.flv";

    private static final String TAG = NativeInterface.class.getSimpleName();

    /**
     * Transition paths have no leading slash, while the caption paths above start with one.
     */
    public static final String[] TRANSITION_ALPHA_ARRAY = {
            "Resources/Transitions/AlphaTransition/FlyInOut1.flv"
    };

    public static final String TRANSITION_ALPHA_FLV1 = "Resources/Transitions/AlphaTransition/FlyInOut1.flv";
    // Caption Effects
    public static final int E_CAPTION_STYLE_NONE = 0;
    /**
     * The style codes run from 0 to 18 with no gaps. They are plain ints, so a renumbered value
     * changes meaning silently for any stored or native use.
     */
    public static final int E_CAPTION_STYLE_NORMAL = 1;
    public static final int E_CAPTION_STYLE_FADE_IN_OUT = 2;
    public static final int E_CAPTION_STYLE_FADE_IN_OUT_CHAR_BY_CHAR = 3;
    public static final int E_CAPTION_STYLE_MOVE_LEFT = 4;
    public static final int E_CAPTION_STYLE_MOVE_TOP = 5;
    public static final int E_CAPTION_STYLE_MOVE_RIGHT = 6;
    public static final int E_CAPTION_STYLE_MOVE_BOTTOM = 7;
    public static final int E_CAPTION_STYLE_BIG_TO_NORMAL = 8;
    public static final int E_CAPTION_STYLE_BIG_TO_NORMAL_TO_FLYOUT = 9;
    public static final int E_CAPTION_STYLE_FLY_OUT = 10;
    public static final int E_CAPTION_STYLE_FLY_IN = 11;
    public static final int E_CAPTION_STYLE_BLUR_IN_OUT = 12;
    public static final int E_CAPTION_STYLE_BLUR_IN_OUT_CHAR_BY_CHAR = 13;
    public static final int E_CAPTION_STYLE_BLUR_BIG_TO_NORMAL = 14;
    public static final int E_CAPTION_STYLE_BLUR_BIG_TO_NORMAL_TO_FLYOUT =
            15;
    public static final int E_CAPTION_STYLE_BLUR_FLY_OUT = 16;
    public static final int E_CAPTION_STYLE_BLUR_FLY_IN = 17;
    public static final int E_CAPTION_STYLE_RANDOM_FADE_IN_OUT = 18;

    /**
     * Each private native method in this class is reached only through a public Java wrapper
     * below, which adds a check, a conversion or a fixed value. The save call receives only the
     * folder path, not the project name.
     */
    private static native boolean nativeSaveProject(String _filePath);

    /**
     * Returns the media paths that the native loader reports; loadProject filters and counts them.
     */
    private static native ArrayList<String> nativeLoadProject(String _filePath, String _fileName);

    private static native void nativeSetCaptionText(int clipID, String text, int width);

    private static native void recycleClipButThis(NativeClip clip);

    public static native ArrayList<NativeSpeedMark> getClipSpeedMarks(int aClipID);

    public static native boolean addClipSpeedMark(NativeClip mClip, long currentTime,
                                                  double speed);

    public static native boolean clearClipSpeedMark(NativeClip mClip);

    public static native void changeClipMediaFile(NativeClip mClip, String uri,
                                                  String uuid, String path);

    public static native void nativeInit(boolean enable, String filesPath, String externalPath);

    public static native void nativeUninit();

    public static native double seek(int trackType, double curT, int isTracePos);

    public static native void trimClip(InterfaceClip iClip, long startT, long endT);

    public static native void printTrackStatus(int trackType);

    public static native int getCurrentVideoClipIndex();

    public static native boolean getSample(int type, MediaInfoUpdate sampleInfo);

    public static native boolean getSample2(int type, INLEObserver iNLEObserver,
                                            MediaInfoUpdate sampleInfo);

    public static native int copyBitmap(Bitmap srcFrameImage, Bitmap copyFrameImage);

    public static native int nativeBlur(Bitmap bmp, int d);

    public static native void removeTextPart(Bitmap bmpSrc, Bitmap bmpDst, int top, int bottom);

    public static native void forceCaptionRedraw(int aClipID);

    public static native void initCaption(int aClipID, boolean dontClone);

    public static native void clearAllClip();

    public static native boolean removeClip(InterfaceClip clip);

    public static native void InitialClip(NativeClip nlClip);

    public static native NativeClip getMusicClipFromProject();

    public static native int getCaptionColor(int aClipID, int aTextID);

    public static native void setCaptionColor(int aClipID, int color, int aTextID);

    public static native int getRenderWidth();

    public static native int getRenderHeight();

    public static native void setCaptionStartTimeAndDuration(int aClipID, int start, int duration,
                                                             int aTextID);

    public static native int getCaptionCount(int aClipID);

    public static native int getKeyOfCaptionPosition(int aClipID, int acap);

    public static native void restoreCaption(int aClipID, int aTextID);

    public static native void backupCaption(int aClipID);

    public static native void deleteCaption(int aClipID, int aTextID);

    public static native int getCaptionStartTime(int aClipID, int aTextID);

    public static native int getCaptionEndTime(int aClipID, int aTextID);

    public static native void releaseCaptionBackupResource();

    public static native int addMoreCaption(int aClipID, int captionStartTime);

    public static native void setCaptionFontName(int aClipID, String mFontName, int aTextID);

    public static native String getCaptionFontName(int aClipID, int aTextID);

    public static native int getRenderBackgoundType();

    public static native void setRenderBackgoundType(int aType);

    public static native void setCubeBuffer(float[] aBuffer);

    public static native void setClipMute(int aClipID, boolean mute);

    public static native void setClipRotate(int aIClip, float angle);

    public static native int setClipTransitionType(int aClipIndex, int mainType,
                                                   int subType1, String extDatafp, int duration);

    public static native int getClipTransitionTypeMain(int aClipIndex);

    public static native int getClipTransitionTypeSub(int aClipIndex);

    public static native void setClipAudioEffect(int aClipID, int aEffectType);

    public static native void setClipPosition(InterfaceClip iClip, int position);

    public static native boolean swapClipPosition(int srcClipPos, int destClipPos);

    public static native int getClipPosition(NativeClip iClip);

    public static native void setClipVolumeRate(int aClipID, int aVolumeRate);

    public static native int getClipVolumeRate(int aClipID);

    public static native String getCaptionText(int aClipID, int aTextID);

    public static native void setCaptionTextRegion(int aClipID, int left, int top,
                                                   int right, int bottom, int aTextID);

    public static native int getCaptionAlignment(int aClipID, int aTextID);

    public static native void setCaptionAlignment(int aClipID, int aAlignment, int aTextID);

    public static native void setRenderParam(int aType, int aAction, double aValue);

    public static native int reverseAndResampleAudio(ByteBuffer addr_src,
                                                     ByteBuffer addr_out, int sampleRate_src, int channels_src,
                                                     int bytesPerSample_temp,
                                                     int frame_buffer_total_bytes, int finalTotalDataLen,
                                                     int actionMode);

    /**
     * The start and duration are longs; the only caller in this class passes zero as the start.
     */
    private static native void setClipStartTimeAndDuration(InterfaceClip intfClip,
                                                           long newStartTrackTime, long newDuration);

    public static native int setCurrentEditClipPos(long aPos);

    public static native void setRenderMode(int mode);

    public static native int getRenderMode();

    public static native boolean isCaptionVisible(int aClipID);

    public static native void setCaptionVisible(int aClipID, boolean bVisible);

    public static native boolean isCurrentDoTransition();

    public static native double forward(int type);

    public static native long getUserLongValue(String key);

    public static native void removeUserValue(String key);

    public static native void getUserStringValue(String key);

    public static native void setUserLongValue(String key, long value);

    public static native void setUserStringValue(String key, String value);

    private static native void setClipLookupTableIntensity(int aClipID, float intensity);

    private static native float getClipLookupTableIntensity(int aClipID);

    public static native void setThemeId(int themeId);

    public static native int getThemeId();

    public static native int getChamplinTypeForTheme();

    public static native void setChamplinTypeForTheme(int aChamplinTypeForTheme);

    public static native int getMirrorTypeForTheme();

    public static native void setMirrorTypeForTheme(int aMirrorTypeForTheme);

    /**
     * Returns a ByteBuffer created by native code; its lifetime is managed natively rather than by
     * the Java heap allocator.
     */
    public static native ByteBuffer allocNativeBuffer(long size);

    public static native void freeNativeBuffer(ByteBuffer directBuffer);

    public static native void renderToFrameBuffer(int aScaleH, int aScaleV);

    public static native ArrayList<NativeClip> getClipsFromProject();

    public static native String getClipInfo(int aIClip, int aKey);

    public static native long getClipDuration(int aIClip);

    /**
     * Callers in this class treat the returned start and end values as seconds and multiply them
     * by 1000 to get milliseconds. The boolean picks the track timeline (true) or the player
     * timeline (false), as resetAttachClipPositionAndDuration uses them.
     */
    public static native double getClipEndTime(int aIClip, boolean bPlayer);

    public static native double getClipStartTime(int aIClip, boolean bPlayer);

    /**
     * The track time here is in the same unscaled double units that getClipStartTime returns, so
     * resetAttachClipPositionAndDuration passes the start through without multiplying it.
     */
    public static native void setClipTrackPosition(int aIClip, double aTrackTime);

    public static native void setClipVideoEffect(int aIClip, String aEffectData, boolean bClear);

    public static native void setClipVideoEffectAndParam(int aIClip, String aEffectData,
                                                         int aPIndex, boolean bClear);

    public static native void removeClipVideoEffectById(int aIClip, String aEffectData);

    public static native double getStreamDuration();

    public static native double getCurrentTrackTime(int idx);

    public static native long changePlayerTimeToNleTime(int aIClip, long playertime);

    public static native long changeNleTime2PlayerTime(int aIClip, long nletime);

    public static native int getCaptionFontSize(int aClipID, int aTextID);

    public static native InterfaceClip addClip(int type, String name);

    public static native NativeClip addClipByDownloadResource(int type, String uuid);

    public static native void setCaptionFrameCount(int aClipID, int aTextID, int aFrameCount);

    public static native void setCaptionCustomizedStyle(int aClipID, int aTextID, int aStyle);

    public static native int getCaptionCustomizedStyle(int aClipID, int aTextID);

    public static native int getCaptionFrameCount(int aClipID);

    public static native int getCaptionDemoVideoFrame(int aClipID);

    public static native RectF getCaptionTextRegion(int aClipID, int aTextID);

    private static native int setClipFadeTime(int aIClip, long fadeInDur, long fadeOutDur);

    private static native long getClipFadeTime(int aIClip, boolean isFadeInDur);

    public static native void setClipMediaInfo(NativeClip intfClip, String uuid,
                                                String originPath, String workPath);

    public static native int setTimeLineMode(int aMode);

    static {
        // Runs once, when the class is first initialised, and loads every library in this fixed
        // order, with JniInterface last. A failed load throws UnsatisfiedLinkError from class
        // initialisation, which leaves every native method in the class unusable.
        System.loadLibrary("JpegEngine");
        System.loadLibrary("PngEngine");
        System.loadLibrary("iconv");
        System.loadLibrary("nleAndroidUtil");
        System.loadLibrary("FFmpegWrapper");
        System.loadLibrary("FFmpegCache");
        System.loadLibrary("xml2");
        System.loadLibrary("nleOpenXml");
        System.loadLibrary("ComSupport");
        System.loadLibrary("nleXml");
        System.loadLibrary("nleNLEMemoryPool");
        System.loadLibrary("nleMultiMediaSDKHelper");
        System.loadLibrary("filterplugs");
        System.loadLibrary("nleAVFileResourceMgr");
        System.loadLibrary("nleSubPicMgr");
        System.loadLibrary("nleEffectMgr");
        System.loadLibrary("nleTransitionMgr");
        System.loadLibrary("nleCaptionMgr");
        System.loadLibrary("nleResource");
        System.loadLibrary("nleService");
        System.loadLibrary("JniInterface");
    }

    /**
     * Passes the text through MixedTextConverter.convertLines before handing it to native code.
     * aTextID goes in as the third native argument.
     */
    public static void setCaptionText(int aClipID, String mText, int aTextID) {
        nativeSetCaptionText(aClipID, MixedTextConverter.convertLines(mText),
                aTextID);
    }

    /**
     * Uses position 0, so the result is the key of the first caption in the clip. Callers pass
     * that key as aTextID to the caption getters and setters.
     */
    public static int getDefaultCaptionKey(int aClipID) {
        return NativeInterface.getKeyOfCaptionPosition(aClipID, 0);
    }

    /**
     * Checks five entries under the files directory in a fixed order: both XML files, the
     * Resources folder, then two logo videos in Resources/SimpleVideo. The nested ifs stop at the
     * first missing entry, so the result is true only if all five exist. prepareNLEReource creates
     * these same entries.
     */
    public static boolean checkNLEResource(Context context) {
        String filesPath = context.getFilesDir().getAbsolutePath();
        boolean ret = FileUtils.fileExists(filesPath + File.separator + "NLEResourceLib.xml");
        if (ret) {
            ret = FileUtils.fileExists(filesPath + File.separator + "NLEService.xml");
            if (ret) {
                ret = FileUtils.fileExists(filesPath + File.separator + "Resources");
                if (ret) {
                    ret = FileUtils.fileExists(filesPath + File.separator
                            + "Resources" + File.separator + "SimpleVideo"
                            + File.separator + "logo_anim_720.mp4");
                    if (ret) {
                        ret = FileUtils.fileExists(filesPath + File.separator
                                + "Resources" + File.separator + "SimpleVideo"
                                + File.separator + "logo_anim_720p.mp4");
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Checks the same files as the overload above, but only when the stored "resource_size"
     * preference equals resourceSize. If the preference was never written, the default of -2 makes
     * the comparison fail for any real size, and the method returns false without touching the
     * disk. For example, a stored 1000 and a passed 1200 give false even if every file exists.
     */
    public static boolean checkNLEResource(Context context, long resourceSize) {
        String filesPath = context.getFilesDir().getAbsolutePath();
        boolean ret = false;

        long assetSize = PrefUtils.getLong("resource_size", -2L);
        if (assetSize == resourceSize) {
            ret = FileUtils.fileExists(filesPath + File.separator + "NLEResourceLib.xml");
            if (ret) {
                ret = FileUtils.fileExists(filesPath + File.separator + "NLEService.xml");
                if (ret) {
                    ret = FileUtils.fileExists(filesPath + File.separator + "Resources");
                    if (ret) {
                        ret = FileUtils.fileExists(filesPath + File.separator
                                + "Resources" + File.separator + "SimpleVideo"
                                + File.separator + "logo_anim_720.mp4");
                        if (ret) {
                            ret = FileUtils.fileExists(filesPath + File.separator
                                    + "Resources" + File.separator + "SimpleVideo"
                                    + File.separator + "logo_anim_720p.mp4");
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Resets the shared FileUtils byte counter and sets the listener before any copying, so
     * progress starts from zero for this run. Both settings are static state in FileUtils, so two
     * overlapping runs would share one counter and one listener. The method then copies the two
     * XML files and the Resources folder from the assets.
     */
    public static void prepareNLEReource(Context context, ProgressListener listener) {
        FileUtils.setCopiedBytes(0);
        FileUtils.setProgressListener(listener);
        FileUtils.copyAssetToFiles(context, "NLEResourceLib.xml");
        FileUtils.copyAssetToFiles(context, "NLEService.xml");
        FileUtils.copyAssetDir(context, "Resources");
    }

    /**
     * Removes exactly what prepareNLEReource copies. The Resources folder needs recursive
     * deletion, while the two XML files are single files.
     */
    public static void deleteNLEResource(Context context) {
        String filesPath = context.getFilesDir().getAbsolutePath();
        FileUtils.deleteFile(filesPath + File.separator + "NLEResourceLib.xml");
        FileUtils.deleteFile(filesPath + File.separator + "NLEService.xml");
        FileUtils.deleteRecursively(filesPath + File.separator + "Resources");
    }

    /**
     * Gives the engine the app's internal files directory, where prepareNLEReource places the
     * resources, and a FilmoraGo folder under the external storage root. The first argument is
     * always true.
     */
    public static void init(Context context) {
        nativeInit(true, context.getFilesDir().getAbsolutePath(),
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "FilmoraGo");
    }

    public static void uninit() {
        nativeUninit();
    }

    /**
     * An empty or null folder returns false without calling native code. Otherwise any existing
     * file at folder/projectName is deleted first, and the result of the native save is returned.
     * The native save receives only the folder path.
     */
    public static boolean saveProject(String _folderPath, String projectName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(_folderPath)) {
            File file = new File(_folderPath + File.separator + projectName);
            if (file.exists()) {
                file.delete();
            }

            ret = nativeSaveProject(_folderPath);
        }

        return ret;
    }

    /**
     * Returns how many distinct missing media paths the native loader reported. Null entries are
     * skipped, paths with no extension are skipped, and duplicates are counted once. For example,
     * ["a.mp4", "a.mp4", "dir", null] gives 1. An empty folder, a project file that does not
     * exist, or a file that TimelineFileChecker rejects also gives 0 and never reaches native
     * code, so 0 does not by itself show that a load happened.
     */
    public static int loadProject(String _folderPath, String projectName) {
        ArrayList<String> noFileList = new ArrayList<String>();
        if (!TextUtils.isEmpty(_folderPath)) {
            File projectFile = new File(_folderPath + File.separator + projectName);
            if (projectFile.exists()
                    && new TimelineFileChecker().isValidProject(
                    _folderPath + File.separator + projectName)) {
                ArrayList<String> list = nativeLoadProject(_folderPath, projectName);
                if (list != null && list.size() >= 1) {
                    AppLog.info(TAG, "miss file size = " + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        String mediaPath = list.get(i);

                        if (mediaPath == null) {
                            continue;
                        }

                        boolean hasMediaPathExtension = !(MediaPaths.getExtension(mediaPath).isEmpty());

                        if (hasMediaPathExtension && !noFileList.contains(mediaPath)) {
                            noFileList.add(mediaPath);
                        }
                    }
                    AppLog.info(TAG, "this project miss media file size = " + noFileList.size());
                }
            }
        }

        return noFileList.size();
    }

    public static void setClipStartTimeDurationSuitableLocation(InterfaceClip intfClip,
                                                                long newStartTrackTime, long newDuration) {
        if (intfClip.getClipType() != 2 && intfClip.getClipType() != 3 && intfClip.getClipType() != 4
                && intfClip.getClipType() != 5 && intfClip.getClipType() != 7 && intfClip.getClipType() == 8) {
            // no type-specific placement
        }
        // Whatever the clip type, the native call gets a start of 0 and the new duration;
        // newStartTrackTime is not forwarded.
        setClipStartTimeAndDuration(intfClip, 0L, newDuration);
    }

    /**
     * Returns false for a null main clip or when there is no RenderService instance, and true
     * otherwise, including when the subtitle clip is removed. Each attached clip is re-timed from
     * the main clip's track start, converted from seconds to milliseconds, and then moved to that
     * start with setClipTrackPosition.
     */
    public static boolean resetAttachClipPositionAndDuration(NativeClip mainClip) {
        RenderService service = RenderService.getInstance();
        if (mainClip == null) {
            return false;
        }
        if (service == null) {
            return false;
        }

        double mainStartTrackTime = NativeInterface.getClipStartTime(mainClip.getVideoClipId(), true);
        long mainDuration = NativeInterface.getClipDuration(mainClip.getVideoClipId());

        InterfaceClip tmpClip = mainClip.getAttachSubClip();
        if (tmpClip != null) {
            long srcDur = tmpClip.getSrcDuration();
            // A sub clip keeps its own source duration only if that duration lies in
            // 1..mainDuration; otherwise it takes the main duration. For example, with a main
            // duration of 5000: a source duration of 3000 stays 3000, 8000 becomes 5000, and 0
            // becomes 5000.
            if (srcDur <= 0 || srcDur > mainDuration) {
                NativeInterface.setClipStartTimeDurationSuitableLocation(tmpClip, (long) (mainStartTrackTime * 1000), mainDuration);
            } else {
                NativeInterface.setClipStartTimeDurationSuitableLocation(tmpClip, (long) (mainStartTrackTime * 1000), srcDur);
            }
            NativeInterface.setClipTrackPosition(tmpClip.getVideoClipId(), mainStartTrackTime);
        }

        tmpClip = mainClip.getAttachOverlayClip();
        if (tmpClip != null) {
            // The overlay always spans the full main duration, whatever its own source duration.
            NativeInterface.setClipStartTimeDurationSuitableLocation(tmpClip, (long) (mainStartTrackTime * 1000), mainDuration);
            NativeInterface.setClipTrackPosition(tmpClip.getVideoClipId(), mainStartTrackTime);
        }
        tmpClip = mainClip.getAttachCaptionClip();
        if (tmpClip != null) {
            long srcDur = tmpClip.getSrcDuration();
            // Uses the same clamping rule as the sub clip: a source duration of 0, a negative one,
            // or one longer than the main clip is replaced by mainDuration.
            if (srcDur <= 0 || srcDur > mainDuration) {
                NativeInterface.setClipStartTimeDurationSuitableLocation(tmpClip, (long) (mainStartTrackTime * 1000), mainDuration);
            } else {
                NativeInterface.setClipStartTimeDurationSuitableLocation(tmpClip, (long) (mainStartTrackTime * 1000), srcDur);
            }
            NativeInterface.setClipTrackPosition(tmpClip.getVideoClipId(), mainStartTrackTime);
        }
        tmpClip = mainClip.getAttachSubTitleClip();
        if (tmpClip != null) {
            // The subtitle clip is stretched to the main duration before its individual captions
            // are checked against the main clip's window.
            tmpClip.setSrcDuration(mainDuration);
            NativeInterface.setClipStartTimeDurationSuitableLocation(tmpClip, (long) (mainStartTrackTime * 1000), mainDuration);
            NativeInterface.setClipTrackPosition(tmpClip.getVideoClipId(), mainStartTrackTime);

            // Reads the main clip's start on the player timeline (false) and scales it from
            // seconds to milliseconds. The end of the window is that start plus the duration. For
            // example, a start of 2.0 and a duration of 5000 give a window of 2000 to 7000. The
            // int casts assume both values fit in an int.
            int mainStartTimeInSub = (int) (NativeInterface.getClipStartTime(mainClip.getVideoClipId(), false) * 1000);
            int captionStartTime = 0;
            int captionEndTime = 0;
            int ikey = 0;
            int mainEndTimeInSub = mainStartTimeInSub + (int) mainDuration;
            if (-1 != mainStartTimeInSub && -1 != mainEndTimeInSub) {
                int count = NativeInterface.getCaptionCount(tmpClip.getVideoClipId());
                for (int i = 0; i < count; i++) {
                    ikey = NativeInterface.getKeyOfCaptionPosition(tmpClip.getVideoClipId(), i);
                    captionStartTime = NativeInterface.getCaptionStartTime(tmpClip.getVideoClipId(), ikey);
                    captionEndTime = NativeInterface.getCaptionEndTime(tmpClip.getVideoClipId(), ikey);
                    // The original length of the caption, used when the caption is shifted rather
                    // than cut at the window end.
                    final int durtime = captionEndTime - captionStartTime;
                    // captions starting after the clip end or with less than a second left are dropped
                    if (mainEndTimeInSub < captionStartTime
                            || (mainEndTimeInSub - captionStartTime) < 1000) {
                        // Deleting at index i shifts later captions down one slot. Decrementing i
                        // and count makes the loop revisit the same index with the correct bound.
                        // For example, with a window end of 7000, a caption from 6500 to 8000 has
                        // only 500 left and is deleted here.
                        NativeInterface.deleteCaption(tmpClip.getVideoClipId(), ikey);
                        tmpClip.removeCaptionAttribute(ikey);
                        i--;
                        count--;
                        // Once the last caption is gone, the subtitle clip is removed from the
                        // engine and detached from the main clip by its type. The loop stops,
                        // because tmpClip no longer has captions to visit.
                        if (NativeInterface.getCaptionCount(tmpClip.getVideoClipId()) == 0) {
                            NativeInterface.removeClip(tmpClip);
                            mainClip.removeDecorator(tmpClip.getClipType());
                            break;
                        }
                    } else {
                        // A caption that starts inside the window and runs past its end keeps its
                        // start and is cut at the window end. For example, a window of 2000 to
                        // 7000 and a caption from 4000 to 9000 give a start of 4000 and a duration
                        // of 3000.
                        if (mainEndTimeInSub < captionEndTime && mainStartTimeInSub <= captionStartTime) {
                            NativeInterface.setCaptionStartTimeAndDuration(tmpClip.getVideoClipId(), captionStartTime, mainEndTimeInSub - captionStartTime, ikey);
                        } else {
                            // The start is made relative to the main clip, and a caption that
                            // begins before the main clip is pinned to 0. The length is then
                            // capped so that it does not run past mainDuration. For example, with
                            // a window start of 2000: a caption from 3000 to 4000 becomes start
                            // 1000 with duration 1000, and a caption from 1000 to 3000 becomes
                            // start 0 with duration 2000.
                            int newStart = captionStartTime - mainStartTimeInSub;
                            if (mainStartTimeInSub > captionStartTime) {
                                newStart = 0;
                            }
                            final int newDuration = newStart + durtime > mainDuration ? ((int) mainDuration - newStart) : durtime;
                            NativeInterface.setCaptionStartTimeAndDuration(tmpClip.getVideoClipId(), newStart, newDuration, ikey);
                        }
                    }
                }
            }
            return true;
        }

        return true;
    }

    /**
     * Resets the attached clips of every video clip of the render service.
     *
     * @return always false
     */
    public static boolean resetAllAttachClipPositionAndDuration() {
        // Returns false when there is no RenderService. Each clip in the list is passed to
        // resetAttachClipPositionAndDuration, whose own result is ignored.
        RenderService service = RenderService.getInstance();
        if (service == null) {
            return false;
        }

        ArrayList<NativeClip> allClips = service.getVideoClips();
        // The loop runs only when the list holds more than one clip, so a null list, an empty list
        // or a one-clip list changes nothing.
        if (allClips != null && allClips.size() > 1) {
            for (int i = 0; i < allClips.size(); i++) {
                resetAttachClipPositionAndDuration(allClips.get(i));
            }
        }

        return false;
    }

    /**
     * Each enabled fade gets a fixed duration of 1600, and a disabled one gets 0. The two fades
     * are set together in one native call, so calling this with one flag false clears that fade
     * even if it was set before.
     */
    public static void setClipFadeInOut(int aIClip, boolean bFadeIn, boolean bFadeOut) {
        setClipFadeTime(aIClip, bFadeIn ? 1600L : 0L, bFadeOut ? 1600L : 0L);
    }

    /**
     * Reports a fade as present when the native fade time for the chosen side is greater than
     * zero, so a fade set through setClipFadeInOut with true reads back as true.
     */
    public static boolean isClipHaveFadeInOut(int aIClip, boolean isFadeInCond) {
        return getClipFadeTime(aIClip, isFadeInCond) > 0;
    }

    /**
     * A null clip is ignored. Otherwise the native intensity is set first and then mirrored onto
     * the Java clip, so both sides hold the same value afterwards.
     */
    public static void setClipLookupTableIntensity(NativeClip iClip, float intensity) {
        if (iClip != null) {
            NativeInterface.setClipLookupTableIntensity(iClip.getVideoClipId(), intensity);
            iClip.setFilterIntensity(intensity);
        }
    }

    /**
     * A null clip yields 1.0f. For a non-null clip the value is read from native code, not from
     * the intensity cached on the NativeClip.
     */
    public static float getClipLookupTableIntensity(NativeClip iClip) {
        if (iClip == null) {
            return 1.0f;
        }

        return NativeInterface.getClipLookupTableIntensity(iClip.getVideoClipId());
    }

    /**
     * Passes a freshly built NativeClip as the clip to keep, so that no existing clip is singled
     * out for keeping. The method then requests a garbage collection and sleeps 200 ms on the
     * calling thread, so it should not run where blocking matters. An interrupt during the sleep
     * is only printed.
     */
    public static void recycleAllClip() {
        NativeInterface.recycleClipButThis(new NativeClip());
        System.gc();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
