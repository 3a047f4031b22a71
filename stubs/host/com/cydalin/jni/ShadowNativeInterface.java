/*
 * Keeps all timeline state in static fields guarded by the class lock, which Robolectric's
 * @Resetter clears between tests, so ids count up from 1 again after each reset. The order of
 * mainTrack alone gives each main clip's start, the stream length and the current clip index, so
 * removing or trimming a clip shifts later clips and clamps the video and audio times. Saving
 * writes the main-track clips in order, then the rest. Loading rebuilds the clips with new ids and
 * relinks their attachments through the ids that were saved.
 */
package com.cydalin.jni;

import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.Xml;

import com.cydalin.filmorago.media.clip.MediaInfoUpdate;
import com.cydalin.filmorago.panel.PanelHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain stand-in for the app's native video engine (the NLE libraries that NativeInterface
 * loads), for running the app under Robolectric. It is not the engine: it draws no pixels and
 * mixes no sound. It keeps the timeline's bookkeeping so that the Java side runs: clips get ids
 * and the classes their callers cast to, clip times follow what is added, trimmed and moved, the
 * video and audio tracks advance 40 ms a frame and give silence, captions keep their texts and
 * times, and a project is saved as a plain XML file that TimelineFileChecker accepts and that
 * loading reads back. Natives it does not answer keep Robolectric's default (0, false, null).
 */
@Implements(value = NativeInterface.class, isInAndroidSdk = false)
public class ShadowNativeInterface {
    /** One engine frame. */
    private static final double FRAME_SECONDS = 0.04;
    /** Length of an image, and of media whose length cannot be read. */
    private static final long DEFAULT_DURATION_MS = 3000;
    private static final int SAMPLE_RATE = 44100;

    /** A clip of the timeline. Scalar engine state (rotation, effect, volume, ...) is in attrs. */
    private static final class Entry {
        final int id;
        final int type;
        String path;
        InterfaceClip clip;
        long sourceMs;
        long trimStartMs = 0;
        long trimEndMs = -1;
        long trackStartMs = 0;
        long durationMs = -1;
        final Map<String, String> attrs = new HashMap<>();
        final LinkedHashMap<Integer, Map<String, String>> captions = new LinkedHashMap<>();
        final ArrayList<NativeSpeedMark> speedMarks = new ArrayList<>();

        Entry(int id, int type, String path) {
            this.id = id;
            this.type = type;
            this.path = path;
        }

        /** Timeline length: the trimmed source; images and decorations take any length. */
        long length() {
            if (durationMs >= 0 && type != 0 && type != 1 && type != 6) {
                return durationMs;
            }
            long end = trimEndMs < 0 ? sourceMs : (type == 1 ? trimEndMs : Math.min(trimEndMs, sourceMs));
            return Math.max(0, end - Math.max(0, trimStartMs));
        }
    }

    private static final ArrayList<Entry> mainTrack = new ArrayList<>();
    private static final LinkedHashMap<Integer, Entry> clips = new LinkedHashMap<>();
    private static final Map<String, String> settings = new HashMap<>();
    private static int nextId = 1;
    private static double videoTime = 0;
    private static double audioTime = 0;

    @Resetter
    public static synchronized void reset() {
        mainTrack.clear();
        clips.clear();
        settings.clear();
        nextId = 1;
        videoTime = 0;
        audioTime = 0;
    }

    // ---- clips ----

    private static Entry entry(int id) {
        return clips.get(id);
    }

    private static Entry entry(InterfaceClip clip) {
        return clip == null ? null : clips.get(clip.getVideoClipId());
    }

    private static long readDurationMs(String path, int type) {
        Long duration = type == 0 || type == 4 || type == 6 ? mediaDurationMs(path) : null;
        return duration != null ? duration : DEFAULT_DURATION_MS;
    }

