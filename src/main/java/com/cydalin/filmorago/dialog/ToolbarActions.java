/*
 * Static helpers behind the main editing screen's toolbar buttons. Each one looks up the bottom,
 * left and right bar fragments by container id, swaps the item lists they show, and often drives
 * the RenderService singleton as well: it pauses playback, sets the timeline mode, seeks, and
 * waits for a render. Page switches come in pairs (gotoEditTools and resetToolBars,
 * showSpeedMarkPage and quitSpeedMarkPage, showToolTitle and resetToolTitle), and handleBackAction
 * picks the reverse step from the left bar's page type. Other methods copy filters, overlays and
 * transitions across clips through NativeInterface, add speed marks and draw them on the seek bar,
 * open pickers, and start the project export. The only shared state outside the fragments and the
 * service is a few static fields about the last speed mark added.
 */
package com.cydalin.filmorago.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.widget.SeekBar;

import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.dortera.starvideo.fragment.FragmentBarLeft;
import com.dortera.starvideo.fragment.FragmentBarRight;
import com.dortera.starvideo.screens.AlbumDeviceActivity;
import com.dortera.starvideo.screens.MainActivity;
import com.dortera.starvideo.screens.MusicChooseActivity;
import com.dortera.starvideo.screens.VideoTrimActivity;
import com.dortera.starvideo.services.ClipShowMode;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.filmorago.media.utils.MediaUtils;
import com.cydalin.filmorago.media.clip.TransitionManager;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.filmorago.view.drawable.SpeedMarkDrawable;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.jni.NativeSpeedMark;
import com.cydalin.jni.NativeTheme;
import com.cydalin.utils.Dimension;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers use the class name and state lives in the fragments, the
 * render service and the static speed-mark fields further down.
 */
public class ToolbarActions {


    /**
     * Brings the screen back to the edit-tools page. The bottom bar gets its edit tool items with
     * its tools shown. The right bar gets its default items and is refreshed. The left bar first
     * gets its default items, then theme items if the right bar's theme flag is on, then option
     * items if its fade flag is on. When both flags are on, the option items win because they are
     * set last.
     */
    public static void gotoEditTools(Activity activity) {
        // m stays null for any other activity, and that only skips the guide step below.
        MainActivity m = null;
        if (activity instanceof MainActivity) {
            m = (MainActivity) activity;
        }
        // The project page shows the whole project again, as a fresh load does, and its labels
        // and seek bar are redrawn for it (16386).
        RenderService service = RenderService.getInstance();
        if (service != null) {
            service.setTimelineMode(ClipShowMode.SHOW_ALL_CLIP);
            service.postDelayedMessage(16386, 0);
        }
        // findFragmentById may return null; the instanceof checks below are false for null, so a
        // missing bar only leads to a warning.
        Fragment fragmentBottom = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
        Fragment fragmentRight = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        Fragment fragmentLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (fragmentBottom instanceof FragmentBarBottom) {
            FragmentBarBottom bar = (FragmentBarBottom) fragmentBottom;
            // The second argument is a display mode: edit tools use 1, resetToolBars uses 2, the
            // speed-mark and title pages use 3, the main page 4, the transition lists 6 and
            // resetToolTitle 7.
            bar.setItems(bar.getEditToolItems(), 1);

            bar.setToolsVisible(true);

            bar.showEditTools();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarBottom");
        }
        if (fragmentRight instanceof FragmentBarRight) {
            FragmentBarRight bar = (FragmentBarRight) fragmentRight;
            bar.setItems(bar.getDefaultItems());
            bar.updateLayout();
            bar.updateSelection();
            bar.updateState();

            // The left bar is only handled inside the right-bar branch, so without a right bar the
            // left bar keeps its old items and only the right-bar warning is logged.
            if (fragmentLeft instanceof FragmentBarLeft) {
                FragmentBarLeft barLeft = (FragmentBarLeft) fragmentLeft;
                barLeft.setItems(barLeft.getDefaultItems());
                barLeft.updateLayout();
                barLeft.updateState();
                barLeft.updateSelection();

                // The same theme check and guide step appear in refreshLeftByRight; keep the two
                // in step when either changes.
                if (bar.isThemeEnabled()) {
                    barLeft.setItems(barLeft.getThemeItems());
                    // The guide shows only when the stored "mainGuide" step equals the number of
                    // guide texts plus one. For example, with 4 entries in guideTextIds the stored
                    // value must be 5.
                    int mainGuideId = MainActivity.guideTextIds.length + 1;
                    if (m != null) {
                        if (PrefUtils.getInt("mainGuide", 0) == mainGuideId) {
                            m.showLeftSideGuide(mainGuideId, R.string.dialog_guide_left_text);
                        }
                    }
                }
                if (bar.isFadeEnabled()) {
                    barLeft.setItems(barLeft.getOptionItems());
                }
            } else {
                AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarLeft");
            }
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarRight");
        }
    }

    /**
     * Switches all three bars to the single-clip page. The bottom bar gets clip tool items in mode
     * 2 with its edit tools hidden, the left bar gets back items, and the right bar gets the items
     * for id 262144; each bar then refreshes its layout, state and selection. The render service
     * is not touched, so callers such as quitSpeedMarkPage and handleBackAction do their own pause
     * and seek.
     */
    public static void resetToolBars(Activity activity) {

        Fragment fragBottom = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
        if (fragBottom instanceof FragmentBarBottom) {
            FragmentBarBottom bar = (FragmentBarBottom) fragBottom;
            bar.setItems(bar.getClipToolItems(), 2);
            bar.setToolsVisible(false);
            bar.showClipTools();
        } else {
            // The log text is the same one gotoEditTools uses, so a warning with this text alone
            // does not say which method logged it.
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarBottom");
        }

        Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (fragLeft instanceof FragmentBarLeft) {
            FragmentBarLeft bar = (FragmentBarLeft) fragLeft;
            bar.setItems(bar.getBackItems());
            bar.updateLayout();
            bar.updateState();
            bar.updateSelection();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarLeft");
        }


        Fragment fragRight = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        if (fragRight instanceof FragmentBarRight) {
            FragmentBarRight bar = (FragmentBarRight) fragRight;
            bar.setItems(bar.getItemsForId(262144));
            bar.updateLayout();
            bar.updateState();
            bar.updateSelection();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarRight");
        }
    }

