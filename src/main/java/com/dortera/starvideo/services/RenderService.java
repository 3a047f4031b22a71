/*
 * Runs as an Android service that owns the editing timeline of native clips and drives preview
 * playback and export through a player controller, a video render worker, an audio render worker
 * and an audio player. Media lists or saved projects are loaded into videoClips and audioClips,
 * and the native engine is seeked to match. startPlayback, stopPlayback, pausePlayer,
 * stopRendering and exportProject move playMode between integer states. Starts from scratch and
 * exports bump sessionId, so onPlayerFinished ignores a finish from an older session. Results
 * reach the bound activity only as messages on its handler, and these are dropped once the
 * activity is gone.
 */
package com.dortera.starvideo.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.screens.MainActivity;
import com.cydalin.filmorago.media.encoder.EncodeSession;
import com.cydalin.filmorago.media.encoder.ProgressListener;
import com.cydalin.filmorago.media.info.VideoInfo;
import com.cydalin.filmorago.media.player.AudioPlayer;
import com.cydalin.filmorago.media.player.FrameReadyCallback;
import com.cydalin.filmorago.media.player.PlaybackTimer;
import com.cydalin.filmorago.media.player.PlayerController;
import com.cydalin.filmorago.media.player.RenderHandler;
import com.cydalin.filmorago.media.player.TextureToDrawItem;
import com.cydalin.filmorago.panel.PanelHelper;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.jni.NativeTheme;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements ProgressListener so the player can report encode progress, stream type and completion
 * here; startRendering registers this service with setProgressListener before export begins.
 */
public class RenderService extends Service implements ProgressListener {
    /**
     * Held weakly; onCreate sets it and onDestroy clears it, and getInstance reads it.
     */
    private static WeakReference<RenderService> instance;
    /**
     * Index into videoClips of the clip being edited; selectClip falls back to 0 when asked for an
     * index outside the list.
     */
    int clipIndex;
    /**
     * Whole timeline length in seconds from the native engine, refreshed by updateDuration and
     * zeroed when there are no video clips.
     */
    double streamDuration = 0;
    /**
     * Position in seconds, written both by updateDuration from the native video track and by
     * setPlaybackTime, which converts from milliseconds.
     */
    private double currentTrackTime = 0;
    /**
     * Set by selectClip from the native start time queried with flag true;
     * getNleTimeInTrackByClipPercent adds it back in milliseconds.
     */
    double clipStartTime = 0;
    double clipDuration = 0;
    /**
     * End minus start time of the selected clip, both queried with flag false; used as the divisor
     * and multiplier in the percent conversions.
     */
    private double clipTrimLength = 0;
    /**
     * Start time of the selected clip queried with flag false; subtracted from and added back to
     * player time in the percent conversions.
     */
    private double clipStartOffset = 0;
    long playbackTimeMs = 0; //真实的nle时间
    long seekTimeMs = 0;
    private boolean paused = false; //用户选择暂停
    boolean playingForward = true;
    /**
     * Cleared by onDestroy, stopPlayback and a continuing startPlayback.
     */
    int repeatCount = 0;
    boolean restarting = false;
    /**
     * Records whether playback is running; isPlaybackActive reads it, and startPlayback gives it
     * the start time in milliseconds.
     */
    PlaybackTimer playbackController = null;

    boolean audioEnabled = true;
    boolean videoEnabled = true;

    /**
     * The video worker is built with flag true and the audio worker with false; every play and
     * export path restarts or wakes both together.
     */
    private RenderWorker audioTrack = null;
    private RenderWorker videoTrack = null;
    PlayerController player;
    AudioPlayer audioPlayer = null;
    /**
     * Returned from onBind; onDestroy sets it to null.
     */
    private RenderBinder binder = new RenderBinder(this);
    /**
     * Weak, so a registered listener that is collected simply stops getting onTransfer calls.
     */
    private WeakReference<TransferListener> listenerRef;
    private WeakReference<MainActivity> activityRef;

    /**
     * playerReady and renderReady are cleared at each start of playback or export, and both must
     * be set again through their setters before onPlayerFinished acts.
     */
    private boolean playerReady = false;
    private boolean renderReady = false;

    private long pendingSeekTime = -1;
    boolean inPreview = false;

    /**
     * timeLock guards writes to playbackTimeMs, seekTimeMs and currentTrackTime and also serves as
     * the monitor for waitForFrame and notifyFrame.
     */
    final Object timeLock = new Object();
    /**
     * Waited on for up to 2 seconds in exportProject after the encode-ready callback is installed.
     */
    final Object exportLock = new Object();
    final Object lock = new Object();

    /**
     * Reset to 0 at the start of each export.
     */
    int exportCount = 0;

    private boolean seekFlag;
    /**
     * Volatile so a value set on one thread is seen by isBusy on another.
     */
    private volatile boolean busy = false;
    /**
     * Set by setVideoClipState and, after a seek in mode 0, from the engine's current video clip
     * index.
     */
    private int videoClipIndex;

    public long getPendingSeekTime() {
        return pendingSeekTime;
    }

    public void setExporting(boolean exporting) {
        this.exporting = exporting;
    }

    public boolean isExporting() {
        return exporting;
    }

    public void setInPreview(boolean inPreview) {
        this.inPreview = inPreview;
    }

    public boolean isInPreview() {
        return inPreview;
    }