    /** A media file's length as MediaMetadataRetriever reads it; null when it cannot be read. */
    static Long mediaDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
            }
        }
    }

    /** Types 0 (video) and 1 (image) go on the main track, 6 is the music, the rest decorate. */
    private static synchronized Entry newEntry(int type, String path, long sourceMs) {
        Entry e = new Entry(nextId++, type, path);
        e.sourceMs = sourceMs;
        InterfaceClip clip = type == NativeClip.CLIP_TYPE_CAPTION ? new CaptionClip()
                : type == NativeClip.CLIP_TYPE_SUBTITLE ? new SubTitleClip() : new NativeClip();
        clip.setVideoClipId(e.id);
        clip.setClipType(type);
        if (type == NativeClip.CLIP_TYPE_MEDIA || type == NativeClip.CLIP_TYPE_MUSIC
                || type == NativeClip.CLIP_TYPE_SUBVIDEO) {
            clip.setAudioClipId(e.id);
        }
        if (type == NativeClip.CLIP_TYPE_CAPTION) {
            e.captions.put(0, new HashMap<String, String>());
        }
        e.clip = clip;
        clips.put(e.id, e);
        if (type == NativeClip.CLIP_TYPE_MEDIA || type == NativeClip.CLIP_TYPE_IMAGE) {
            mainTrack.add(e);
        }
        return e;
    }

    @Implementation
    protected static InterfaceClip addClip(int type, String name) {
        if (name == null) {
            return null;
        }
        return newEntry(type, name, readDurationMs(name, type)).clip;
    }

    /** A downloaded caption would not be a NativeClip, so that type fails. */
    @Implementation
    protected static NativeClip addClipByDownloadResource(int type, String uuid) {
        if (uuid == null || type == NativeClip.CLIP_TYPE_CAPTION) {
            return null;
        }
        return (NativeClip) newEntry(type, uuid, readDurationMs(uuid, type)).clip;
    }

    @Implementation
    protected static synchronized boolean removeClip(InterfaceClip clip) {
        Entry e = entry(clip);
        if (e == null) {
            return false;
        }
        clips.remove(e.id);
        mainTrack.remove(e);
        clampTimes();
        return true;
    }

    @Implementation
    protected static synchronized void clearAllClip() {
        mainTrack.clear();
        clips.clear();
        videoTime = 0;
        audioTime = 0;
    }

    @Implementation
    protected static void nativeUninit() {
        clearAllClip();
    }

    @Implementation
    protected static synchronized void trimClip(InterfaceClip clip, long startT, long endT) {
        Entry e = entry(clip);
        if (e != null) {
            e.trimStartMs = startT;
            e.trimEndMs = endT;
            clampTimes();
        }
    }

    @Implementation
    protected static synchronized void setClipStartTimeAndDuration(InterfaceClip clip, long start, long duration) {
        Entry e = entry(clip);
        if (e != null) {
            e.durationMs = duration;
        }
    }

    @Implementation
    protected static synchronized void setClipTrackPosition(int id, double trackTime) {
        Entry e = entry(id);
        if (e != null) {
            e.trackStartMs = (long) (trackTime * 1000);
        }
    }

    @Implementation
    protected static synchronized boolean swapClipPosition(int src, int dst) {
        if (src < 0 || dst < 0 || src >= mainTrack.size() || dst >= mainTrack.size()) {
            return false;
        }
        Collections.swap(mainTrack, src, dst);
        return true;
    }

    @Implementation
    protected static synchronized int getClipPosition(NativeClip clip) {
        return mainTrack.indexOf(entry(clip));
    }

    @Implementation
    protected static synchronized void setClipPosition(InterfaceClip clip, int position) {
        Entry e = entry(clip);
        if (e != null && mainTrack.remove(e)) {
            mainTrack.add(Math.max(0, Math.min(position, mainTrack.size())), e);
        }
    }

    @Implementation
    protected static synchronized String getClipInfo(int id, int key) {
        Entry e = entry(id);
        if (e == null) {
            return null;
        }
        return key == 0 ? e.path : value(e.attrs, key == 1 ? "forward" : "reverse", "");
    }

    @Implementation
    protected static synchronized void changeClipMediaFile(NativeClip clip, String uri, String forward, String reverse) {
        Entry e = entry(clip);
        if (e != null) {
            e.path = uri;
            e.attrs.put("forward", forward);
            e.attrs.put("reverse", reverse);
        }
    }

    @Implementation
    protected static synchronized void setClipMediaInfo(NativeClip clip, String uuid, String forward, String reverse) {
        changeClipMediaFile(clip, uuid, forward, reverse);
    }

    // ---- time ----

    private static double streamSeconds() {
        long total = 0;
        for (Entry e : mainTrack) {
            total += e.length();
        }
        return total / 1000.0;
    }

    private static long mainStartMs(Entry e) {
        long start = 0;
        for (Entry m : mainTrack) {
            if (m == e) {
                return start;
            }
            start += m.length();
        }
        return e.trackStartMs;
    }

    private static void clampTimes() {
        double end = streamSeconds();
        videoTime = Math.min(videoTime, end);
        audioTime = Math.min(audioTime, end);
    }

    @Implementation
    protected static synchronized double getStreamDuration() {
        return streamSeconds();
    }

    @Implementation
    protected static synchronized double getCurrentTrackTime(int track) {
        return track == 0 ? videoTime : audioTime;
    }

    @Implementation
    protected static synchronized double seek(int track, double time, int hq) {
        double t = Math.max(0, Math.min(time, streamSeconds()));
        if (track == 0) {
            videoTime = t;
        } else {
            audioTime = t;
        }
        return t;
    }

    /** One frame further, stopping a frame before the end. */
    @Implementation
    protected static synchronized double forward(int type) {
        videoTime = Math.max(videoTime, Math.min(videoTime + FRAME_SECONDS, streamSeconds() - FRAME_SECONDS));
        return videoTime;
    }

    /** One frame of 16-bit stereo silence at the audio track's time; no chunk on an empty stream. */
    @Implementation
    protected static synchronized boolean getSample(int type, MediaInfoUpdate info) {
        double end = streamSeconds();
        if (end <= 0) {
            info.chunk = null;
            info.chunkSize = 0;
            return false;
        }
        int size = (int) (SAMPLE_RATE * FRAME_SECONDS) * 4;
        info.chunk = new byte[size];
        info.chunkSize = size;
        info.channelCount = 2;
        info.sampleRate = SAMPLE_RATE;
        info.bitPerSample = 16;
        audioTime = Math.min(audioTime + FRAME_SECONDS, end);
        info.currentTimeUs = (long) (audioTime * 1000000);
        return true;
    }

    @Implementation
    protected static synchronized int getCurrentVideoClipIndex() {
        long now = (long) (videoTime * 1000);
        long start = 0;
        for (int i = 0; i < mainTrack.size(); i++) {
            start += mainTrack.get(i).length();
            if (now < start) {
                return i;
            }
        }
        return Math.max(0, mainTrack.size() - 1);
    }

    @Implementation
    protected static synchronized double getClipStartTime(int id, boolean onTrack) {
        Entry e = entry(id);
        if (e == null) {
            return -1;
        }
        return (onTrack ? mainStartMs(e) : Math.max(0, e.trimStartMs)) / 1000.0;
    }

    @Implementation
    protected static synchronized double getClipEndTime(int id, boolean onTrack) {
        Entry e = entry(id);
        if (e == null) {
            return -1;
        }
        return ((onTrack ? mainStartMs(e) : Math.max(0, e.trimStartMs)) + e.length()) / 1000.0;
    }

    @Implementation
    protected static synchronized long getClipDuration(int id) {
        Entry e = entry(id);
        return e == null ? 0 : e.length();
    }

    @Implementation
    protected static synchronized long changeNleTime2PlayerTime(int id, long nleTime) {
        Entry e = entry(id);
        return e == null ? nleTime : nleTime + Math.max(0, e.trimStartMs);
    }

    @Implementation
    protected static synchronized long changePlayerTimeToNleTime(int id, long playerTime) {
        Entry e = entry(id);
        return e == null ? playerTime : playerTime - Math.max(0, e.trimStartMs);
    }

    // ---- render settings, effects, audio ----

    private static String value(Map<String, String> map, String key, String fallback) {
        String v = map.get(key);
        return v != null ? v : fallback;
    }

    private static synchronized void setAttr(int id, String key, Object v) {
        Entry e = entry(id);
        if (e != null) {
            e.attrs.put(key, String.valueOf(v));
        }
    }

    private static synchronized String attr(int id, String key, String fallback) {
        Entry e = entry(id);
        return e == null ? fallback : value(e.attrs, key, fallback);
    }

    /** Called as (width, height, frame rate). */
    @Implementation
    protected static synchronized void setRenderParam(int type, int action, double value) {
        settings.put("width", String.valueOf(type));
        settings.put("height", String.valueOf(action));
    }

    @Implementation
    protected static synchronized int getRenderWidth() {
        return Integer.parseInt(value(settings, "width", "1280"));
    }

    @Implementation
    protected static synchronized int getRenderHeight() {
        return Integer.parseInt(value(settings, "height", "720"));
    }

    @Implementation
    protected static synchronized void setRenderMode(int mode) {
        settings.put("renderMode", String.valueOf(mode));
    }

    @Implementation
    protected static synchronized int getRenderMode() {
        return Integer.parseInt(value(settings, "renderMode", "0"));
    }

    @Implementation
    protected static synchronized void setRenderBackgoundType(int type) {
        settings.put("background", String.valueOf(type));
    }

    @Implementation
    protected static synchronized int getRenderBackgoundType() {
        return Integer.parseInt(value(settings, "background", "0"));
    }

    @Implementation
    protected static synchronized void setThemeId(int themeId) {
        settings.put("theme", String.valueOf(themeId));
    }

    @Implementation
    protected static synchronized int getThemeId() {
        return Integer.parseInt(value(settings, "theme", "-1"));
    }

    @Implementation
    protected static synchronized void setChamplinTypeForTheme(int type) {
        settings.put("champlinType", String.valueOf(type));
    }

    @Implementation
    protected static synchronized int getChamplinTypeForTheme() {
        return Integer.parseInt(value(settings, "champlinType", "-1"));
    }

    @Implementation
    protected static synchronized void setMirrorTypeForTheme(int type) {
        settings.put("mirrorType", String.valueOf(type));
    }

    @Implementation
    protected static synchronized int getMirrorTypeForTheme() {
        return Integer.parseInt(value(settings, "mirrorType", "-1"));
    }

    @Implementation
    protected static void setClipRotate(int id, float angle) {
        setAttr(id, "rotate", angle);
    }

    @Implementation
    protected static void setClipMute(int id, boolean mute) {
        setAttr(id, "mute", mute);
    }

    @Implementation
    protected static void setClipVolumeRate(int id, int rate) {
        setAttr(id, "volume", rate);
    }

    @Implementation
    protected static int getClipVolumeRate(int id) {
        return Integer.parseInt(attr(id, "volume", "100"));
    }

    @Implementation
    protected static int setClipFadeTime(int id, long fadeIn, long fadeOut) {
        setAttr(id, "fadeIn", fadeIn);
        setAttr(id, "fadeOut", fadeOut);
        return 0;
    }

    @Implementation
    protected static long getClipFadeTime(int id, boolean fadeIn) {
        return Long.parseLong(attr(id, fadeIn ? "fadeIn" : "fadeOut", "0"));
    }

    @Implementation
    protected static void setClipVideoEffect(int id, String effect, boolean download) {
        setAttr(id, "effect", effect);
    }

    /** The video effect a clip has, for a test to read back. */
    public static String effectOf(int id) {
        return attr(id, "effect", "");
    }

    @Implementation
    protected static void setClipVideoEffectAndParam(int id, String effect, int param, boolean download) {
        setAttr(id, "effect", effect);
    }

    @Implementation
    protected static void removeClipVideoEffectById(int id, String effect) {
        if (effect != null && effect.equals(attr(id, "effect", ""))) {
            setAttr(id, "effect", "");
        }
    }

    @Implementation
    protected static void setClipLookupTableIntensity(int id, float intensity) {
        setAttr(id, "intensity", intensity);
    }

    @Implementation
    protected static float getClipLookupTableIntensity(int id) {
        return Float.parseFloat(attr(id, "intensity", "1.0"));
    }

    /** Returns the sub type it was given. */
    @Implementation
    protected static int setClipTransitionType(int id, int mainType, int subType, String path, int duration) {
        setAttr(id, "transition", mainType);
        setAttr(id, "transitionSub", subType);
        return subType;
    }

    @Implementation
    protected static int getClipTransitionTypeMain(int id) {
        return Integer.parseInt(attr(id, "transition", "-1"));
    }

    @Implementation
    protected static int getClipTransitionTypeSub(int id) {
        return Integer.parseInt(attr(id, "transitionSub", "-1"));
    }

    // ---- speed marks ----

    @Implementation
    protected static synchronized boolean addClipSpeedMark(NativeClip clip, long playerTimeMs, double speed) {
        Entry e = entry(clip);
        if (e == null) {
            return false;
        }
        for (int i = e.speedMarks.size() - 1; i >= 0; i--) {
            if (e.speedMarks.get(i).getPlayerTimeStartPosMs() == playerTimeMs) {
                e.speedMarks.remove(i);
            }
        }
        int at = 0;
        while (at < e.speedMarks.size() && e.speedMarks.get(at).getPlayerTimeStartPosMs() < playerTimeMs) {
            at++;
        }
        e.speedMarks.add(at, new NativeSpeedMark(playerTimeMs, playerTimeMs - Math.max(0, e.trimStartMs), speed));
        return true;
    }

    @Implementation
    protected static synchronized boolean clearClipSpeedMark(NativeClip clip) {
        Entry e = entry(clip);
        if (e != null) {
            e.speedMarks.clear();
        }
        return e != null;
    }

    @Implementation
    protected static synchronized ArrayList<NativeSpeedMark> getClipSpeedMarks(int id) {
        Entry e = entry(id);
        return e == null ? null : new ArrayList<>(e.speedMarks);
    }

    // ---- captions; regions are in thousandths of the frame ----

    private static synchronized Map<String, String> caption(int id, int key, boolean create) {
        Entry e = entry(id);
        if (e == null) {
            return null;
        }
        Map<String, String> c = e.captions.get(key);
        if (c == null && create) {
            c = new HashMap<>();
            e.captions.put(key, c);
        }
        return c;
    }

    private static synchronized void setCaptionValue(int id, int key, String name, Object v) {
        Map<String, String> c = caption(id, key, true);
        if (c != null) {
            c.put(name, String.valueOf(v));
        }
    }

    private static synchronized String captionValue(int id, int key, String name, String fallback) {
        Map<String, String> c = caption(id, key, false);
        return c == null ? fallback : value(c, name, fallback);
    }

    @Implementation
    protected static void nativeSetCaptionText(int id, String text, int key) {
        setCaptionValue(id, key, "text", text);
    }

    @Implementation
    protected static String getCaptionText(int id, int key) {
        return captionValue(id, key, "text", "");
    }

    @Implementation
    protected static void setCaptionFontName(int id, String font, int key) {
        setCaptionValue(id, key, "font", font);
    }

    @Implementation
    protected static String getCaptionFontName(int id, int key) {
        return captionValue(id, key, "font", "");
    }

    @Implementation
    protected static void setCaptionColor(int id, int color, int key) {
        setCaptionValue(id, key, "color", color);
    }

    @Implementation
    protected static int getCaptionColor(int id, int key) {
        return Integer.parseInt(captionValue(id, key, "color", String.valueOf(0xFFFFFFFF)));
    }

    @Implementation
    protected static void setCaptionAlignment(int id, int alignment, int key) {
        setCaptionValue(id, key, "alignment", alignment);
    }

    @Implementation
    protected static int getCaptionAlignment(int id, int key) {
        return Integer.parseInt(captionValue(id, key, "alignment", String.valueOf(CaptionClip.E_TEXT_ALIGN_CENTER)));
    }

    @Implementation
    protected static void setCaptionCustomizedStyle(int id, int key, int style) {
        setCaptionValue(id, key, "style", style);
    }

    @Implementation
    protected static int getCaptionCustomizedStyle(int id, int key) {
        return Integer.parseInt(captionValue(id, key, "style", "-1"));
    }

    @Implementation
    protected static void setCaptionTextRegion(int id, int left, int top, int right, int bottom, int key) {
        setCaptionValue(id, key, "region", left + "," + top + "," + right + "," + bottom);
    }

    @Implementation
    protected static RectF getCaptionTextRegion(int id, int key) {
        String[] r = captionValue(id, key, "region", "100,400,900,600").split(",");
        return new RectF(Integer.parseInt(r[0]) / 1000f, Integer.parseInt(r[1]) / 1000f,
                Integer.parseInt(r[2]) / 1000f, Integer.parseInt(r[3]) / 1000f);
    }

    @Implementation
    protected static void setCaptionStartTimeAndDuration(int id, int start, int duration, int key) {
        setCaptionValue(id, key, "start", start);
        setCaptionValue(id, key, "duration", duration);
    }

    @Implementation
    protected static int getCaptionStartTime(int id, int key) {
        return Integer.parseInt(captionValue(id, key, "start", "0"));
    }

    @Implementation
    protected static synchronized int getCaptionEndTime(int id, int key) {
        Entry e = entry(id);
        long whole = e == null ? 0 : e.length();
        return getCaptionStartTime(id, key) + Integer.parseInt(captionValue(id, key, "duration", String.valueOf(whole)));
    }

    @Implementation
    protected static synchronized int getCaptionCount(int id) {
        Entry e = entry(id);
        return e == null ? 0 : e.captions.size();
    }

    @Implementation
    protected static synchronized int getKeyOfCaptionPosition(int id, int position) {
        Entry e = entry(id);
        if (e == null || position < 0 || position >= e.captions.size()) {
            return -1;
        }
        return new ArrayList<>(e.captions.keySet()).get(position);
    }

    /** A new caption of a subtitle clip, from that time (ms) to the clip's end; returns its key. */
    @Implementation
    protected static synchronized int addMoreCaption(int id, int start) {
        Entry e = entry(id);
        if (e == null) {
            return -1;
        }
        int key = 0;
        for (int k : e.captions.keySet()) {
            key = Math.max(key, k + 1);
        }
        setCaptionStartTimeAndDuration(id, start, (int) Math.max(0, e.length() - start), key);
        return key;
    }

    @Implementation
    protected static synchronized void deleteCaption(int id, int key) {
        Entry e = entry(id);
        if (e != null) {
            e.captions.remove(key);
        }
    }

    /** A caption clip lasts its set length, a title's own length by default, in 40 ms frames. */
    @Implementation
    protected static synchronized int getCaptionFrameCount(int id) {
        Entry e = entry(id);
        return e == null ? 0 : (int) (e.length() / 40);
    }

    // ---- audio ----

    /**
     * Resamples 16-bit PCM to 44100 Hz stereo (nearest sample), reversing the frames when
     * actionMode is 1. Returns the bytes written.
     */
    @Implementation
    protected static int reverseAndResampleAudio(ByteBuffer src, ByteBuffer out, int sampleRate, int channels,
                                                 int bytesPerSample, int srcBytes, int outBytes, int actionMode) {
        if (sampleRate <= 0 || channels <= 0) {
            return 0;
        }
        ByteBuffer in = src.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer to = out.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int inFrames = srcBytes / (2 * channels);
        int outFrames = Math.min(outBytes, to.capacity()) / 4;
        for (int i = 0; i < outFrames && inFrames > 0; i++) {
            int j = (int) ((long) i * sampleRate / SAMPLE_RATE);
            int frame = Math.min(actionMode == 1 ? inFrames - 1 - j : j, inFrames - 1);
            frame = Math.max(frame, 0);
            short left = in.getShort(in.position() + frame * 2 * channels);
            short right = channels > 1 ? in.getShort(in.position() + frame * 2 * channels + 2) : left;
            to.putShort(i * 4, left);
            to.putShort(i * 4 + 2, right);
        }
        return outFrames * 4;
    }

    // ---- projects ----

    /** Writes the timeline into folder/PanelHelper.outputPath. */
    @Implementation
    protected static synchronized boolean nativeSaveProject(String folder) {
        try {
            XmlSerializer out = Xml.newSerializer();
            StringWriter text = new StringWriter();
            out.setOutput(text);
            out.startDocument("utf-8", null);
            out.startTag(null, "TimeLineProgram");
            writeMap(out, "Settings", settings);
            ArrayList<Entry> order = new ArrayList<>(mainTrack);
            for (Entry e : clips.values()) {
                if (!order.contains(e)) {
                    order.add(e);
                }
            }
            for (Entry e : order) {
                out.startTag(null, "Clip");
                out.attribute(null, "id", String.valueOf(e.id));
                out.attribute(null, "type", String.valueOf(e.type));
                out.attribute(null, "path", e.path);
                out.attribute(null, "source", String.valueOf(e.sourceMs));
                out.attribute(null, "trimStart", String.valueOf(e.trimStartMs));
                out.attribute(null, "trimEnd", String.valueOf(e.trimEndMs));
                out.attribute(null, "trackStart", String.valueOf(e.trackStartMs));
                out.attribute(null, "duration", String.valueOf(e.durationMs));
                out.attribute(null, "attachedTo", attachedTo(e));
                out.attribute(null, "effectId", e.clip.getEffectId() == null ? "" : e.clip.getEffectId());
                writeMap(out, "State", e.attrs);
                for (Map.Entry<Integer, Map<String, String>> c : e.captions.entrySet()) {
                    Map<String, String> values = new HashMap<>(c.getValue());
                    values.put("key", String.valueOf(c.getKey()));
                    writeMap(out, "Caption", values);
                }
                for (NativeSpeedMark mark : e.speedMarks) {
                    out.startTag(null, "SpeedMark");
                    out.attribute(null, "at", String.valueOf(mark.getPlayerTimeStartPosMs()));
                    out.attribute(null, "speed", String.valueOf(mark.getSpeed()));
                    out.endTag(null, "SpeedMark");
                }
                out.endTag(null, "Clip");
            }
            out.endTag(null, "TimeLineProgram");
            out.endDocument();
            StringBuilder xml = new StringBuilder(text.toString());
            while (xml.length() < 300) {
                xml.insert(xml.lastIndexOf("</TimeLineProgram>"), '\n');
            }
            OutputStream file = new FileOutputStream(new File(folder, PanelHelper.outputPath));
            try {
                file.write(xml.toString().getBytes("UTF-8"));
            } finally {
                file.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeMap(XmlSerializer out, String tag, Map<String, String> values) throws IOException {
        out.startTag(null, tag);
        for (Map.Entry<String, String> v : values.entrySet()) {
            out.attribute(null, v.getKey(), v.getValue() == null ? "" : v.getValue());
        }
        out.endTag(null, tag);
    }

    /** "kind:id" of the main clip that holds e as its sub, overlay, transition or caption clip. */
    private static String attachedTo(Entry e) {
        for (Entry m : mainTrack) {
            NativeClip main = (NativeClip) m.clip;
            if (main.getAttachSubClip() == e.clip) {
                return "sub:" + m.id;
            } else if (main.getAttachOverlayClip() == e.clip) {
                return "overlay:" + m.id;
            } else if (main.getAttachTransClip() == e.clip) {
                return "transition:" + m.id;
            } else if (main.getAttachCaptionClip() == e.clip || main.getAttachSubTitleClip() == e.clip) {
                return "caption:" + m.id;
            }
        }
        return "";
    }

    /** Replaces the timeline with the project's; returns the media paths that no longer exist. */
    @Implementation
    protected static synchronized ArrayList<String> nativeLoadProject(String folder, String name) {
        ArrayList<String> missing = new ArrayList<>();
        HashMap<String, Entry> byOldId = new HashMap<>();
        HashMap<Entry, String> attach = new HashMap<>();
        try {
            InputStream in = new FileInputStream(new File(folder, name));
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                clearAllClip();
                settings.clear();
                Entry current = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    Map<String, String> a = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        a.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    String tag = parser.getName();
                    if ("Settings".equals(tag)) {
                        settings.putAll(a);
                    } else if ("Clip".equals(tag)) {
                        current = newEntry(Integer.parseInt(a.get("type")), a.get("path"), Long.parseLong(a.get("source")));
                        current.trimStartMs = Long.parseLong(a.get("trimStart"));
                        current.trimEndMs = Long.parseLong(a.get("trimEnd"));
                        current.trackStartMs = Long.parseLong(a.get("trackStart"));
                        current.durationMs = Long.parseLong(a.get("duration"));
                        current.clip.setEffectId(a.get("effectId"));
                        current.captions.clear();
                        byOldId.put(a.get("id"), current);
                        attach.put(current, a.get("attachedTo"));
                        if ((current.type <= 1 || current.type == 6) && !new File(current.path).exists()) {
                            missing.add(current.path);
                        }
                    } else if ("State".equals(tag) && current != null) {
                        current.attrs.putAll(a);
                    } else if ("Caption".equals(tag) && current != null) {
                        current.captions.put(Integer.parseInt(a.remove("key")), a);
                    } else if ("SpeedMark".equals(tag) && current != null) {
                        addClipSpeedMark((NativeClip) current.clip, Long.parseLong(a.get("at")), Double.parseDouble(a.get("speed")));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return missing;
        }
        for (Map.Entry<Entry, String> link : attach.entrySet()) {
            restoreClip(link.getKey());
            String[] to = link.getValue().split(":");
            Entry main = to.length == 2 ? byOldId.get(to[1]) : null;
            if (main == null) {
                continue;
            }
            NativeClip holder = (NativeClip) main.clip;
            InterfaceClip clip = link.getKey().clip;
            if ("sub".equals(to[0])) {
                holder.setAttachSubClip(clip);
            } else if ("overlay".equals(to[0])) {
                holder.setAttachOverlayClip(clip);
            } else if ("transition".equals(to[0])) {
                holder.setAttachTransClip(clip);
            } else {
                holder.addDecoratorClip(clip);
            }
        }
        return missing;
    }

    /** Gives a loaded clip's Java object the engine state it mirrors. */
    private static void restoreClip(Entry e) {
        InterfaceClip clip = e.clip;
        clip.setSrcDuration(e.length());
        if (clip instanceof NativeClip) {
            clip.setMediaPath(e.path);
            clip.setResourceType(e.type == 1 ? "image" : (e.type == 6 ? "music" : "video"));
            clip.setRotateAngle(Float.parseFloat(value(e.attrs, "rotate", "0")));
            clip.setIsMute(Boolean.parseBoolean(value(e.attrs, "mute", "false")));
            clip.setClipVolume(Integer.parseInt(value(e.attrs, "volume", "100")));
            clip.setSoundFadeIn(Long.parseLong(value(e.attrs, "fadeIn", "0")) > 0);
            clip.setSoundFadeOut(Long.parseLong(value(e.attrs, "fadeOut", "0")) > 0);
            clip.setFilterIntensity(Float.parseFloat(value(e.attrs, "intensity", "1.0")));
        }
    }

    @Implementation
    protected static synchronized ArrayList<NativeClip> getClipsFromProject() {
        ArrayList<NativeClip> list = new ArrayList<>();
        for (Entry e : mainTrack) {
            list.add((NativeClip) e.clip);
        }
        return list;
    }

    @Implementation
    protected static synchronized NativeClip getMusicClipFromProject() {
        for (Entry e : clips.values()) {
            if (e.type == NativeClip.CLIP_TYPE_MUSIC) {
                return (NativeClip) e.clip;
            }
        }
        return null;
    }
}