    /**
     * Returns null when the container is empty or holds another fragment type; the caller must
     * check the result.
     */
    public static FragmentBarBottom getBottomBar(Activity activity) {
        Fragment fragBottom = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
        if (fragBottom instanceof FragmentBarBottom) {
            return (FragmentBarBottom) fragBottom;
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getBottomBar, for the right container; null when absent or of another type.
     */
    public static FragmentBarRight getRightBar(Activity activity) {
        Fragment fragRight = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        if (fragRight instanceof FragmentBarRight) {
            return ((FragmentBarRight) fragRight);
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getBottomBar, for the left container; null when absent or of another type.
     */
    public static FragmentBarLeft getLeftBar(Activity activity) {
        Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (fragLeft instanceof FragmentBarLeft) {
            return (FragmentBarLeft) fragLeft;
        } else {
            return null;
        }
    }

    /**
     * Reads the right bar's apply-all switch. When it is on, copies the current clip's filter
     * effect id and lookup-table intensity to every other video clip; the current clip itself is
     * left as it is. It then records whether the switch was on or off as an analytics event and
     * returns that value. For example, with four clips and clip 1 current, clips 0, 2 and 3
     * receive the id. Without a right bar the result is false and nothing is copied.
     */
    public static boolean applyFilterToAll(Activity activity) {
        boolean isApplyAll = false;

        FragmentBarRight fragmentBarRight = getRightBar(activity);
        if (fragmentBarRight != null) {
            if (fragmentBarRight.isApplyAll()) {
                isApplyAll = true;
            } else {
                isApplyAll = false;
            }
        } else {
            isApplyAll = false;
        }

        if (isApplyAll) {
            FragmentBarBottom bottomBar = getBottomBar(activity);
            int clipIndex = bottomBar.getCurrentClip().getIndex();


            RenderService service = RenderService.getInstance();
            // The intensity is read once from the current clip before the loop, so every target
            // clip gets the same value.
            float intensity = getFilterIntensity(activity);
            if (service != null) {
                String id = service.getVideoClip(clipIndex).getEffectId();
                // The directory string and the id are joined with no separator added here. The
                // flag passed to the native call is false for an empty id and for an id with no
                // file of that name in the filter directory.
                File filterFile = new File(MediaPaths.getFilterDir() + id);
                boolean exists = (!"".equals(id) && filterFile != null && filterFile.exists());
                for (int i = 0; i < service.getVideoClips().size(); i++) {
                    if (clipIndex != i) {
                        NativeClip clip = service.getVideoClip(i);
                        clip.setEffectId(id);
                        NativeInterface.setClipVideoEffect(clip.getVideoClipId(), id, exists);
                        NativeInterface.setClipLookupTableIntensity(clip, intensity);
                    }
                }
            }
        }
        if (isApplyAll) {
            trackerpro.trackEvent("Filters-Apply", "apply_all_on");
        } else {
            trackerpro.trackEvent("Filters-Apply", "apply_all_off");
        }
        return isApplyAll;

    }

    /**
     * Returns the current clip's lookup-table intensity. It falls back to 1.0 when there is no
     * service, no bottom bar, no clip list, or when the current index is past the end of the list.
     * For example, a list of 3 clips and index 3 gives 1.0.
     */
    public static float getFilterIntensity(Activity activity) {
        float intensity = 1.0f;
        RenderService service = RenderService.getInstance();
        if (service != null) {
            ArrayList<NativeClip> clipArrayList = service.getVideoClips();
            FragmentBarBottom bottomBar = getBottomBar(activity);

            if (bottomBar != null && clipArrayList != null) {
                int clipIndex = bottomBar.getCurrentClip().getIndex();
                if (clipArrayList.size() > clipIndex) {
                    NativeClip nativeClip = clipArrayList.get(clipIndex);
                    intensity = NativeInterface.getClipLookupTableIntensity(nativeClip);
                }
            }

        }
        return intensity;
    }


    /**
     * When the right bar's apply-all switch is on, every clip except the current one first loses
     * its attached overlay clip, which is removed from the native timeline. Each such clip then
     * gets a fresh overlay with the current clip's overlay effect id, if the current clip has one.
     * So afterwards each clip either carries a copy of the current overlay or none at all. The
     * switch state is recorded as an analytics event and returned.
     */
    public static boolean applyOverlayToAll(Activity activity) {
        boolean isApplyAll = false;

        FragmentBarRight fragmentBarRight = getRightBar(activity);
        if (fragmentBarRight.isApplyAll()) {
            isApplyAll = true;
        } else {
            isApplyAll = false;
        }
        if (isApplyAll) {
            FragmentBarBottom bottomBar = getBottomBar(activity);
            int clipIndex = bottomBar.getCurrentClip().getIndex();
            RenderService service = RenderService.getInstance();
            if (service != null) {
                // The id stays empty when the current clip has no overlay; the loop below still
                // removes the other clips' overlays in that case.
                String id = "";
                NativeClip ovClip = service.getVideoClip(clipIndex);
                if (ovClip.getAttachOverlayClip() != null) {
                    id = ovClip.getAttachOverlayClip().getEffectId();
                }
                // As in applyFilterToAll, the flag is true only for a non-empty id whose file is
                // in the overlay directory.
                File filterFile = new File(MediaPaths.getOverlayDir() + id);
                boolean exists = (!"".equals(id) && filterFile != null && filterFile.exists());
                for (int i = 0; i < service.getVideoClips().size(); i++) {
                    if (clipIndex != i) {
                        NativeClip clip = service.getVideoClip(i);
                        ovClip = clip.getAttachOverlayClip();
                        if (ovClip != null) {
                            NativeInterface.removeClip(ovClip);
                            clip.setAttachOverlayClip(null);
                        }
                        InterfaceClip newOvClip = null;
                        // A file in the overlay directory means a downloaded resource, so it is
                        // added through the download path; otherwise it is added by id. An empty id
                        // (no overlay on the current clip) adds none.
                        if (exists) {
                            // Both add calls pass type 5 with the same id; they differ only in how
                            // the resource is located.
                            newOvClip = NativeInterface.addClipByDownloadResource(5, id);
                        } else if (!"".equals(id)) {
                            newOvClip = NativeInterface.addClip(5, id);
                        }
                        if (newOvClip != null) {
                            newOvClip.setEffectId(id);
                            // The start comes from getClipStartTime in seconds, scaled by 1000 to
                            // milliseconds (2.5 s becomes 2500). The duration is the target video
                            // clip's own duration, so the copy spans that clip and not the source
                            // clip.
                            NativeInterface.setClipStartTimeDurationSuitableLocation(newOvClip, (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), true) * 1000), NativeInterface.getClipDuration(clip.getVideoClipId()));
                            clip.setAttachOverlayClip(newOvClip);
                            // The track position is set again from the same start time, in the
                            // unscaled units getClipStartTime returns.
                            NativeInterface.setClipTrackPosition(newOvClip.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
                        }

                    }
                }
            }
        }
        if (isApplyAll) {
            trackerpro.trackEvent("Overlays-Apply", "apply_all_on");
        } else {
            trackerpro.trackEvent("Overlays-Apply", "apply_all_off");
        }
        return isApplyAll;
    }


    /**
     * Opens the speed-mark page for the current clip. The method needs a MainActivity and a
     * running render service; otherwise it logs an error and returns before changing anything. It
     * switches speed-mark mode on and pauses first, then loads the speed items into all three
     * bars. After that it shows only the current clip in SHOW_ONE_CLIP_PURE mode, opens the clip's
     * speed mode, seeks to the clip's start, and blocks until that frame is rendered.
     */
    public static void showSpeedMarkPage(Activity context) {
        MainActivity activity;
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        } else {
            AppLog.error("buttons", "showSpeedMarkPageButton 1");
            return;
        }
        RenderService service = RenderService.getInstance();
        if (service == null) {
            AppLog.error("buttons", "showSpeedMarkPageButton 2");
            return;
        }


        activity.setSpeedMarkMode(true);
        service.setPaused(true);


        // Without a bottom bar the page opens on clip 0.
        int clipIndex = 0;
        Fragment fragBottom = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
        if (fragBottom instanceof FragmentBarBottom) {
            FragmentBarBottom bar = (FragmentBarBottom) fragBottom;
            bar.setItems(bar.getSpeedMarkItems(), 3);


            clipIndex = bar.getCurrentClip().getIndex();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarBottom");
        }

        Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (fragLeft instanceof FragmentBarLeft) {
            FragmentBarLeft bar = (FragmentBarLeft) fragLeft;
            bar.setItems(bar.getBackItems());
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarLeft");
        }

        Fragment fragRight = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        if (fragRight instanceof FragmentBarRight) {
            FragmentBarRight bar = (FragmentBarRight) fragRight;
            // Right-bar id 262336 is also the value handleBackAction checks to decide whether back
            // should call quitSpeedMarkPage.
            bar.setItems(bar.getItemsForId(262336));
            bar.showSpeedItems();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarRight");
        }

        service.setTimelineMode(ClipShowMode.SHOW_ONE_CLIP_PURE);
        if (activity instanceof MainActivity) {
            NativeClip nativeClip = service.getVideoClip(clipIndex);
            // A null clip stops the method after the bars and timeline mode have already been
            // switched, so no seek takes place.
            if (nativeClip != null) {
                activity.openClipSpeedMode(nativeClip);
            } else {
                AppLog.error("buttons", "setSpeedMark error:nativeClip null");
                return;
            }
        }
        service.seekToClip(clipIndex, 0);
        service.waitForRender();

    }

    /**
     * Reverses showSpeedMarkPage. It pauses and restores the single-clip bars through
     * resetToolBars, then clears speed-mark mode and returns to the SHOW_ONE_CLIP timeline. Next
     * it seeks to the current clip's start and refreshes the right bar's state. Finally it swaps
     * the seek bar's speed-mark drawable back for the normal progress drawable at the main-page
     * height. The same MainActivity and service preconditions apply as on entry.
     */
    public static void quitSpeedMarkPage(Activity context) {
        MainActivity activity;
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        } else {
            AppLog.error("buttons", "quitSpeedMarkPageButton 1");
            return;
        }
        RenderService service = RenderService.getInstance();
        if (service == null) {
            AppLog.error("buttons", "quitSpeedMarkPageButton 2");
            return;
        }
        service.setPaused(true);
        resetToolBars(context);

        activity.setSpeedMarkMode(false);
        service.setTimelineMode(ClipShowMode.SHOW_ONE_CLIP);

        Fragment fragBottom = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
        if (fragBottom instanceof FragmentBarBottom) {

            service.seekToClip(((FragmentBarBottom) fragBottom).getCurrentClip().getIndex(), 0);
            service.waitForRender();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarBottom");
        }
        Fragment frg = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        if (frg instanceof FragmentBarRight) {
            FragmentBarRight bar = (FragmentBarRight) frg;
            bar.updateState();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarRight");
        }
        activity.resetSpeedMarkView();
        SeekBar speedSeekBarVideoShow = activity.getProgressSeekBar();
        if (speedSeekBarVideoShow != null) {
            // The speed-mark drawable is released before it is replaced, and only when the bar
            // still holds one.
            if (speedSeekBarVideoShow.getProgressDrawable() instanceof SpeedMarkDrawable) {
                ((SpeedMarkDrawable) (speedSeekBarVideoShow.getProgressDrawable())).release();
            }
            Drawable progressDrawable = activity.getResources().getDrawable(R.drawable.main_seekbar_progressdrawable);
            speedSeekBarVideoShow.setProgressDrawable(progressDrawable);
            int heightPixelslight = (int) activity.getResources().getDimension(R.dimen.mainpage_seekbar_background_height);
            activity.setProgressDrawableHeight(progressDrawable, heightPixelslight);
        } else {
            AppLog.error("buttons", "setSpeedMark error setSpeedMark == null");
        }

    }

    /**
     * Set together with lastMarkPosMs only after addClipSpeedMark reports success; both start at
     * -1 until the first mark is added. The speed id is also written to the debug logs.
     */
    private static int lastMarkSpeedId = -1;
    private static long lastMarkPosMs = -1;
    static float lastProgress = 0.0F;

    /**
     * Adds a speed mark, with the speed for speedId, at the play position inside the current clip.
     * Afterwards it re-lays out the attached clips, updates the duration and redraws the seek
     * bar's mark colours. The method is synchronized on the class, so two button presses cannot
     * interleave their reads of the mark list and their writes of the last-mark fields.
     */
    public synchronized static void setSpeedMark(Activity context, int speedId) {
        RenderService service = RenderService.getInstance();
        if (service == null) {
            AppLog.error("buttons", "setSpeedMark error:renderService null");
            return;
        }
        // Defaults to the first clip when there is no bottom bar or current item; a clip index of 0
        // or below also stays 0.
        int clipIndex = 0;
        FragmentBarBottom bottomBar = getBottomBar(context);
        if (bottomBar != null) {
            TimelineItem tItem = bottomBar.getCurrentClip();
            if (tItem != null) {
                if (tItem.getIndex() > 0) {
                    clipIndex = tItem.getIndex();
                }
            }


        }
        NativeClip nativeClip = service.getVideoClip(clipIndex);
        if (nativeClip == null) {
            AppLog.error("buttons", "setSpeedMark error:nativeClip null");
            return;
        }
        // The false flag gives the start in the clip's own time, which is compared with player
        // times below. The true flag on the next line gives the start on the track, which is
        // subtracted from the track time.
        long clipStartTime = (long) (NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), false) * 1000);
        long clipStartTrackPosMs = (long) (NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000);
        AppLog.info("buttons", "setSpeedMark clipStartSelfTimeMs=" + clipStartTime + " ,clipStartTrackPosMs=" + clipStartTrackPosMs);