    /**
     * Returns the live service after recreating its player if it has none. When no instance
     * exists, it starts the service and sleeps 500 ms, yet still returns null. The caller must
     * therefore call again later to get the instance that onCreate publishes. The method is
     * synchronized on the class.
     */
    public static synchronized RenderService getInstance() {
        if (instance != null) {
            if (instance.get().player == null) {
                instance.get().initPlayer();
            }
            return instance.get();
        }
        // Without an application context nothing is started and null comes back at once.
        if (WSApplication.getContext() != null) {
            Intent service = new Intent(WSApplication.getContext(),
                    RenderService.class);
            WSApplication.getContext().startService(service);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {

            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so getInstance can hand out this service from then on.
        instance = new WeakReference<>(this);
        initPlayer();
        // The boolean argument separates the video worker (true) from the audio worker (false);
        // the string is a name label.
        videoTrack = new RenderWorker(this, true, "nleVideo");
        audioTrack = new RenderWorker(this, false, "nleAudio");
        audioPlayer = new AudioPlayer(true, "audioPlay");

        playbackController = new PlaybackTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: release the render handler, drop the binder, and halt both
        // workers through stopRendering. Then queued messages are removed, the clip list is
        // emptied and the native engine shut down through releaseClips, and the audio player is
        // stopped.
        super.onDestroy();
        if (null != player) {
            RenderHandler controller = player.getRenderHandler();
            if (null != controller) {
                controller.release();
            }
        }
        binder = null;
        stopRendering();
        removePendingMessages();
        releaseClips();
        if (videoClips != null) {
            for (int i = videoClips.size() - 1; i >= 0; --i) {
                videoClips.remove(i);
            }
        }
        restarting = false;
        repeatCount = 0;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        // Cleared last, so a later getInstance starts a fresh service instead of returning this
        // one.
        instance = null;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
    /**
     * Returns the controller only while isAlive reports true; every caller here treats null as no
     * usable player.
     */
    public PlayerController getPlayer() {
        if (null != player) {
            if (player.isAlive())
                return player;
        }
        return null;
    }
    /**
     * Goes through getPlayer, so a player that is no longer alive yields null rather than its
     * handler.
     */
    public RenderHandler getPlayerController() {
        PlayerController controller = getPlayer();
        if (controller != null) {
            return controller.getRenderHandler();
        }
        return null;
    }
    public EncodeSession getPlayerStatus() {
        PlayerController controller = getPlayer();
        if (controller != null)
            return controller.getEncodeSession();
        else
            return null;
    }

    /**
     * Replaces any existing player with a new one; called from onCreate and from getInstance when
     * the player is null.
     */
    public void initPlayer() {
        player = PlayerController.create();
    }

    public void setActivity(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }
    
    /**
     * Appends each item of type video, image or music to the native timeline in list order. It
     * returns true whenever the list is non-null, even if no clip was added. A type passes the
     * filter only as exact lowercase "video", or as "image" or "music" in any case. Afterwards the
     * listener gets onTransfer(1, -1, -1), the project is updated on disk through PanelHelper, and
     * the timeline mode goes back to showing all clips.
     */
    public boolean loadMediaList(ArrayList<MediaData> medias) {
        int size;
        boolean loaded = false;
        if (medias != null) {
            // A null list is recreated so clips can be appended to it.
            if (videoClips == null) {
                videoClips = new ArrayList<NativeClip>();
            }
            for (int i = 0; i < medias.size(); i++) {
                MediaData mediaData = medias.get(i);
                if ("video".equals(mediaData.getType()) || "image".equalsIgnoreCase(mediaData.getType())
                        || "music".equalsIgnoreCase(mediaData.getType())) {
                    NativeClip clip = null;
                    if ("image".equalsIgnoreCase(mediaData.getType())) {
                        // The engine gets type code 1 for images, 0 for videos and 6 for music,
                        // and the same code is stored on the clip; only clips the engine returns
                        // are kept.
                        clip = (NativeClip) NativeInterface.addClip(
                                1, mediaData.getPath());
                        if (clip != null) {
                            clip.setClipType(1);
                            videoClips.add(clip);
                        }
                    } else if ("video".equalsIgnoreCase(mediaData.getType())) {
                        clip = (NativeClip) NativeInterface.addClip(
                                0, mediaData.getPath());
                        if (clip != null) {
                            clip.setClipType(0);
                            videoClips.add(clip);
                            VideoInfo videoInfo = new VideoInfo();
                            // Rotation is read from the file, and angles within one degree of zero
                            // count as none. Otherwise the clip turns by the negative angle: a 90
                            // file gives -90, and -90 % 360 stays -90 in Java because the
                            // remainder keeps the dividend's sign.
                            final float args = videoInfo.getRotation(mediaData.getPath());
                            if (args > 1 || args < -1) {
                                clip.setRotateAngle(0 - args);
                                NativeInterface.setClipRotate(clip.getVideoClipId(),
                                        (0 - args) % 360);
                            }

                        }
                    } else if ("music".equalsIgnoreCase(mediaData.getType())) {
                        // 说明是音乐
                        if (audioClips != null) {
                            // Existing music is removed from the engine and the list before the
                            // new music is added, walking backward so each removal does not shift
                            // entries not yet visited; null entries are left in place.
                            size = audioClips.size();
                            for (int j = size - 1; j >= 0 && j < audioClips.size(); --j) {
                                NativeClip mAudioClip = audioClips.get(j);
                                if (mAudioClip != null) {
                                    NativeInterface.removeClip(mAudioClip);
                                    audioClips.remove(j);
                                }
                            }
                        }
                        clip = (NativeClip) NativeInterface.addClip(
                                6, mediaData.getPath());
                        if (clip != null) {
                            clip.setClipType(6);
                            // The music is trimmed to the media item's trim start and end before
                            // it joins audioClips.
                            NativeInterface.trimClip(clip, mediaData.getTrimStart(), mediaData.getTrimEnd());

                            audioClips.add(clip);
                            NativeInterface.setClipFadeInOut(clip.getAudioClipId(), false, true);
                        }
                    }
                    // Every clip that was created, whatever its type, records its source path and
                    // type string.
                    if (clip != null) {
                        clip.setMediaPath(mediaData.getPath());
                        clip.setResourceType(mediaData.getType());
                    }
                }
            }
            updateDuration();
            if (listenerRef != null) {
                TransferListener transferListener = listenerRef.get();
                if (null != transferListener) {
                    transferListener.onTransfer(1, -1, -1);
                }
            }

            MainActivity activity = getActivity();
            if (null != activity) {
                PanelHelper.updateProject(activity.getProjectPath2(),true);
            }
            loaded = true;
        }
        // Also reached with a null list, in which case nothing is loaded, the duration and mode
        // are still reset, and false is returned.
        updateDuration();
        setTimelineMode(ClipShowMode.SHOW_ALL_CLIP);
        return loaded;
    }


    /**
     * Removes each non-null music clip from the engine and the list, walking backward so removal
     * does not disturb indices still to visit.
     */
    public void clearMusicClips() {
        int size;
        if (audioClips != null) {
            size = audioClips.size();
            for (int j = size - 1; j >= 0 && j < audioClips.size(); --j) {
                NativeClip mAudioClip = audioClips.get(j);
                if (mAudioClip != null) {
                    NativeInterface.removeClip(mAudioClip);

                    audioClips.remove(j);
                }
            }
        }
    }

    /**
     * Stops playback, maps the tapped id to a theme id, and switches the native theme. An id of -1
     * only hides the current theme. It then seeks to the start, refreshes the duration, sleeps one
     * second on the calling thread, and begins a new playback session.
     */
    public void applyTheme(int themeId) {
        stopPlayback(true);
        if (-1 != themeId) {
            // Any id other than -1 indexes the mapping table directly, so it must lie within the
            // table.
            themeId = NativeTheme.mapClickIdToThemeId[themeId];
        }
        int oldThemeId = NativeTheme.getInstance().getThemeId();
        int count = NativeTheme.getInstance().getClipCount();
        if (themeId >= 0) {
            // Picking theme 4 again while the theme's clip count matches the timeline cycles the
            // mirror type through 0 to 7; from type 7, (7 + 1) % 8 = 0 wraps back to the first.
            if (themeId == 4
                    && oldThemeId == 4
                    && count == videoClips.size()) {
                // 再次选择时切换镜像类型
                int type = (NativeTheme.getInstance().getMirrorType() + 1) % 8;
                NativeTheme.getInstance().hideTheme(oldThemeId);
                NativeTheme.getInstance().showTheme(themeId);
                NativeTheme.getInstance().setMirrorType(type);

            } else if (themeId == 0
                    && oldThemeId == 0
                    && count == videoClips.size()) {
                // Picking theme 0 again cycles the old-movie type through 0 to 2; from type 2, (2
                // + 1) % 3 = 0 wraps around.
                int type = (NativeTheme.getInstance().getOldMovieType() + 1) % 3;
                NativeTheme.getInstance().hideTheme(oldThemeId);
                NativeTheme.getInstance().showTheme(themeId);
                NativeTheme.getInstance().setOldMovieType(type);

            } else if (themeId == 5
                    && oldThemeId == 5
                    && count == videoClips.size()) {
                NativeTheme.getInstance().hideTheme(oldThemeId);
                NativeTheme.getInstance().showTheme(themeId);

            } else if (themeId == 6
                    && oldThemeId == 6
                    && count == videoClips.size()) {
                NativeTheme.getInstance().hideTheme(oldThemeId);
                NativeTheme.getInstance().showTheme(themeId);

            } else if (themeId == 7
                    && oldThemeId == 7
                    && count == videoClips.size()) {
                NativeTheme.getInstance().hideTheme(oldThemeId);
                NativeTheme.getInstance().showTheme(themeId);

            } else {
                // Any other change hides the old theme, shows the new one, and starts the mirror
                // or old-movie type over at 0.
                NativeTheme.getInstance().hideTheme(oldThemeId);
                NativeTheme.getInstance().showTheme(themeId);
                if (themeId == 4) {
                    NativeTheme.getInstance().setMirrorType(0);
                } else if (themeId == 0) {
                    NativeTheme.getInstance().setOldMovieType(0);
                }
            }
        } else {
            // A negative mapped id hides the current theme and shows none.
            NativeTheme.getInstance().hideTheme(oldThemeId);
        }

        seekByMode(0, 0);
        updateDuration();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {

        }
        // false starts a new session with a fresh sessionId, so any finish from the playback
        // stopped above is ignored.
        startPlayback(false);
    }

    /**
     * List order is the order every clip index in this class refers to; loadProject replaces the
     * whole list.
     */
    private ArrayList<NativeClip> videoClips = new ArrayList<NativeClip>();

    /**
     * Music clips; both loaders remove existing music before adding new music, and getMusicClip
     * returns the first entry.
     */
    private ArrayList<NativeClip> audioClips = new ArrayList<NativeClip>();

    public ArrayList<NativeClip> getVideoClips() {
        return videoClips;
    }

    /**
     * Returns null for any index outside the list instead of throwing.
     */
    public NativeClip getVideoClip(int index) {
        if (videoClips != null) {
            if (videoClips.size() > index && index >= 0)
                return videoClips.get(index);
        }
        return null;
    }

    /**
     * Matches by native video clip id rather than by reference, so a different object with the
     * same id is found; returns -1 for null input or no match.
     */
    public int indexOfClip(NativeClip c) {
        if (videoClips != null && c != null) {
            for (int i = 0; i < videoClips.size(); i++) {
                if (videoClips.get(i).getVideoClipId() == c.getVideoClipId())
                    return i;
            }
        }
        return -1;
    }

    public NativeClip getMusicClip() {
        if (audioClips != null && audioClips.size() > 0)
            return audioClips.get(0);
        return null;
    }

    public int getVideoClipCount() {
        if (videoClips != null) {
            return videoClips.size();
        }
        return 0;
    }

    /**
     * Removes the clip at index from the engine, together with its attached sub, overlay, caption,
     * subtitle and transition clips. The listener then gets onTransfer(2, index, -1), which also
     * happens when nothing was removed, and the method returns null in that case.
     */
    public NativeClip removeVideoClip(int index) {
        NativeClip clip = null;
        if (videoClips != null && videoClips.size() > index) {
            clip = videoClips.get(index);

            if (clip != null) {
                NativeClip subClip = clip.getAttachSubClip();
                if (subClip != null) {
                    NativeInterface.removeClip(subClip);
                }
                NativeClip overlay = clip.getAttachOverlayClip();
                if (overlay != null) {
                    NativeInterface.removeClip(overlay);
                }

                InterfaceClip caption = clip.getAttachCaptionClip();
                if (caption != null) {
                    NativeInterface.removeClip(caption);
                }
                InterfaceClip subTitle = clip.getAttachSubTitleClip();
                if (subTitle != null) {
                    NativeInterface.removeClip(subTitle);
                }
                NativeClip trans = clip.getAttachTransClip();
                if (trans != null) {
                    NativeInterface.removeClip(trans);
                }
                
                // When the first of several clips goes, the transition on the clip that becomes
                // first is removed too and its id set to 0.
                if (index == 0 && videoClips.size() > 1) {
                    // remove the transition attached to the new first clip
                    NativeClip nextFirstClip = videoClips.get(1);
                    if (nextFirstClip != null) {
                        NativeClip transNextFirst = nextFirstClip.getAttachTransClip();
                        if (transNextFirst != null) {
                            NativeInterface.removeClip(transNextFirst);
                            transNextFirst.setVideoClipId(0);
                        }
                    }
                }
                NativeInterface.removeClip(clip);
                videoClips.remove(index);
            }
        }
        updateDuration();
        if (null != listenerRef) {
            TransferListener transferListener = listenerRef.get();
            if (null != transferListener)
                transferListener.onTransfer(2,
                        index, -1);
        }
        return clip;
    }

    /**
     * Exchanges the transition references before swapping the list entries, so each position keeps
     * the transition it had; newIndex must be a valid index.
     */
    public void swapClips(int oldIndex, int newIndex) {
        if (videoClips != null && videoClips.size() > oldIndex) {
            NativeClip clip1 = videoClips.get(oldIndex);
            NativeClip clip2 = videoClips.get(newIndex);
            if (clip1 != null && clip2 != null) {
                if (clip1.getAttachTransClip() != null
                        || clip2.getAttachTransClip() != null) {
                    NativeClip transTmp = clip1.getAttachTransClip();
                    clip1.setAttachTransClip(clip2.getAttachTransClip());
                    clip2.setAttachTransClip(transTmp);
                }

            }
            Collections.swap(videoClips, oldIndex, newIndex);
        }
        updateDuration();
    }

    /**
     * Empties the list and then shuts down the native engine with uninit; with a null list the
     * engine is not touched.
     */
    public void releaseClips() {
        if (videoClips != null) {
            for (int i = videoClips.size() - 1; i >= 0; --i) {
                videoClips.remove(i);
            }
            NativeInterface.uninit();
        }
    }

    public void setListener(TransferListener listener) {
        listenerRef = new WeakReference<TransferListener>(listener);
    }

    /**
     * Reads the length and the video track position (track 0) from the engine only when video
     * clips exist; otherwise both become 0 without asking it.
     */
    public void updateDuration() {
        if (videoClips != null && videoClips.size() > 0) {
            streamDuration = NativeInterface.getStreamDuration();
            currentTrackTime = NativeInterface.getCurrentTrackTime(0);
        } else {
            streamDuration = 0;
            currentTrackTime = 0;
        }
    }

    /**
     * Stores the values that getVideoClipIndex and isSeekFlag report.
     */
    public void setVideoClipState(int position,boolean isSeek){
        this.videoClipIndex = position;
        this.seekFlag = isSeek;

    }

    /**
     * Loads the timing fields for the chosen clip from the engine; an out-of-range index resets
     * the index, start and duration to 0 but keeps the previous trim length and offset.
     */
    public void selectClip(int clipIndex) {
        this.clipIndex = clipIndex;
        if (videoClips.size() > this.clipIndex && this.clipIndex >= 0) {
            NativeClip clip = videoClips.get(this.clipIndex);
            clipStartTime = NativeInterface.getClipStartTime(clip.getVideoClipId(), true);
            // The engine's duration is divided by 1000, giving seconds when it reports
            // milliseconds, such as 4500 becoming 4.5.
            clipDuration = NativeInterface.getClipDuration(clip.getVideoClipId()) / 1000.0;
            clipTrimLength = NativeInterface.getClipEndTime(clip.getVideoClipId(), false) - NativeInterface.getClipStartTime(clip.getVideoClipId(), false);
            clipStartOffset = NativeInterface.getClipStartTime(clip.getVideoClipId(), false);
        } else {
            this.clipIndex = 0;
            clipStartTime = 0;
            clipDuration = 0;
        }
    }

    public double getStreamDuration() {
        return streamDuration;
    }

    public double getCurrentTrackTime() {
        return currentTrackTime;
    }

    public double getClipStartTime() {
        return clipStartTime;
    }

    public double getClipDuration() {
        return clipDuration;
    }
    public int getVideoClipIndex() { return videoClipIndex; }
    public boolean isSeekFlag(){return seekFlag;}
    /**
     * Worked example: with currentTrackTime 12.0 and clipStartTime 10.0, 2000 ms goes to the
     * engine. If that maps to 5000 ms of player time, the result is (5.0 - 3.0) / 4.0 = 0.5 for an
     * offset of 3.0 and a trim length of 4.0. Any failed guard returns 0.
     */
    public double getCurrentClipPlayPercent() {
        // nle的工程内的时间 减去 截取剪辑内的开始时间 为nle时间 再加上全局的开始时间才是 播放器时间
        double playPercent = 0;
        if (currentTrackTime >= 0 && clipStartTime >= 0 && clipTrimLength >= 0
                && videoClips.size() > clipIndex && clipIndex >= 0) {
            NativeClip clip = videoClips.get(clipIndex);
            long tmpNleTime = (long) ((currentTrackTime - clipStartTime) * 1000.0);
            double tmpCurrentTime = NativeInterface.changeNleTime2PlayerTime(clip.getVideoClipId(), tmpNleTime) / 1000.0;
            playPercent = (tmpCurrentTime - clipStartOffset) / clipTrimLength;
        }

        AppLog.info("RenderService", "getCurrentClipPlayPercentOfTrim percent=" + playPercent);
        return playPercent;
    }

    /**
     * Inverse of getCurrentClipPlayPercent: percent 0.5 with trim length 4.0 and offset 3.0 gives
     * 5.0 s, which is sent as 5000 ms for the engine to map back. Negative percent or any failed
     * guard returns 0.
     */
    public long getNleTimeByClipPercent(double percent) {
        long nleTime = 0;
        if (percent >= 0 && currentTrackTime >= 0 && clipStartTime >= 0 && clipTrimLength >= 0
                && videoClips.size() > clipIndex && clipIndex >= 0) {
            NativeClip clip = videoClips.get(clipIndex);
            double seekTime = (double) (percent * clipTrimLength + clipStartOffset);
            // 转换为真实时间
            nleTime = NativeInterface.changePlayerTimeToNleTime(clip.getVideoClipId(), (long) (seekTime * 1000));
        }
        AppLog.info("RenderService", "getNLETimeByClipPlayPercent percent=" + percent + " ,nleTime=" + nleTime);
        return nleTime;
    }

    /**
     * Adds the clip's start time as milliseconds, for example 2000 plus 10.0 s gives 12000.
     */
    public long getNleTimeInTrackByClipPercent(double percent) {
        long nleTimeTrack = getNleTimeByClipPercent(percent) + (long) (clipStartTime * 1000.0);
        AppLog.info("RenderService", "getNLETimeInTrackByClipPlayPercent percent=" + percent + " ,nleTime=" + nleTimeTrack);
        return nleTimeTrack;
    }

    public double getClipTrimLength() {
        return clipTrimLength;
    }

    /**
     * SHOW_ONE_CLIP maps to 1, SHOW_ONE_CLIP_PURE to 2, SHOW_ALL_CLIP_EXPORT to 3, and
     * SHOW_ALL_CLIP or any other value to 0 before reaching the engine.
     */
    public void setTimelineMode(ClipShowMode mode) {
        timelineMode = mode;
        AppLog.info("RenderService", "setTimeLineMode set mode to : " + mode);
        int modeConst = 0;
        if (timelineMode == ClipShowMode.SHOW_ONE_CLIP) {
            modeConst = 1;
        } else if (timelineMode == ClipShowMode.SHOW_ONE_CLIP_PURE) {
            modeConst = 2;
        } else if (timelineMode == ClipShowMode.SHOW_ALL_CLIP_EXPORT) {
            modeConst = 3;
        }
        NativeInterface.setTimeLineMode(modeConst);
    }

    /**
     * The export variant counts as showing all clips, so onPlayerFinished after an export seeks
     * back to the timeline start.
     */
    public boolean isShowAllClip() {
        return timelineMode == ClipShowMode.SHOW_ALL_CLIP ||
                timelineMode == ClipShowMode.SHOW_ALL_CLIP_EXPORT;
    }

    public boolean isShowOneClipPure() {
        return timelineMode == ClipShowMode.SHOW_ONE_CLIP_PURE;
    }

    /**
     * True in every playMode except 4097.
     */
    public boolean isNotEditMode() {
        return playMode != 4097;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Checks playMode against 4097 when playing is true and 8193 otherwise, and fails either way
     * while modeChanged is set, which onProgress does when storage runs low.
     */
    public boolean isPlayable(boolean playing) {
        if (playing) {
            return (playMode == 4097 && !modeChanged);
        } else {
            return (playMode == 8193 && !modeChanged);
        }
    }

    /**
     * Passes 1 as the native seek's third argument, while seekByTrack passes 0; both hold this
     * service's monitor for the whole seek.
     */
    public synchronized double seekByMode(double time, final int mode) {
        return seekInternal(time, mode, 1);
    }

    public synchronized double seekByTrack(double time, final int mode) {
        return seekInternal(time, mode, 0);
    }

    // mode 1: video track only, 2: audio track only, otherwise both
    private synchronized double seekInternal(double time, final int mode,
                                             int HQEnable) {
        double retValue = 0;
        double audioRetValue = 0;
        switch (mode) {
            case 1:
                retValue = NativeInterface.seek(0, time, HQEnable);
                break;
            case 2:
                audioRetValue = NativeInterface.seek(1, time, HQEnable);
                break;
            default:
                retValue = NativeInterface.seek(0, time, HQEnable);
                audioRetValue = NativeInterface.seek(1, time, HQEnable);
                // A seek of both tracks to under 0.01 s records whether the first clip is a video
                // (type 0) and turns the player's first-frame fix on only when it is not.
                if (time < 0.01) {
                    // 偶尔第一帧并没有画内容的情况，先跳到一个空的 再跳到首帧就正常了
                    if (videoClips.size() > 0 && player != null) {
                        final int clipType = videoClips.get(0).getClipType();
                        if (clipType == 0) {
                            startsWithVideo = true;
                            player.setFirstFrameFix(false);
                        } else {
                            startsWithVideo = false;
                            player.setFirstFrameFix(true);
                        }
                    }
                }
                break;
        }
        updateDuration();
        // Only mode 0 copies the engine position into the seek and playback times, for example
        // 3.25 s into 3250 ms, and reloads the clip index; other values that also seek both
        // tracks, such as 3, skip this.
        if (mode == 0) {
            setSeekTime((long) (getCurrentTrackTime() * 1000));
            setPlaybackTime((long) (getCurrentTrackTime() * 1000));
            videoClipIndex = NativeInterface.getCurrentVideoClipIndex();
        }
        // The audio player hears of every seek, whichever tracks were moved.
        if (audioPlayer != null) {
            // 更新seek时间
            audioPlayer.onSeek();
        }
        // Mode 2 returns the audio result; every other mode returns the video result.
        if (mode != 2) {
            return retValue;
        }
        return audioRetValue;
    }

    /**
     * With no clips it posts 24593 and returns. Otherwise it seeks to the clip's start on the
     * timeline, refreshes the clip timing through selectClip, and tells the engine the edit
     * position in milliseconds. An index out of range only updates clipIndex.
     */
    public void seekToClip(int clipIndex, int mode) {
        if (null == videoClips || videoClips.size() < 1) {
            postDelayedMessage(24593, 0);
            return;
        }
        this.clipIndex = clipIndex;
        if (videoClips != null && clipIndex >= 0
                && videoClips.size() > clipIndex) {
            NativeClip clip = videoClips.get(clipIndex);
            if (clip != null) {
                final double startSeconds = NativeInterface.getClipStartTime(clip.getVideoClipId(), true);
                seekInternal(startSeconds, mode, 1);
                selectClip(clipIndex);

                NativeInterface.setCurrentEditClipPos((long) (startSeconds * 1000));
            }
        }
    }

    /**
     * Seeks both tracks and then overwrites the times set from the engine with the requested
     * value, so 2.5 s becomes 2500 ms for both.
     */
    public void seekToTime(double time) {
        seekByMode(time, 0);
        setSeekTime((long) (time * 1000));
        setPlaybackTime((long) (time * 1000));
    }

    // 36865: initial mode, 4097: playing, 8192/8193: exporting, 8196: paused
    private int playMode = 36865;
    /**
     * Cleared by every start, stop and export; onProgress sets it on low storage, which makes
     * isPlayable fail.
     */
    boolean modeChanged = false;

    /**
     * Bumped by each fresh playback start and each export; workers get the current value through
     * waitForSeek, and onPlayerFinished ignores any other value.
     */
    int sessionId = 0;
    /**
     * Time of the last accepted startRendering call; starts within 10 seconds of it are refused.
     */
    private long lastRenderStartMs = 0;

    /**
     * With continuing true, the session id is kept, 16387 is posted after 100 ms and the timer is
     * marked not playing. With false, a new session begins, 16388 is posted at once and the timer
     * runs. In both cases the tracks are realigned if needed, the workers are told the session,
     * and both workers are restarted or woken before the audio player starts.
     */
    public synchronized void startPlayback(boolean continuing) {
        if (null == videoClips || videoClips.size() < 1) {
            postDelayedMessage(24593, 0);
            return;
        }
        if (null == audioTrack || null == videoTrack) {
            return;
        }

        // Set before the ready flags are cleared, so onPlayerFinished for this session waits for
        // both to be raised again.
        playMode = 4097;
        setRenderReady(0);
        setPlayerReady(0);

        modeChanged = false;
        if (continuing) {
            playingForward = true;
            restarting = false;
            repeatCount = 0;
            postDelayedMessage(16387, 100);
            if (playbackController != null)
                playbackController.setPlaying(false);
        } else {
            playingForward = false;
            restarting = true;
            sessionId++;
            postDelayedMessage(16388, 0);

            if (playbackController != null)
                playbackController.setPlaying(true);
        }

        double v = NativeInterface.getCurrentTrackTime(0);
        double a = NativeInterface.getCurrentTrackTime(1);
        AppLog.info("RenderService", "setPlayerToGo before seek videotracktime=" + v + " ,audioracktime=" + a + ",diff=" + Math.abs(v - a));
        // Example: video at 4.0 s and audio at 3.2 s differ by 0.8, more than 0.5, so both tracks
        // are seeked to 4.0 before the workers run.
        if (Math.abs(v - a) > 0.5) {
            // 在这里处理了音视频不同步的问题，上面的log 在进EE 播放的第一帧，是不会有问题的，如果耽误大于了0.5秒那么 会播放音乐 却停在了视频原地
            seekToTime(v);
        }
        if (null != videoTrack) {
            videoTrack.waitForSeek(sessionId);
        }
        if (null != audioTrack) {
            audioTrack.waitForSeek(sessionId);
        }

        videoTrack.setRealtime(true);
        audioTrack.setRealtime(true);

        // A worker that never started or has finished is restarted; one that is still running is
        // only woken.
        if (!videoTrack.isStarted()) {
            videoTrack.restart();
        } else if (videoTrack.isFinished()) {
            videoTrack.restart();
        } else {
            videoTrack.wakeUp();
        }

        if (!audioTrack.isStarted()) {
            audioTrack.restart();
        } else if (audioTrack.isFinished()) {
            audioTrack.restart();
        } else {
            audioTrack.wakeUp();
        }

        audioPlayer.play();
        if (playbackController != null) {
            // Uses the video time read before any realignment, which is also where a realigning
            // seek moved both tracks.
            playbackController.setStartTime((long) (v * 1000));
        }
    }

    /**
     * Unlike stopRendering, it does not call haltThread on the workers. It sets playMode to 4098,
     * stops the timer and posts 16387 after 100 ms. With update true, both workers are handed the
     * current session again.
     */
    public synchronized void stopPlayback(boolean update) {
        removePendingMessages();
        modeChanged = false;
        repeatCount = 0;
        playMode = 4098;
        if (playbackController != null)
            playbackController.setPlaying(false);
        postDelayedMessage(16387, 100);
        if (update)
            updateClipSessions();
    }

    /**
     * Set by seekInternal on a seek to the timeline start: true when the first clip has type 0.
     */
    boolean startsWithVideo = false;

    public boolean isPlaybackActive() {
        return playbackController != null ? playbackController.isPlaying() : false;
    }

    private boolean exporting = false;

    /**
     * Starts a new session, even when the clip check below then returns. Both workers are stopped
     * in non-realtime mode, native clips are recycled, and the timeline is seeked to 0 in export
     * mode. playMode moves from 8192 to 8193 and the player is handed an encode-ready callback.
     * Last, the workers are restarted or woken and the preview audio player is stopped.
     */
    public void exportProject() {
        sessionId++;
        int session = sessionId;

        System.gc();
        if (null == videoClips || videoClips.size() < 1) {
            postDelayedMessage(24593, 0);
            return;
        }
        audioTrack.publishState();
        audioTrack.publishState();

        videoTrack.setRealtime(false);
        audioTrack.setRealtime(false);

        if (playbackController != null) {
            playbackController.setPlaying(false);
        }

        playMode = 8192;
        videoTrack.stop();
        audioTrack.stop();

        if (null != videoTrack) {
            videoTrack.waitForSeek(session);
        }
        if (null != audioTrack) {
            audioTrack.waitForSeek(session);
        }

        NativeInterface.recycleAllClip();
        seekToTime(0);
        setTimelineMode(ClipShowMode.SHOW_ALL_CLIP_EXPORT);

        playMode = 8193;

        setRenderReady(0);
        setPlayerReady(0);

        playingForward = false;
        restarting = true;

        modeChanged = false;
        exportCount = 0;
        EncodeReadyNotifier exportCallback = new EncodeReadyNotifier(this);

        // Without a render handler the wait and the codec check are skipped, and the workers start
        // anyway.
        RenderHandler controller = player.getRenderHandler();
        if (controller != null) {
            controller.setEncodeReadyCallback(exportCallback);
            try {
                // Waits at most 2 seconds; the encode session is checked afterward whether the
                // wait ended early or timed out.
                synchronized (exportLock) {
                    exportLock.wait(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // With no encode session or no video codec, 20544 is posted and the workers stay
            // stopped.
            if (player.getEncodeSession() == null || player.getEncodeSession().getVideoCodec() == null) {
                postDelayedMessage(20544, 0);
                return;
            }
        }
        if (!videoTrack.isStarted()) {
            videoTrack.restart();
        } else if (videoTrack.isFinished()) {
            videoTrack.restart();
        } else {
            videoTrack.wakeUp();
        }

        if (!audioTrack.isStarted()) {
            audioTrack.restart();
        } else if (audioTrack.isFinished()) {
            audioTrack.restart();
        } else {
            audioTrack.wakeUp();
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Halts both workers and pauses the encoder if it is encoding, then posts 20560. playMode 8196
     * is what onPlayerFinished reads to treat a later finish as a pause.
     */
    public void pausePlayer() {
        if (playbackController != null)
            playbackController.setPlaying(false);
        playMode = 8196;
        if (audioTrack != null) {
            audioTrack.haltThread();
        }
        if (videoTrack != null) {
            videoTrack.haltThread();
        }

        if (null != player && player.isEncoding()) {
            player.pauseEncoding();
        }

        postDelayedMessage(20560, 0);
    }


    /**
     * Toggles playback: in playMode 4097 it stops with a session refresh, and in any other mode it
     * starts a fresh session from the current position.
     */
    public void resumePlayback() {
        if (null == videoClips || videoClips.size() < 1) {
            postDelayedMessage(24593, 0);
            return;
        }

        audioTrack.publishState();
        audioTrack.publishState();

        if (playMode == 4097) {
            stopPlayback(true);
        } else {
            startPlayback(false);
        }

    }

    /**
     * removePendingMessages drops only codes 24594 and 16640, so the 16387 posted next still
     * arrives. Both workers are then halted, playMode becomes 4099, and the first-frame fix is
     * turned off.
     */
    public void stopRendering() {
        removePendingMessages();
        postDelayedMessage(16387, 100);
        playMode = 4099;
        audioTrack.haltThread();
        videoTrack.haltThread();
        if (null != player) {
            player.setFirstFrameFix(false);
        }
        System.gc();
    }

    /**
     * Null when no activity was set or it has been collected.
     */
    public MainActivity getActivity() {
        if (null == activityRef) {
            return null;
        }
        return activityRef.get();
    }

    /**
     * Stores the time in milliseconds and in seconds together under timeLock, for example 1500 and
     * 1.5.
     */
    public void setPlaybackTime(long time) {
        synchronized (timeLock) {
            playbackTimeMs = time;
            currentTrackTime = time / 1000.0;
        }
    }

    /**
     * Stored as given; every caller in this class passes milliseconds.
     */
    public void setSeekTime(long seekSeconds) {
        synchronized (timeLock) {
            this.seekTimeMs = seekSeconds;
        }
    }

    public long getPlaybackTime() {
        return playbackTimeMs;
    }

    public long getSeekTime() {
        return seekTimeMs;
    }

    /**
     * Keeps the last percent from each track and treats the smaller as overall progress. Because
     * both start at -1, nothing is posted until both tracks have reported. A message goes out only
     * when the minimum changes, for example video 40 and audio 35 give 35, and arg1 carries the
     * percent just reported rather than the minimum.
     */
    @Override
    public boolean onProgress(final boolean isAudio,
                     final int percent) {
        if (isAudio) {
            audioProgress = percent;
        } else {
            videoProgress = percent;
        }
        final int progress = Math.min(audioProgress, videoProgress);

        if (progress != minProgress) {
            Message msg = new Message();
            msg.what = 20496;
            msg.arg1 = percent;

            postMessage(msg);

            minProgress = progress;
            // On each reported multiple of 10, free storage under 100 * 1024 * 1024 = 104857600
            // bytes stops the export. It sets modeChanged, deletes the output, pauses, and posts
            // 20576.
            if (percent % 10 == 0
                    && FileUtils.getAvailableStorage() < 100 * 1024 * 1024) {
                // 存储空间不足时停止导出
                modeChanged = true;

                FileUtils.deleteRecursively(getRenderedFilePath());
                pausePlayer();

                Message m = new Message();
                m.what = 20576;
                postMessage(m);
            }
        }
        return false;
    }

    /**
     * Forwards the stream type to the activity as arg1 of message 20624.
     */
    @Override
    public boolean onStreamType(int enumAVStreamType) {
        Message msg = new Message();
        msg.what = 20624;
        msg.arg1 = enumAVStreamType;
        postMessage(msg);
        return false;
    }

    /**
     * onPlayerFinished also calls this directly, with 1 when the finish happens while paused and 0
     * otherwise.
     */
    @Override
    public boolean onFinished(int mbReqId) {
        // Any request id other than 1 posts 20528, the export complete message; 1, a finish while
        // the storage check has paused the export, posts nothing here.
        if (mbReqId != 1) {
            // 合成失败
            postDelayedMessage(20528, 0);
        }
        return false;
    }

    /**
     * The per-track percents and their last posted minimum all start at -1, which is below any
     * real percent.
     */
    private int videoProgress = -1;
    private int audioProgress = -1;
    private int minProgress = -1;
    /**
     * Starts as SHOW_ALL_CLIP; setTimelineMode replaces it.
     */
    ClipShowMode timelineMode = ClipShowMode.SHOW_ALL_CLIP;
    /**
     * Reset to false only in waitForRender, whose loop ends when it turns true.
     */
    boolean playerCallbackDone = false;

    final Object playerLock = new Object();

    /**
     * Handed to requestRender in waitForRender.
     */
    FrameReadyCallback playerCallback = new FrameReadyNotifier(this);

    public TextureToDrawItem getPlayerDetail() {
        final PlayerController controller = getPlayer();
        return controller != null ? controller.getTextureItem() : null;
    }

    /**
     * Requests one render and polls in 10 ms waits for playerCallbackDone: up to 40 waits, about
     * 400 ms, or 340 waits, about 3.4 s, while encoding. Returns true only if the flag turned true
     * first, and false when there is no render handler.
     */
    public boolean waitForRender() {
        playerCallbackDone = false;
        RenderHandler controller = getPlayerController();
        if (controller != null) {
            controller.requestRender(playerCallback);
            int count = 0;
            int maxCount = 40;
            if (player != null && player.isEncoding()) {
                // 录制中底层的缓冲会更多 所以等待的时间就会变长
                maxCount = 340;
            }
            while (!playerCallbackDone && count < maxCount) {
                count++;
                try {
                    synchronized (playerLock) {
                        playerLock.wait(10);
                        playerLock.notifyAll();
                    }
                } catch (Exception e) {

                }
            }
            if (count < maxCount)
                return true;
        }
        return false;
    }

    /**
     * Needs a non-null player; the count comes from it unchanged.
     */
    public int getCaptionFrameCount(InterfaceClip endClip) {
        return player.getCaptionFrameCount(endClip);
    }

    /**
     * Ignored in the initial mode, for a session other than the current one, or before both ready
     * flags are set. While encoding, it ends the encode and reports through onFinished. Otherwise
     * it returns to the initial mode, seeks back to the selected clip or to the timeline start,
     * and posts 16688.
     */
    public void onPlayerFinished(final int sessionId) {
        if (playMode == 36865) {
            return;
        }
        if (sessionId != this.sessionId) {
            return;
        }
        if (!renderReady || !playerReady) {
            return;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (null != player && player.isEncoding()) {
            player.setEncoding(false);
            boolean pausing = playMode == 8196;
            if (pausing) {

                onFinished(1);
            } else {
                onFinished(0);
            }
        } else {
            if (sessionId != this.sessionId) {
                return;
            }

            playMode = 36865;
            if (!isShowAllClip()) {
                // 非全部剪辑模式时回到当前剪辑
                seekToClip(clipIndex, 0);
            } else {
                seekByMode(0, 0);
            }
            postDelayedMessage(16688, 0);
            return;
        }
    }

    /**
     * Hands the current session id to both workers again without starting them.
     */
    public void updateClipSessions() {
        final int session = sessionId;

        if (null != videoTrack) {
            videoTrack.waitForSeek(session);
        }
        if (null != audioTrack) {
            audioTrack.waitForSeek(session);
        }
    }

    /**
     * Captures the session first, so a start elsewhere that bumps sessionId during the waits makes
     * it return. It starts continuing playback only when not encoding and not in playMode 4097,
     * 8192 or 8193, and then posts 16386 after 100 ms.
     */
    public void resumeEditing() {
        final int session = sessionId;

        if (null == videoClips || videoClips.size() < 1) {
            postDelayedMessage(24593, 0);
            return;
        }

        if (videoClips == null || videoClips.size() <= 0) {
            return;
        }
        if (null != videoTrack) {
            videoTrack.waitForSeek(session);
        }
        if (null != audioTrack) {
            audioTrack.waitForSeek(session);
        }

        if (player != null && !player.isEncoding() && playMode != 4097
                && playMode != 8192 && playMode != 8193) {
            if (session != this.sessionId) {
                return;
            }
            startPlayback(true);

            postDelayedMessage(16386, 100);
        }
    }

    /**
     * Refuses a start within 10 seconds of the last one while an activity is attached, posting
     * 20592; for example calls at 0 s and 4 s. A call during an active encode pauses it instead.
     * Otherwise it posts 20512, clears the old temp output, configures the player for non-preview,
     * non-looping output with this service as progress listener, and starts the export thread.
     */
    public void startRendering(final String path) {
        removePendingMessages();

        long timeNow = System.currentTimeMillis();

        if (lastRenderStartMs > 0
                && (timeNow - lastRenderStartMs < 10000)
                && getActivity() != null) {
            postDelayedMessage(20592, 0);
            return;
        }
        // Updated before the encoding check, so a pausing call also restarts the 10-second window.
        lastRenderStartMs = timeNow;
        if (player != null) {
            boolean playing = player.isEncoding();
            if (player.getEncodeSession() != null && playing) {
                // 非预览时 暂停
                pausePlayer();
                return;
            }
            postDelayedMessage(20512, 0);
            // A leftover Project_temp.mp4 in the folder must be deletable; if deletion fails,
            // 20544 is posted and nothing is started.
            File todel = new File(path + File.separator + "Project_temp.mp4");
            if (todel.exists()) {
                if (!todel.delete()) {
                    postDelayedMessage(20544, 0);
                    return;
                }
            }
            if (null != player) {
                player.setOutputFile(todel);
                player.setProgressListener(this);
                player.setPreviewMode(false);
                player.setLooping(false);
            }
            new SaveAndExportThread(this, path).start();

            return;
        }
        // Reached only without a player.
        postDelayedMessage(20544, 0);
    }

    public String getRenderedFilePath() {
        if (player != null)
            return player.getOutputPath();
        return null;
    }

    /**
     * Sends both values as arg1 and arg2 of message 16389, which setVideoSize uses for width and
     * height.
     */
    public void sendMessageWithArgs(int arg1, int arg2) {
        Message msg = new Message();
        msg.what = 16389;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        postMessage(msg);
    }

    /**
     * The render size goes to the activity, which sizes its preview and the player for it.
     */
    public void setVideoSize(int width, int height) {
        sendMessageWithArgs(width, height);
    }

    /**
     * Builds the timeline the editor opens with: the picked media, after clearing the timeline
     * for a new project (mode 1), or, without media, the project saved in the activity's folder,
     * whose render size then goes to the activity. Playback is set back to the start, and 24601
     * tells the activity that its loading dialog can go.
     */
    public void roundProject(ArrayList<Parcelable> clips, int mode) {
        boolean loaded;
        if (clips != null && clips.size() > 0) {
            if (mode == 1) {
                clearAllClips();
            }
            ArrayList<MediaData> medias = new ArrayList<MediaData>();
            for (Parcelable clip : clips) {
                if (clip instanceof MediaData) {
                    medias.add((MediaData) clip);
                }
            }
            loaded = loadMediaList(medias);
        } else {
            MainActivity activity = getActivity();
            if (player != null) {
                // The player's rendering flag is on only while the saved project loads.
                player.setRendering(true);
            }
            loaded = activity != null && loadProject(activity.getProjectPath2(), PanelHelper.outputPath);
            if (player != null) {
                player.setRendering(false);
            }
            sendMessageWithArgs(NativeInterface.getRenderWidth(), NativeInterface.getRenderHeight());
        }
        if (!loaded) {
            AppLog.error("RenderService", "roundProject loaded nothing");
        }
        // stopPlayback leaves playMode at 4098, so resumeEditing goes on to call
        // startPlayback(true), restarting the workers at clip 0 with the timer marked not playing.
        stopPlayback(true);
        seekToClip(0, 0);
        resumeEditing();
        RenderHandler controller = getPlayerController();
        if (controller != null) {
            controller.refreshFrame(200L, 10);
        }
        // The extra 200 ms pause happens only when a saved project was loaded rather than picked
        // media.
        if (clips == null || clips.isEmpty()) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
        }
        postDelayedMessage(24601, 0);
    }

    /**
     * Set while a clip task runs, so that a second one is not started.
     */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Clears the engine first, then both lists, and needs a non-null player for the temp-file
     * cleanup.
     */
    public void clearAllClips() {
        NativeInterface.clearAllClip();
        if (videoClips != null) {
            videoClips.clear();
        }
        if (audioClips != null) {
            audioClips.clear();
        }

        player.clearTempFiles();//清理解码器的临时文件资源

    }

    public boolean loadProject(final String path, final String projName) {
        // The clip list is replaced by what the loader returns; null means the load failed and
        // leaves an empty list.
        ArrayList<NativeClip> loadedClips = PanelHelper.loadProject(path, projName);
        videoClips = loadedClips != null ? loadedClips : new ArrayList<NativeClip>();
        
        // The count of missing resources goes out as arg1 of 40980, and only after a load that
        // returned a list.
        if (null != loadedClips && PanelHelper.missingResources > 0) {
            postMessage(Message.obtain(null, 40980, PanelHelper.missingResources, 0));
        }
        // The project's music clip replaces any existing music and gets the same fade settings as
        // music added in loadMediaList.
        NativeClip musicClip = NativeInterface.getMusicClipFromProject();
        if (null != musicClip) {
            if (null != audioClips) {
                if (audioClips.size() > 0) {
                    clearMusicClips();
                    audioClips.clear();
                }
                audioClips.add(musicClip);
            }
            NativeInterface.setClipFadeInOut(musicClip.getAudioClipId(), false, true);
        }

        // The listener gets onTransfer(4, -1, -1) whether or not the load succeeded.
        if (null != listenerRef) {
            TransferListener transferListener = listenerRef.get();
            if (null != transferListener)
                transferListener.onTransfer(4, -1, -1);
        }
        setTimelineMode(ClipShowMode.SHOW_ALL_CLIP);
        return null != loadedClips;
    }

    /**
     * Returns false, and the message is dropped, when there is no activity or it has no handler.
     */
    public boolean postMessage(Message msg) {
        if (null != activityRef && null != activityRef.get()) {
            Handler callBackHandler = activityRef.get().handler;
            if (callBackHandler != null) {
                callBackHandler.sendMessage(msg);
                return true;
            }
        }
        return false;
    }

    /**
     * Same delivery rules as postMessage, for a message carrying only a code.
     */
    public boolean postDelayedMessage(int wat, long delay) {
        if (null != activityRef && null != activityRef.get()) {
            Handler callBackHandler = activityRef.get().handler;
            if (callBackHandler != null) {
                callBackHandler.sendEmptyMessageDelayed(wat, delay);
                return true;
            }
        }
        return false;
    }

    /**
     * The flag reaches setTouchLocked unchanged.
     */
    public void setActivityEnabled(boolean enabled) {
        if (null != activityRef && null != activityRef.get()) {
            activityRef.get().setTouchLocked(enabled);
        }
    }

    /**
     * Removes only queued messages with codes 24594 and 16640; other codes stay queued.
     */
    public boolean removePendingMessages() {
        if (null != activityRef && null != activityRef.get()) {
            Handler callBackHandler = activityRef.get().handler;
            if (callBackHandler != null) {
                callBackHandler.removeMessages(24594);
                callBackHandler.removeMessages(16640);
                return true;
            }
        }
        return false;
    }

    /**
     * 1 sets the flag and 0 clears it; any other value leaves it as it is, so setRenderReady(-1)
     * just reads it.
     */
    public synchronized boolean setRenderReady(int state) {
        if (1 == state) {
            renderReady = true;
        } else if (0 == state) {
            renderReady = false;
        }
        return renderReady;
    }

    /**
     * Same rule as setRenderReady: 1 sets, 0 clears, any other value only reads.
     */
    public synchronized boolean setPlayerReady(int state) {
        if (1 == state) {
            playerReady = true;
        } else if (0 == state) {
            playerReady = false;
        }
        return playerReady;
    }

    /**
     * Waits up to 40 ms or until notifyFrame; the wait releases timeLock, so setPlaybackTime can
     * run meanwhile, and an interrupt is swallowed.
     */
    public void waitForFrame() {
        synchronized (timeLock) {
            try {
                timeLock.wait(40);
            } catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * Wakes one waiter on timeLock; with no waiter the signal is lost and the next waitForFrame
     * runs its full 40 ms.
     */
    public void notifyFrame() {
        synchronized (timeLock) {
            try {
                timeLock.notify();
            } catch (Exception e) {
            }
        }
    }

}