        // Example: track time 12.4 s and a track start of 10000 ms give 2400 ms into the clip.
        // changeNleTime2PlayerTime then turns that into player time for this clip.
        double currentPlayRealTimeMs = NativeInterface.changeNleTime2PlayerTime(nativeClip.getVideoClipId(), (long) (service.getCurrentTrackTime() * 1000.0) - clipStartTrackPosMs);
        AppLog.info("buttons", "setSpeedMark currentPlayRealTimeMs=" + currentPlayRealTimeMs + " ,current clip show time=" + ((long) (service.getCurrentTrackTime() * 1000.0) - clipStartTrackPosMs));

        // snap to the clip start when the position is within 300 ms of it
        if (Math.abs(currentPlayRealTimeMs - clipStartTime) < 300) {
            currentPlayRealTimeMs = clipStartTime;
        }
        // Example of the snap above: clip start 500 ms and position 700 ms differ by 200, which is
        // under 300, so the mark goes at 500.
        long targetPosOfPlayerRealTimeMs = (long) currentPlayRealTimeMs;
        // The speed value is looked up from the speed id through NativeSpeedMark's table.
        double setSpeed = NativeSpeedMark.getSpeedOfIndex(speedId);

        AppLog.debug("buttons", "setSpeedMark add speedMarks targetPosOfPlayerRealTimeMs=" + targetPosOfPlayerRealTimeMs + ",setSpeed=" + setSpeed + ",last_mark_speed_id=" + lastMarkSpeedId + ",myID=" + speedId);

        long clipDurationMs = (long) (service.getClipDuration() * 1000.0);
        // Example: clip start 500 ms, target 8300 ms and clip duration 8000 ms give an offset of
        // 7800. Since 7800 + 300 = 8100 exceeds 8000, no mark is set within the last 300 ms of the
        // clip.
        long currentPlayerTimeOffset = targetPosOfPlayerRealTimeMs - clipStartTime;
        if ((currentPlayerTimeOffset + 300) > clipDurationMs) {
            AppLog.debug("buttons", "setSpeedMark return because last 0.5 sec can not set speed targetPosOfPlayerRealTimeMs=" + targetPosOfPlayerRealTimeMs + ",clipDurationMs=" + clipDurationMs + ",currentPlayerTimeOffset=" + currentPlayerTimeOffset);
            return;
        }
        // The playing state is read once here and decides both the branch below and the final
        // render wait.
        boolean isPlaying = service.isPlaybackActive();
        ArrayList<NativeSpeedMark> speedMarks = NativeInterface.getClipSpeedMarks(nativeClip.getVideoClipId());
        // While paused, a new mark lands exactly on an existing mark's position when one lies
        // within 300 ms. The first such mark in list order is used.
        if (!isPlaying) {
            if (speedMarks != null) {
                // reuse the position of an existing mark lying within 300 ms
                for (int i = 0; i < speedMarks.size(); i++) {
                    NativeSpeedMark mark = speedMarks.get(i);
                    if (mark != null) {
                        if (Math.abs(mark.getPlayerTimeStartPosMs() - targetPosOfPlayerRealTimeMs) < 300) {
                            AppLog.debug("buttons", "setSpeedMark Video get near speedMarks getPlayerTimeStartPosMs=" + mark.getPlayerTimeStartPosMs() + " ,getNleTimeStartPosMs=" + mark.getNleTimeStartPosMs() + ",getSpeed=" + mark.getSpeed());
                            targetPosOfPlayerRealTimeMs = mark.getPlayerTimeStartPosMs();
                            break;
                        }
                    }
                }
                AppLog.debug("buttons", "setSpeedMark Video get speedMarks size=" + speedMarks.size());
            }
        }
        if (isPlaying) {

            double currentSpeed = 1.0;
            if (speedMarks != null) {
                // Walks from the end of the list and takes the speed of the first mark found that
                // starts strictly before the target. With no such mark, the speed in effect is
                // 1.0.
                for (int i = speedMarks.size() - 1; i >= 0; i--) {
                    NativeSpeedMark mark = speedMarks.get(i);
                    if (mark != null) {
                        if (mark.getPlayerTimeStartPosMs() < targetPosOfPlayerRealTimeMs) {
                            currentSpeed = mark.getSpeed();
                            break;
                        }
                    }
                }
            }
            // The 0.001 tolerance compares the doubles. Pressing the speed that is already in
            // effect during playback pauses playback instead of adding a duplicate mark.
            if (Math.abs(currentSpeed - setSpeed) < 0.001) {
                service.setPaused(true);
                AppLog.debug("buttons", "setSpeedMark pause because last_mark_speed_id=" + lastMarkSpeedId + ",myID=" + speedId);
                return;
            }
        }
        boolean addOk = NativeInterface.addClipSpeedMark(nativeClip, targetPosOfPlayerRealTimeMs, setSpeed);
        AppLog.debug("buttons", "setSpeedMark addOk = " + addOk);
        if (addOk) {
            lastMarkPosMs = targetPosOfPlayerRealTimeMs;
            lastMarkSpeedId = speedId;
        }
        // Both the clip's own attachments and all attachments are re-laid out after the mark is
        // added, before the clip is selected again and the total duration is refreshed.
        NativeInterface.resetAttachClipPositionAndDuration(nativeClip);
        NativeInterface.resetAllAttachClipPositionAndDuration();
        service.selectClip(clipIndex);
        service.updateDuration();


        if (context instanceof MainActivity) {


            SeekBar speedSeekBarVideoShow = ((MainActivity) context).getProgressSeekBar();
            if (speedSeekBarVideoShow != null) {

                // The drawable is sized from the current progress drawable's width and the seek
                // bar's height. Its third argument comes from the main-page seek bar height
                // dimension.
                int widthPix = speedSeekBarVideoShow.getProgressDrawable().getBounds().width();
                int heightPix = speedSeekBarVideoShow.getHeight();
                int heightPixelslight = (int) context.getResources().getDimension(R.dimen.mainpage_seekbar_background_height);
                Drawable markDraw = createSeekbarDrawable((Activity) context, nativeClip, widthPix, heightPix, heightPixelslight);
                ((MainActivity) context).setProgressDrawableHeight(markDraw, heightPixelslight);
            } else {
                AppLog.error("buttons", "setSpeedMark error setSpeedMark == null");
                return;
            }
        }
        // The render wait runs only when playback was paused at the start of the call.
        if (!isPlaying) {
            service.waitForRender();
        }

    }

    /**
     * Builds the seek bar drawable that shows speed-mark colours for one clip. It returns null for
     * a null clip or a non-MainActivity caller. The drawable's default colour is the colour for
     * speed 1.0. Each mark whose start percent within the clip's start and end falls in 0 to 1
     * adds a segment from that percent to 1.0 in the mark's colour; marks outside that range are
     * logged and dropped.
     */
    public static Drawable createSeekbarDrawable(Activity activity, NativeClip clip, int backgroundWidth, int backgroundHeight, int circularRadius) {
        if (clip == null || !(activity instanceof MainActivity)) {
            return null;
        }
        ArrayList<NativeSpeedMark> speedMarks = NativeInterface.getClipSpeedMarks(clip.getVideoClipId());
        long clipStartTime = (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), false) * 1000);
        long clipEndTime = (long) (NativeInterface.getClipEndTime(clip.getVideoClipId(), false) * 1000);
        SpeedMarkDrawable result = new SpeedMarkDrawable(backgroundWidth, backgroundHeight, circularRadius);
        int defaultColor = NativeSpeedMark.getColorOfSpeed(activity.getApplicationContext(), 1.0);
        result.setDefaultColor(defaultColor);
        if (speedMarks != null) {

            // With a negative start or an end not after the start, no segment is added and the
            // drawable carries only its default colour.
            if (clipStartTime >= 0 && clipEndTime > clipStartTime) {
                boolean heade_dummy_draw = false;
                for (int i = 0; i < speedMarks.size(); i++) {
                    NativeSpeedMark mark = speedMarks.get(i);
                    if (mark != null) {
                        double startPos = mark.getPercentOfStart(clipStartTime, clipEndTime);
                        int color = mark.getMyColor(activity.getApplicationContext());
                        AppLog.info("buttons", "getSeekbarDrawableByClip i=" + i + " startPos=" + startPos + " getPlayerTimeStartPosMs=" + mark.getPlayerTimeStartPosMs());
                        if (startPos >= 0.0 && startPos <= 1) {

                            // The flag is set at the first kept mark. If that mark starts after
                            // 0.001, a full-width default-colour segment is added before it, so
                            // the part before the mark shows normal speed. For example, a first
                            // mark at 0.4 adds a default segment for 0.0–1.0 and then a coloured
                            // one for 0.4–1.0.
                            if (!heade_dummy_draw) {
                                heade_dummy_draw = true;
                                // fill the part before the first mark with the normal speed color
                                if (startPos > 0.001) {
                                    result.addSegment(0.0, 1.0, defaultColor);
                                }
                            }

                            result.addSegment(startPos, 1.0, color);
                        } else {
                            AppLog.info("buttons", "getSeekbarDrawableByClip drop this mark : startPos = " + startPos);
                        }
                    }
                }

            }
        }
        return result;
    }



    /**
     * Pauses, picks the current clip the same way setSpeedMark does, and seeks to the next or
     * previous speed mark. The SpeedMarkDrawable on the seek bar supplies the target percent, and
     * getNleTimeByClipPercent turns it into milliseconds, divided by 1000 here to get seconds.
     * When the bar holds another drawable, the target stays at the service's current seek time.
     */
    public static void seekToNextMark(Activity context, boolean next) {

        AppLog.info("buttons", "seektoNextMark 1");
        RenderService service = RenderService.getInstance();
        if (service == null) {
            AppLog.error("buttons", "seektoNextMark error:renderService null");
            return;
        }
        service.setPaused(true);
        int clipIndex = 0;
        FragmentBarBottom bottomBar = getBottomBar(context);
        if (bottomBar != null) {
            TimelineItem tItem = bottomBar.getCurrentClip();
            if (tItem != null) {
                if (tItem.getIndex() > 0) {
                    clipIndex = tItem.getIndex();
                }
            }


        }
        NativeClip nativeClip = service.getVideoClip(clipIndex);
        if (nativeClip == null) {
            AppLog.error("buttons", "seektoNextMark error:nativeClip null");
            return;
        }


        NativeInterface.getClipSpeedMarks(nativeClip.getVideoClipId());
        double percent = service.getCurrentClipPlayPercent();
        double seektotime = service.getSeekTime();

        // The cast assumes the caller is a MainActivity.
        SeekBar sb = ((MainActivity) context).getProgressSeekBar();
        if (sb != null) {

            double nextPercent = 0.0;
            int lastIndex = -1;
            int newIndex = -1;
            if (sb.getProgressDrawable() instanceof SpeedMarkDrawable) {
                lastIndex = ((SpeedMarkDrawable) (sb.getProgressDrawable())).getCurrentIndex();
                if (next) {
                    nextPercent = ((SpeedMarkDrawable) (sb.getProgressDrawable())).getNextPercent();
                } else {
                    nextPercent = ((SpeedMarkDrawable) (sb.getProgressDrawable())).getPreviousPercent();
                }

                seektotime = (double) (service.getNleTimeByClipPercent(nextPercent)) / 1000.0;
                newIndex = ((SpeedMarkDrawable) (sb.getProgressDrawable())).getCurrentIndex();
            }
            // seekByMode runs while the log message is being built, so this line performs the seek
            // itself. Removing or changing the log call would drop the seek. The last and new
            // indices are only logged.
            AppLog.info("buttons", "seektoNextMark  percent = " + percent + " ,nextPercent=" + nextPercent + " ,seektoTime = " + seektotime + " ,isNext=" + next + ",result=" + service.seekByMode(seektotime, 0) + ",lastIndex=" + lastIndex + ",newIndex=" + newIndex);
            service.waitForRender();

        } else {
            AppLog.error("buttons", "seektoNextMark error setSpeedMark == null");
        }

    }

    /**
     * Refreshes a transition page for one timeline item. The progress is stored on the item
     * through setVolume, the item is updated in the bottom bar's list, and its children are shown
     * in mode 6. A progress of -1 hides the progress bar instead of showing it. Nothing happens
     * unless all three bars exist. The right bar then gets the items for itemPosId, and the switch
     * below sets the current item on the bars for that id.
     */
    public static void applyTransitionInfo(Activity activity, TimelineItem item, int itemPosId, float progress) {
        FragmentBarBottom fragmentBottom = getBottomBar(activity);
        FragmentBarLeft fragmentLeft = getLeftBar(activity);
        FragmentBarRight fragmentRight = getRightBar(activity);

        if (fragmentBottom == null || fragmentLeft == null || fragmentRight == null) {
            return;
        }

        item.setVolume(progress);
        fragmentBottom.updateTimelineItem(fragmentBottom.getTimelineItems(), item);
        if (progress == -1) {
            fragmentBottom.hideProgress();
            fragmentBottom.setItems(item.getChildren(), 6);
        } else {
            fragmentBottom.setItemsWithProgress(item.getChildren(), 6, progress);
        }


        // Selects the first selected child, or 0 when none is. Example: five children with the
        // third selected gives setSelection(2, 4, 6).
        int selectedPos = 0;
        for (int i = 0; i < item.getChildren().size(); i++) {
            TimelineItem child = (TimelineItem) item.getChildren().get(i);
            if (child.isSelected()) {
                selectedPos = i;
                break;
            }
        }

        fragmentBottom.setSelection(selectedPos, item.getChildren().size() - 1, 6);
        fragmentBottom.refreshItems();
        fragmentRight.setItems(fragmentRight.getItemsForId(itemPosId));

        // Only id 262176 also selects the left bar's current item (when the item is selected) and
        // shows the duration bar. 262176 and 262192 also update the right bar. Other ids outside
        // the listed four change nothing here.
        switch (itemPosId) {
            case 262176: {
                if (item.isSelected()) {
                    fragmentLeft.selectCurrentItem();
                }
                fragmentLeft.showDurationBar();
                fragmentLeft.setCurrentItem(262176);
                fragmentRight.setCurrentItem(262176);
                fragmentRight.updateState();
                fragmentRight.updateLayout();
                fragmentRight.refreshItems();
                break;
            }
            case 262192: {
                fragmentLeft.setCurrentItem(262192);
                fragmentRight.setCurrentItem(262192);
                fragmentRight.refreshItems();
                break;
            }
            case 262208: {
                fragmentLeft.setCurrentItem(262208);
                break;
            }
            case 262224: {
                fragmentLeft.setCurrentItem(262224);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Opens the transition mode for itemPosId. The bottom bar shows the transition progress and
     * clears its resource path for that id, then enters display mode 3. As in applyTransitionInfo,
     * a progress of -1 hides the progress bar. The left bar gets back items and the right bar the
     * items for the id. The method returns early unless all three bars exist.
     */
    public static void showTransitionMode(Activity activity, int itemPosId, float progress) {
        FragmentBarBottom fragmentBottom = getBottomBar(activity);
        FragmentBarLeft fragmentLeft = getLeftBar(activity);
        FragmentBarRight fragmentRight = getRightBar(activity);

        if (fragmentBottom == null || fragmentLeft == null || fragmentRight == null) {
            return;
        }
        fragmentBottom.showTransitionProgress(itemPosId, progress);
        fragmentBottom.setResourcePath((String) null, itemPosId);
        fragmentBottom.showTransitionBar();
        fragmentBottom.setDisplayMode(3);
        if (progress == -1) {
            fragmentBottom.hideProgress();
        }


        fragmentLeft.setItems(fragmentLeft.getBackItems());
        fragmentLeft.setCurrentItem(itemPosId);
        fragmentRight.setItems(fragmentRight.getItemsForId(itemPosId));
        // Only 262176 refreshes left and right state and layout; 262192 only sets and refreshes
        // the right bar's current item.
        switch (itemPosId) {
            case 262176: {
                fragmentLeft.updateSelection();
                fragmentRight.setCurrentItem(itemPosId);
                fragmentRight.updateState();
                fragmentRight.updateLayout();
                fragmentLeft.updateState();
                fragmentRight.refreshItems();
                break;
            }
            case 262192: {
                fragmentRight.setCurrentItem(itemPosId);
                fragmentRight.refreshItems();
                break;
            }
            default:
                break;
        }
    }



    /**
     * Opens the title tools. The bottom bar drops its selection, shows title items in mode 3,
     * scrolls to the current clip with the arguments -2 and true, and hides progress. Both side
     * bars are pointed at item id 262224.
     */
    public static void showToolTitle(Activity activity) {

        Fragment fragBottom = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
        if (fragBottom instanceof FragmentBarBottom) {
            FragmentBarBottom bar = (FragmentBarBottom) fragBottom;
            bar.clearSelection();
            bar.setItems(bar.getTitleItems(), 3);

            TimelineItem item = bar.getCurrentClip();
            if (item != null) {
                bar.scrollToClip(item.getIndex(), -2, true);
            }

            bar.hideProgress();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarBottom");
        }


        Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (fragLeft instanceof FragmentBarLeft) {
            FragmentBarLeft bar = (FragmentBarLeft) fragLeft;
            bar.setCurrentItem(262224);
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarLeft");
        }

        Fragment fragRight = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        if (fragRight instanceof FragmentBarRight) {
            FragmentBarRight bar = (FragmentBarRight) fragRight;
            bar.setItems(bar.getItemsForId(262224));
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarRight");
        }

    }

    /**
     * Leaves the title tools. The bottom bar gets a null list in mode 7 and then restores its
     * timeline. The left bar gets back items with current item 24577, but only when the restored
     * timeline has at least one item. The right bar gets the items for 262227, and a MainActivity
     * also has message 40971 queued on its handler. sendEmptyMessage queues the message, so it is
     * handled after this method returns.
     */
    public static void resetToolTitle(Activity activity) {

        FragmentBarBottom fragmentBottom = getBottomBar(activity);
        if (fragmentBottom != null) {
            fragmentBottom.setItems((List) null, 7);

            FragmentBarLeft fragmentLeft = getLeftBar(activity);
            fragmentBottom.restoreTimeline();

            if (fragmentLeft != null && fragmentBottom.getTimelineAdapter().getItemCount() > 0) {

                fragmentLeft.setItems(fragmentLeft.getBackItems());
                fragmentLeft.setCurrentItem(24577);
            }
            fragmentBottom.hideProgress();

        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarBottom");
        }

        FragmentBarRight fragmentRight = getRightBar(activity);
        if (fragmentRight != null) {
            fragmentRight.setItems(fragmentRight.getItemsForId(262227));
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarRight");
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).handler.sendEmptyMessage(40971);
        }
    }


    /**
     * The current item is set to 24577 before the range items for progress and max are loaded and
     * the range bar is shown. A missing left bar is ignored without logging.
     */
    public static void showLeftBarRange(Activity activity, int progress, int max) {
        Fragment left = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (left instanceof FragmentBarLeft) {
            FragmentBarLeft barLeft = ((FragmentBarLeft) left);
            barLeft.setCurrentItem(24577);
            barLeft.setItems(barLeft.getRangeItems(progress, max));
            barLeft.showRangeBar();
        }
    }

    /**
     * Reloads the left bar's back items; nothing happens without a left bar.
     */
    public static void refreshLeftBar(Activity activity) {
        Fragment left = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (left instanceof FragmentBarLeft) {
            FragmentBarLeft barLeft = ((FragmentBarLeft) left);
            barLeft.setItems(barLeft.getBackItems());
        }
    }

    /**
     * Returns to the main page. If the service exists, it pauses, seeks to the start of clip 0 and
     * waits for that frame. The bottom bar then gets its main items in mode 4, the left bar gets
     * main items with argument 1, and the right bar gets the items for 262320 and refreshes them.
     */
    public static void resetToMainTools(Activity activity) {
        RenderService service = RenderService.getInstance();
        if (service != null) {
            service.setPaused(true);
            service.seekToClip(0, 0);
            service.waitForRender();
        }

        Fragment fragBottom = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
        if (fragBottom instanceof FragmentBarBottom) {
            FragmentBarBottom bar = (FragmentBarBottom) fragBottom;
            bar.setItems(bar.getMainItems(), 4);
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarBottom");
        }

        Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (fragLeft instanceof FragmentBarLeft) {
            ((FragmentBarLeft) fragLeft).setItems(((FragmentBarLeft) fragLeft).getMainItems(1));
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarLeft");
        }

        Fragment fragRight = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        if (fragRight instanceof FragmentBarRight) {
            FragmentBarRight bar = (FragmentBarRight) fragRight;
            bar.setItems(bar.getItemsForId(262320));

            bar.refreshItems();
        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarRight");
        }

    }

    /**
     * Flips the theme flag, then rebuilds the left bar from the new value; the bottom bar shows
     * the clips, with their transitions while the themes are on.
     */
    public static void toggleRightBarOption(Activity activity) {
        // The bottom bar is reset to the edit tools in mode 1 whenever a right bar exists, even
        // when the left bar is missing.
        Fragment fragRight = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        if (fragRight instanceof FragmentBarRight) {
            FragmentBarRight barRight = (FragmentBarRight) fragRight;
            if (barRight.isThemeEnabled()) {
                barRight.setThemeEnabled(false);
            } else {
                barRight.setThemeEnabled(true);
            }

            if (fragLeft instanceof FragmentBarLeft) {
                FragmentBarLeft barLeft = (FragmentBarLeft) fragLeft;
                refreshLeftByRight(activity, barLeft, barRight);
            } else {
                AppLog.warn("buttons", "ACTION_THEMES_GOTO cannot find FragmentBarLeft");
            }
            FragmentBarBottom barBottom = getBottomBar(activity);
            if (barBottom != null) {
                barBottom.setItems(barBottom.getEditToolItems(), 1);
                barBottom.showEditTools();
            }

        } else {
            AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarRight");
        }
    }

    /**
     * Opens the audio panel for the bottom bar's selected clip. The panel gets the clip's volume
     * and music volume, and the left and right bars show its fade-in and fade-out switches. It
     * does nothing when there is no bottom bar or no selected clip.
     */
    public static void refreshClipAudio(Activity activity) {
        FragmentBarLeft fragmentLeft = getLeftBar(activity);
        FragmentBarRight fragmentRight = getRightBar(activity);
        FragmentBarBottom fragmentBottom = getBottomBar(activity);
        if (fragmentBottom != null) {
            NativeClip clip = fragmentBottom.getSelectedNativeClip();
            if (clip != null) {
                fragmentBottom.hideProgress();
                // The music is the project's: the service's music clip.
                fragmentBottom.showVolume(clip, RenderService.getInstance().getMusicClip(), clip.getClipVolume(), clip.getMusicVolume());
                if (fragmentLeft != null) {
                    fragmentLeft.setCurrentItem(262208);
                    fragmentLeft.setFadeIn(clip, clip.isSoundFadeIn());
                }
                if (fragmentRight != null) {
                    fragmentRight.setItems(fragmentRight.getItemsForId(262288));
                    fragmentRight.setFadeOut(clip, clip.isSoundFadeOut());
                }
            }
        }
    }

    /**
     * Rebuilds the left bar from the right bar's theme flag only. When the flag is off the default
     * items return even if the fade flag is on, unlike gotoEditTools, which checks fade after
     * theme.
     */
    private static void refreshLeftByRight(Activity activity, FragmentBarLeft fragmentLeft, FragmentBarRight fragmentRight) {
        if (fragmentRight != null && fragmentLeft != null) {
            if (fragmentRight.isThemeEnabled()) {
                fragmentLeft.setItems(fragmentLeft.getThemeItems());
                int mainGuideId = MainActivity.guideTextIds.length + 1;
                if (activity instanceof MainActivity) {
                    MainActivity m = (MainActivity) activity;
                    if (PrefUtils.getInt("mainGuide", 0) == mainGuideId) {
                        m.showLeftSideGuide(mainGuideId, R.string.dialog_guide_left_text);
                    }
                }
            } else {
                fragmentLeft.setItems(fragmentLeft.getDefaultItems());

            }
        }
    }

    /**
     * Flips the right bar's fade flag and refreshes the left bar from it. A missing bar is ignored
     * without logging.
     */
    public static void toggleRightBarFade(Activity activity) {
        Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
        Fragment fragRight = activity.getFragmentManager().findFragmentById(R.id.fragment_right);
        if (fragRight instanceof FragmentBarRight) {
            FragmentBarRight barRight = (FragmentBarRight) fragRight;
            if (barRight.isFadeEnabled()) {
                barRight.setFadeEnabled(false);
            } else {
                barRight.setFadeEnabled(true);
            }

            if (fragLeft instanceof FragmentBarLeft) {
                FragmentBarLeft barLeft = (FragmentBarLeft) fragLeft;
                refreshLeftFade(barLeft, barRight);
            }

        }
    }

    /**
     * Fade on gives the option items, fade off the default items; the theme flag is not checked
     * here.
     */
    private static void refreshLeftFade(FragmentBarLeft barLeft, FragmentBarRight barRight) {
        if (barLeft == null || barRight == null) {
            return;
        }
        if (barRight.isFadeEnabled()) {
            barLeft.setItems(barLeft.getOptionItems());
        } else {
            barLeft.setItems(barLeft.getDefaultItems());
        }
    }

    /**
     * Runs the back button for the current page, chosen by the left bar's page type. 0 asks
     * whether to cancel the project. 1 leaves the speed-mark page when the right bar shows id
     * 262336, otherwise it returns to the edit tools. 2 leaves a clip editing page and seeks back
     * to the clip that was current. Any other type returns to the edit tools. Nothing happens
     * unless all three bars and the service exist.
     */
    public static void handleBackAction(Activity activity) {
        FragmentBarBottom fragmentBottom = getBottomBar(activity);
        FragmentBarRight fragmentRight = getRightBar(activity);
        FragmentBarLeft fragmentLeft = getLeftBar(activity);
        RenderService service = RenderService.getInstance();

        if (fragmentBottom == null || fragmentRight == null || fragmentLeft == null || service == null) {
            return;
        }

        // The current item and goto id are read before any bar is reset and are used afterwards
        // for the seek.
        TimelineItem item = fragmentBottom.getCurrentClip();
        int gotoId = fragmentLeft.getGotoId();

        switch (fragmentLeft.getPageType()) {
            case 0: {
                showCancelProjectDialog(activity);
                break;
            }
            case 1: {
                if (fragmentRight.getCurrentId() == 262336) {
                    quitSpeedMarkPage(activity);
                } else {
                    gotoEditTools(activity);
                }
                break;
            }
            case 2: {
                service.setPaused(true);
                // For these goto ids the pending edit is cancelled and the bottom bar's resource
                // path for that id is cleared before the bars are reset.
                if (gotoId == 262176 || gotoId == 262192
                        || gotoId == 262208 || gotoId == 262224
                        || gotoId == 262227 || gotoId == 262288
                        || gotoId == 24577) {

                    fragmentBottom.cancelEdit();
                    fragmentBottom.setResourcePath((String) null, gotoId);

                }
                // Message 40972 is posted to the service with no delay before the bars are reset.
                service.postDelayedMessage(40972, 0L);

                resetToolBars(activity);
                fragmentBottom = getBottomBar(activity);
                if (fragmentBottom != null) {
                    fragmentBottom.setEditing(false);
                }

                // The seek back uses the index captured before the reset. The duration is updated
                // and the clip selected before the final pause.
                if (service != null && service.getVideoClips() != null && item != null) {
                    int clipIndex = item.getIndex();
                    service.seekToClip(clipIndex, 0);
                    service.updateDuration();
                    service.selectClip(clipIndex);
                    service.setPaused(true);
                }

                break;
            }
            default: {
                gotoEditTools(activity);
                break;
            }
        }
    }


    /**
     * Shows a confirm dialog for cancelling the project; the callback gets both the activity and
     * the dialog.
     */
    public static void showCancelProjectDialog(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(R.string.dialog_cancel_project_status);
        dialog.setListener(new CancelProjectCallback(activity, dialog));
        dialog.show();
    }

    /**
     * Theme id -1 and render mode 0; doChangeRenderMode maps button 1003 to the same mode 0.
     */
    public static void resetThemeAndRender() {
        NativeTheme.getInstance().setThemeId(-1);
        NativeInterface.setRenderMode(0);
    }



    /**
     * Starts the album picker for a result with request code 40968. The album flag 2 and the
     * project path are added only for a MainActivity.
     */
    public static void openAlbumPicker(Activity activity) {
        Intent intent = new Intent(activity, AlbumDeviceActivity.class);
        if (activity instanceof MainActivity) {
            intent.putExtra("albumFlag", 2);
            intent.putExtra(MainActivity.projectPathKey, ((MainActivity) activity).getProjectPath2());
        }

        activity.startActivityForResult(intent, 40968);

    }

    public static void openMusicChooser(Activity activity) {
        Intent intent = new Intent(activity, MusicChooseActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts the trim screen for a result with request code 40967; a null item does nothing. The
     * item's title is passed as the media type. A title of "video" records a trim event, any other
     * title a duration event.
     */
    public static void openVideoTrim(Activity activity, TimelineItem item) {
        if (item != null) {
            Intent intent = new Intent(activity, VideoTrimActivity.class);
            if (activity instanceof MainActivity) {
                intent.putExtra("projectPath", ((MainActivity) activity).getProjectPath2());
            }
            intent.putExtra("mediaUrl", item.getThumbPath());
            intent.putExtra("mediaType", item.getTitle());
            intent.putExtra("clipIndex", item.getIndex());

            if ("video".equals(item.getTitle())) {
                trackerpro.trackEvent("Edit-Clip", "trim");
            } else {
                trackerpro.trackEvent("Edit-Clip", "duration");
            }
            activity.startActivityForResult(intent, 40967);
        }
    }

    /**
     * Starts the clip task for gotoId on a new thread, but only when the service exists and is not
     * busy. The busy flag is set before the thread starts, so a second tap during the task is
     * ignored. This method sets the flag but does not clear it. The left bar shows its loading
     * state on item gotoId + 1.
     */
    public static void runClipTask(Activity activity, int gotoId) {
        RenderService service = RenderService.getInstance();
        if (service != null && !service.isBusy()) {
            service.setBusy(true);
            Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
            if (fragLeft instanceof FragmentBarLeft) {
                FragmentBarLeft bar = (FragmentBarLeft) fragLeft;
                bar.setLoadingItem(gotoId + 1);
            } else {
                AppLog.warn("buttons", "ACTION_EDIT_TOOLS_GOTO cannot find FragmentBarLeft");
            }

            new Thread(new ClipTaskRunnable(gotoId)).start();

        }
    }


    /**
     * Deletes a clip on a separate thread. With one clip or fewer, and the activity not finishing,
     * it shows a 2000 ms toast instead. The thread gets the service, the clip id, the activity and
     * the bottom fragment.
     */
    public static void deleteClip(Activity activity, int clipId) {
        AppLog.info("buttons", "doClipDelete id=" + clipId);
        RenderService service = RenderService.getInstance();
        if (service != null) {
            Fragment frg = activity.getFragmentManager().findFragmentById(R.id.fragment_bottom);
            if (service.getVideoClipCount() <= 1 && !activity.isFinishing()) {
                WindowToast.makeTextRes(activity, R.string.main_delete_least_clip, 2000).show();
            } else {
                new ClipDeleteThread(service, clipId, activity, frg).start();
            }
        } else {
            AppLog.error("buttons", "RenderService == null");
        }
    }

    /**
     * Passes the two ids straight to the service; no bar is refreshed here.
     */
    public static void swapClips(int fromId, int toId) {
        AppLog.info("buttons", "doClipSwap fromId=" + fromId + ",toId=" + toId);
        RenderService service = RenderService.getInstance();
        if (service != null) {
            service.swapClips(fromId, toId);
        } else {
            AppLog.error("buttons", "RenderService == null");
        }
    }

    /**
     * Starts exporting the project to its folder. It first estimates the space needed from the
     * project's stored width and height and the stream duration. When space looks short, it only
     * stores the requirement on a MainActivity and records an analytics event, and the export
     * still starts. Next it updates the project's database row with the Project.xml and
     * Project.png paths and the formatted duration, shows the export cover, and starts rendering.
     */
    public static void saveProject(Activity activity, String projectPath) {
        RenderService service = RenderService.getInstance();
        if (service != null) {
            DatabaseManager db = DatabaseManager.getInstance();
            String xmlPath = projectPath + File.separator + "Project.xml";
            String imagePath = projectPath + File.separator + "Project.png";
            // The cast applies before the multiply, so the duration is cut to whole seconds first:
            // 12.7 s becomes 12 and then 12000 ms.
            String duration = ShareUtils.formatDuration((long) service.getStreamDuration() * 1000);

            Dimension dimension = db.getProjectProperty(projectPath);
            // With no stored dimension the estimate stays 0 before the space check.
            long requireSpace = 0;
            if (dimension != null) {
                requireSpace = FileUtils.estimateSize(dimension.getWidth(), dimension.getHeight(), service.getStreamDuration());

            }
            if (!FileUtils.hasEnoughSpace(requireSpace)) {
                // Sizes are shown in whole megabytes by dividing twice by 1024. For example,
                // 157286400 bytes becomes 150.
                String message = String.format(activity. getString(R.string.space_import), Build.MODEL , requireSpace/1024/1024, FileUtils.getAvailableStorage()/1024/1024);
                if (activity instanceof MainActivity) {
                    MainActivity m = (MainActivity) activity;
                    m.setExportSpace(requireSpace);
                }
                trackerpro.trackEvent("Export-Space", message);
            }
            db.updateProjectDetails(projectPath, imagePath, xmlPath, duration);
            if (activity instanceof MainActivity) {
                // The export cover (40982) goes up before the render starts.
                Handler handler = ((MainActivity) activity).handler;
                // dispatchMessage handles the message at once on this thread, so the cover is
                // handled before startRendering is called.
                handler.dispatchMessage(handler.obtainMessage(40982));
            }
            service.startRendering(projectPath);
        } else {
            AppLog.error("buttons", "RenderService == null");
        }
    }


    /**
     * Shows a no-space dialog that cannot be cancelled and has its buttons hidden, and counts the
     * event in analytics.
     */
    public static void showNoSpaceDialog(Activity activity) {

        trackerpro.trackEvent("No-Space-Num");

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(R.string.sdcard_no_space);
        dialog.setCancelable(false);
        dialog.hideButtons();
        dialog.setListener(new NoSpaceCallback(dialog));
        dialog.show();
    }

    /**
     * Sets or removes the transition attached to a clip and returns the sub type. When newType is
     * -1 or lower, or the clip is the first one (index 0), any existing transition is removed, its
     * id set to 0, and 0 is returned; with none attached, -1 is returned. Otherwise the native
     * call sets the transition's type, sub type, path and duration and its result is returned. A
     * null clip returns -1 with an error log.
     */
    public static int changeTransitionType(NativeClip clip, int index, int newType, int oldSubType) {
        int newSubType = -1;

        if (clip != null) {
            InterfaceClip transition = clip.getAttachTransClip();
            if (newType > -1 && index > 0) {
                // A transition that is absent or has id 0 is created as a type 2 clip at the
                // clip's position, trimmed to 0–1000, and attached before its type is set.
                if (transition == null || transition.getVideoClipId() == 0) {
                    transition = NativeInterface.addClip(2, "");
                    NativeInterface.setClipPosition(transition, NativeInterface.getClipPosition(clip));
                    NativeInterface.trimClip(transition, 0L, 1000L);
                    clip.setAttachTransClip(transition);
                }
                TransitionManager manager = TransitionManager.getInstance();
                int duration = manager.getDurationByType(newType);
                String path = manager.getTransitionPath(newType, oldSubType, false);
                newSubType = NativeInterface.setClipTransitionType(transition.getVideoClipId(), newType, oldSubType, path, duration);

            } else {
                if (transition != null) {
                    NativeInterface.removeClip(transition);
                    clip.setAttachTransClip(null);
                    transition.setVideoClipId(0);
                    newSubType = 0;
                }
            }
        } else {
            AppLog.error("buttons", "changeTransitionType error 1");
        }


        AppLog.warn("buttons", "changeTransitionType  transition newSubType=" + newSubType);


        return newSubType;
    }

    /**
     * Applies a transition type to one clip or to all clips, and can then seek near the changed
     * transition. Fewer than two clips gives a toast (when the activity is not finishing) and no
     * change. All positions of attached clips are recalculated after the change. With needRebuild
     * the service seeks and pauses.
     */
    public static void doChangeTransitionType(Activity activity, NativeClip clip, boolean applyToAll, int newType, int oldSubType, boolean needRebuild) {
        RenderService service = RenderService.getInstance();
        if (service != null) {
            service.setPaused(true);
            if (service.getVideoClipCount() < 2) {
                if (activity != null && !(activity.isFinishing())) {
                    WindowToast toast = WindowToast.makeTextRes(activity, R.string.main_dialog_transition_limit, 2000);
                    toast.setYOffset(0);
                    toast.show();
                }
                return;
            }
            int clipIndex = service.indexOfClip(clip);

            int newSubType = oldSubType;
            if (applyToAll) {
                int clipCount = service.getVideoClipCount();
                // Clips 1 to count-1 are changed, and each call receives the previous call's
                // result as the old sub type. For example, with three clips, clip 1 turns s0 into
                // s1 and clip 2 then starts from s1.
                for (int i = 1; i < clipCount; i++) {
                    NativeClip clip2 = service.getVideoClip(i);
                    newSubType = changeTransitionType(clip2, i, newType, newSubType);
                }
            } else {

                changeTransitionType(clip, clipIndex, newType, oldSubType);
            }

            NativeInterface.resetAllAttachClipPositionAndDuration();

            double seekPos = 0.0;
            if (clip != null && needRebuild) {
                InterfaceClip transitionInfo = clip.getAttachTransClip();
                if (transitionInfo != null) {
                    seekPos = NativeInterface.getClipStartTime(transitionInfo.getVideoClipId(), true);
                } else {
                    seekPos = NativeInterface.getClipStartTime(clip.getVideoClipId(), true);
                    // Without a transition, the seek starts before the clip. If the previous clip
                    // runs over 1500 ms it goes back 1.5 s; otherwise it goes back by that clip's
                    // whole length plus 0.04 s. Example: a start of 10.0 s and a previous clip of
                    // 1200 ms give 10.0 - 1.2 - 0.04 = 8.76 s.
                    NativeClip preClip = service.getVideoClip(clipIndex - 1);
                    if (preClip != null) {
                        // seek back into the previous clip, at most 1.5 s
                        long duration = NativeInterface.getClipDuration(preClip.getVideoClipId());
                        if (duration > 1500) {
                            seekPos -= 1.5;
                        } else {
                            seekPos = seekPos - duration / 1000.0 - 0.04;
                        }

                    }
                }

            }
            if (needRebuild) {
                service.seekByMode(seekPos, 0);
                service.setPaused(true);
            }
        } else {
            AppLog.error("buttons", "doChangeTransitionType error: RenderService null");
        }
    }

    /**
     * Shows the transition page for one timeline item. When needRebuild is set, it shows all clips
     * and pauses before the bars change. Afterwards it seeks to the start of the clip's attached
     * transition, or to the clip's start when there is none, and waits for the render. Nothing
     * happens when the service, the activity or the item is null.
     */
    public static void gotoTransitionInfo(Activity activity, TimelineItem item, boolean needRebuild) {
        RenderService service = RenderService.getInstance();

        if (service != null && activity != null && item != null) {
            AppLog.info("buttons", "ACTION_EDIT_TOOL_TRANSITION_GOTO info pos=" + item.getIndex());
            if (needRebuild) {
                service.setTimelineMode(ClipShowMode.SHOW_ALL_CLIP);
                service.setPaused(true);
            }
            if (ToolbarActions.getBottomBar(activity) != null) {
                ToolbarActions.getBottomBar(activity).showTransitionItem(item);
            }
            Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
            if (fragLeft instanceof FragmentBarLeft) {
                FragmentBarLeft bar = (FragmentBarLeft) fragLeft;
                bar.showTransitionItems(bar.getTransitionItems(item.getIndex()));
            } else {
                AppLog.warn("buttons", "ACTION_EDIT_TOOL_TITLE cannot find FragmentBarLeft");
            }
            if (needRebuild) {
                NativeClip clip = service.getVideoClip(item.getIndex());
                if (clip != null) {
                    InterfaceClip inTransition = clip.getAttachTransClip();
                    if (inTransition != null) {
                        double inSeekPos = NativeInterface.getClipStartTime(inTransition.getVideoClipId(), true);
                        service.seekByMode(inSeekPos, 0);
                    } else {
                        double clipSeekPos = NativeInterface.getClipStartTime(clip.getVideoClipId(), true);
                        service.seekByMode(clipSeekPos, 0);
                    }
                    service.waitForRender();
                }
            }
        }

    }

    /**
     * Changes the output ratio. Id 1001 sets the flag true, and 1002 or any other id sets it
     * false. The flag and the quality level pick a quality, from which the video width and height
     * follow. A MainActivity also gets caption editing enabled when the flag is false and the new
     * size stored for its project. The service then takes the size, and the left bar shows ratio
     * items built from the flag, the render mode and the background type.
     */
    public static void doChangeRatio(Activity activity, int id) {
        RenderService service = RenderService.getInstance();
        if (service != null) {
            Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);
            boolean isTrue = false;
            if (id == 1001) {
                isTrue = true;
            } else if (id == 1002) {
                isTrue = false;
            }

            int qualityLevel = MediaUtils.getQualityLevel();
            int quality = MediaUtils.getQuality(qualityLevel, isTrue);
            int videoWidth = MediaUtils.getVideoWidth(quality);
            int videoHeight = MediaUtils.getVideoHeight(quality);
            if (activity instanceof MainActivity) {
                MainActivity m = (MainActivity) activity;
                m.setCaptionEditEnabled(!isTrue);
                DatabaseManager.getInstance().updateProjectSize(((MainActivity) activity).getProjectPath2(), videoWidth, videoHeight);
            }

            AppLog.info("buttons","doChangeRatio video qualityLevel=" + qualityLevel + " ,quality=" + quality + " ,videoWidth = " +  videoWidth +" , videoHeight = " + videoHeight);

            service.setVideoSize(videoWidth, videoHeight);

            // A null fragment casts to null, which the check below skips.
            FragmentBarLeft bar = (FragmentBarLeft) fragLeft;
            if (bar != null) {

                bar.setItems(bar.getRatioItems(!isTrue, NativeInterface.getRenderMode() == 1, NativeInterface.getRenderBackgoundType() == 0));
            }
            service.waitForRender();
        } else {
            AppLog.error("buttons", "doChangeRatio fail");
        }
    }

    /**
     * Button 1003 sets render mode 0 and 1004 sets mode 1; any other id keeps the mode but still
     * reloads the left option items and waits for a render.
     */
    public static void doChangeRenderMode(Activity activity, int id) {
        RenderService service = RenderService.getInstance();
        if (service != null && activity != null) {
            Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);

            if (id == 1003) {
                NativeInterface.setRenderMode(0);
            } else if (id == 1004) {
                NativeInterface.setRenderMode(1);
            }

            FragmentBarLeft bar = (FragmentBarLeft) fragLeft;
            if (bar != null) {
                bar.setItems(bar.getOptionItems());
            }
            service.waitForRender();
        } else {
            AppLog.error("buttons", "doChangeRatio fail");
        }
    }

    /**
     * Button 1005 sets background type 1 and 1006 sets type 0; other ids keep the type but still
     * reload the left option items and wait for a render.
     */
    public static void doChangeBackgroundType(Activity activity, int id) {
        RenderService service = RenderService.getInstance();
        if (service != null && activity != null) {
            Fragment fragLeft = activity.getFragmentManager().findFragmentById(R.id.fragment_left);

            if (id == 1005) {
                NativeInterface.setRenderBackgoundType(1);
            } else if (id == 1006) {
                NativeInterface.setRenderBackgoundType(0);
            }

            FragmentBarLeft bar = (FragmentBarLeft) fragLeft;
            if (bar != null) {
                bar.setItems(bar.getOptionItems());
            }
            service.waitForRender();
        } else {
            AppLog.error("buttons", "doChangeRatio fail");
        }
    }

    /**
     * For every clip, moves each of its four attached clip kinds to the clip's start on the track.
     * Each attachment keeps its own duration, unlike applyOverlayToAll, which uses the video
     * clip's duration. Null clips and missing attachments are skipped.
     */
    public static void applyClipAttachments(Activity activity) {
        RenderService service = RenderService.getInstance();
        if (service != null) {
            ArrayList<NativeClip> list = service.getVideoClips();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    NativeClip clip = list.get(i);
                    if (clip != null) {
                        InterfaceClip clipFilter = clip.getAttachSubClip();
                        if (clipFilter != null) {
                            NativeInterface.setClipStartTimeDurationSuitableLocation(clipFilter, (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), true) * 1000), NativeInterface.getClipDuration(clipFilter.getVideoClipId()));
                            NativeInterface.setClipTrackPosition(clipFilter.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
                        }
                        InterfaceClip clipOverlay = clip.getAttachOverlayClip();
                        if (clipOverlay != null) {
                            NativeInterface.setClipStartTimeDurationSuitableLocation(clipOverlay, (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), true) * 1000), NativeInterface.getClipDuration(clipOverlay.getVideoClipId()));
                            NativeInterface.setClipTrackPosition(clipOverlay.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
                        }
                        InterfaceClip clipCaption = clip.getAttachCaptionClip();
                        if (clipCaption != null) {
                            NativeInterface.setClipStartTimeDurationSuitableLocation(clipCaption, (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), true) * 1000), NativeInterface.getClipDuration(clipCaption.getVideoClipId()));
                            NativeInterface.setClipTrackPosition(clipCaption.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
                        }
                        InterfaceClip clipSubTitle = clip.getAttachSubTitleClip();
                        if (clipSubTitle != null) {
                            NativeInterface.setClipStartTimeDurationSuitableLocation(clipSubTitle, (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), true) * 1000), NativeInterface.getClipDuration(clipSubTitle.getVideoClipId()));
                            NativeInterface.setClipTrackPosition(clipSubTitle.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
                        }
                    }

                }
            }
            if (activity instanceof MainActivity) {
                FragmentBarBottom bar = getBottomBar(activity);
                if (bar != null) {
                    bar.getEditToolItems();
                }
            }
        }
    }

    /**
     * Removes the resource directory from a name for four item ids: filter for 262176, overlay for
     * 262192, element for 262208 and title for 262224. For example, the filter directory followed
     * by "abc" becomes "abc". Other ids, a null name, or a name without that directory come back
     * unchanged.
     */
    public static String trimPathPrefix(int itemPos, String name) {
        switch (itemPos) {
            case 262176: {
                // The check is contains, but the cut always drops as many leading characters as
                // the directory string has.
                if (name != null && name.contains(MediaPaths.getFilterDir())) {
                    name = name.substring(MediaPaths.getFilterDir().length(), name.length());
                }
                break;
            }
            case 262192: {
                if (name != null && name.contains(MediaPaths.getOverlayDir())) {
                    name = name.substring(MediaPaths.getOverlayDir().length(), name.length());
                }
                break;
            }
            case 262208: {
                if (name != null && name.contains(MediaPaths.getElementDir())) {
                    name = name.substring(MediaPaths.getElementDir().length(), name.length());
                }
                break;
            }
            case 262224: {
                if (name != null && name.contains(MediaPaths.getTitleDir())) {
                    name = name.substring(MediaPaths.getTitleDir().length(), name.length());
                }
                break;
            }
            default:
                break;
        }
        return name;
    }

}
