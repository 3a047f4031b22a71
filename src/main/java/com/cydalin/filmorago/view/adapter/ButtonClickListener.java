/*
 * Routes each tap on a toolbar button to the editing action it is tagged with. onClick reads an
 * action code, an item id and a level id from the tapped view's TimelineItem tag. It goes on only
 * for a MainActivity and only when all three tool bars are present. While the render service is
 * exporting, the switch is replaced by a posted render message, or by just a log line for action
 * 327681. Most branches call ToolbarActions or the ButtonAdapter it was built with, then send an
 * analytics event through trackerpro. Action 65537 also reports what was chosen on the page being
 * left and saves the project through PanelHelper.
 */
package com.cydalin.filmorago.view.adapter;

import android.view.View;

import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.dortera.starvideo.fragment.FragmentBarLeft;
import com.dortera.starvideo.fragment.FragmentBarRight;
import com.dortera.starvideo.screens.MainActivity;
import com.dortera.starvideo.services.ClipShowMode;
import com.dortera.starvideo.services.RenderService;
import com.dortera.starvideo.small.mall.MallDatabase;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.filmorago.panel.PanelHelper;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.media.clip.TransitionManager;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.jni.NativeSpeedMark;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.log.AppLog;

import java.util.ArrayList;

/**
 * Keeps no state beyond the adapter; every click reads the activity, the render service and the
 * three bars again, so it acts on their state at tap time.
 */
class ButtonClickListener implements View.OnClickListener {
    /**
     * Gives access to the activity and to the item helpers the switch calls (apply, select,
     * delete, duplicate); its lastClickTime is written after a duplicate.
     */
    final ButtonAdapter adapter;

    ButtonClickListener(ButtonAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only logs when the view has no TimelineItem tag or the adapter's activity is not a
     * MainActivity; the later casts to MainActivity rely on this early return.
     */
    public void onClick(View view) {
        TimelineItem info = (TimelineItem) view.getTag();
        if (info == null) {
            AppLog.error("ButtonAdapter", "mOnclickListener info == null");
        } else if (!(this.adapter.activity instanceof MainActivity)) {
            AppLog.error("ButtonAdapter", "!(mActivity instanceof MainActivity)");
        } else {
            // The tag's end time, speed and opacity fields are read as the action code, the item
            // id and the level id; for example, a tag whose end time is 262304 leads to the delete
            // case.
            int action = info.getEndTime();
            int myID = info.getSpeed();
            int level_id = info.getOpacity();
            // May be null, and the switch still runs in that case, which is why many branches test
            // render again.
            RenderService render = RenderService.getInstance();
            // Three outcomes: exporting with action 327681 only logs, exporting with any other
            // action posts message 40983, and no render service or no export runs the switch; for
            // example, an idle render with action 262240 reaches the duplicate case.
            if (render == null || !render.isExporting() || action != 327681) {
                if (render == null || !render.isExporting()) {
                    FragmentBarBottom bottom = ToolbarActions.getBottomBar(this.adapter.activity);
                    FragmentBarLeft left = ToolbarActions.getLeftBar(this.adapter.activity);
                    FragmentBarRight right = ToolbarActions.getRightBar(this.adapter.activity);
                    // If any of the three bars is missing, the click is dropped with no log.
                    if (bottom != null && left != null && right != null) {
                        // These four level ids are the same values as the action codes of the
                        // cases that apply an effect, overlay, subtitle or title through the
                        // adapter; the bottom bar is flagged before the switch, whatever action
                        // the button carries.
                        if (level_id == 262177 || level_id == 262193 || level_id == 262209 || level_id == 262225) {
                            bottom.setBackupPending();
                        }
                        switch (action) {
                            case 24577:
                                this.adapter.cycleCaptionStyle(info);
                                break;
                            // The branches below are chosen by level_id, not by action; a level id
                            // that no branch matches does nothing but save the project at the end
                            // of the case.
                            case 65537:
                                // Leaving a sub page: report what was chosen there, then return to the previous bar
                                if (level_id == 262144 || level_id == 262320) {
                                    // Playback stops and the preview seeks to the start of clip 0
                                    // before editing resumes.
                                    if (render != null) {
                                        render.stopPlayback(true);
                                        render.seekToClip(0, 0);
                                        render.resumeEditing();
                                    }
                                    if (level_id == 262320 && render != null) {
                                        // Starts at index 1, so the first clip is never checked
                                        // for an attached transition; with four clips, indexes 1
                                        // to 3 each send one event and a null clip sends none.
                                        for (int i = 1; i < render.getVideoClips().size(); i++) {
                                            NativeClip clip = render.getVideoClip(i);
                                            if (clip != null) {
                                                NativeClip transClip = clip.getAttachTransClip();
                                                if (transClip != null) {
                                                    int transitionId = NativeInterface.getClipTransitionTypeMain(transClip.getVideoClipId());
                                                    // Ids of 0 or below, or not below the length of the
                                                    // name table, send nothing; only an id with a name
                                                    // entry is reported.
                                                    if (transitionId > 0 && transitionId < TransitionManager.TRANSITION_NAMES.length) {
                                                        trackerpro.trackEvent("Transition", TransitionManager.TRANSITION_NAMES[transitionId]);
                                                    }
                                                } else {
                                                    trackerpro.trackEvent("Transition", "none");
                                                }
                                            }
                                        }
                                        // The apply-to-all check state of the right bar is
                                        // reported once, after the per-clip events.
                                        if (right.isCheckButtonOn()) {
                                            trackerpro.trackEvent("Transition", "apply_all_on");
                                        } else {
                                            trackerpro.trackEvent("Transition", "apply_all_off");
                                        }
                                    }
                                    // Skipped when there is no current clip; the switch back
                                    // through gotoEditTools below still happens.
                                    if (!(bottom == null || bottom.getCurrentClip() == null)) {
                                        bottom.clearClipMap();
                                        // getIndex of the current timeline item is used as the
                                        // clip index here and throughout this handler.
                                        NativeClip clip2 = render != null ? render.getVideoClip(bottom.getCurrentClip().getIndex()) : null;
                                        if (clip2 != null) {
                                            if (clip2.isMute()) {
                                                trackerpro.trackEvent("Mute", "on");
                                            } else {
                                                trackerpro.trackEvent("Mute", "off");
                                            }
                                        }
                                        // The bar is disabled after the mute state is reported;
                                        // the cases that pass a centre ratio turn it back on with
                                        // setEnabled(true).
                                        bottom.setEnabled(false);
                                    }
                                    // Message 40973 is sent 10 ms after the switch back to the
                                    // edit tools.
                                    ToolbarActions.gotoEditTools(this.adapter.activity);
                                    if (this.adapter.activity instanceof MainActivity) {
                                        ((MainActivity) this.adapter.activity).handler.sendEmptyMessageDelayed(40973, 10);
                                    }
                                } else if (level_id == 262176) {
                                    // Runs before the left bar refresh and before the current
                                    // clip's effect is read for the event, so both see its result.
                                    ToolbarActions.applyFilterToAll(this.adapter.activity);
                                    if (left != null) {
                                        left.refresh();
                                    }
                                    // Requires a current clip on the bottom bar and, when render
                                    // exists, a clip at its index; the overlay, element and speed
                                    // branches below rely on the same.
                                    int position = bottom.getCurrentClip().getIndex();
                                    if (render != null) {
                                        trackerpro.trackEvent("Filters", bottom.findEffectName(render.getVideoClip(position).getEffectId(), 262176));
                                    }
                                    // The intensity is scaled by 100 and sent as text, so 0.75 is
                                    // reported as "75.0".
                                    trackerpro.trackEvent("Filter-Intensity", ToolbarActions.getFilterIntensity(this.adapter.activity) * 100.0f + "");
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                } else if (level_id == 262192) {
                                    // The event names the effect of the overlay clip attached to
                                    // the current clip, or "none" when nothing is attached.
                                    ToolbarActions.applyOverlayToAll(this.adapter.activity);
                                    int position2 = bottom.getCurrentClip().getIndex();
                                    if (render != null) {
                                        NativeClip attachClip = render.getVideoClip(position2).getAttachOverlayClip();
                                        if (attachClip != null) {
                                            trackerpro.trackEvent("Overlays", bottom.findEffectName(attachClip.getEffectId(), 262192));
                                        } else {
                                            trackerpro.trackEvent("Overlays", "none");
                                        }
                                    }
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                } else if (level_id == 262208) {
                                    // Same flow as the overlay branch, but it reads the attached
                                    // sub clip and sends an Elements event.
                                    int position3 = bottom.getCurrentClip().getIndex();
                                    if (render != null) {
                                        NativeClip attachClip2 = render.getVideoClip(position3).getAttachSubClip();
                                        if (attachClip2 != null) {
                                            trackerpro.trackEvent("Elements", bottom.findEffectName(attachClip2.getEffectId(), 262208));
                                        } else {
                                            trackerpro.trackEvent("Elements", "none");
                                        }
                                    }
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                } else if (level_id == 262224) {
                                    int position4 = bottom.getCurrentClip().getIndex();
                                    if (render != null) {
                                        NativeClip clip3 = render.getVideoClip(position4);
                                        if (!(clip3 == null || clip3.getAttachCaptionClip() == null)) {
                                            String currentEffectId = clip3.getAttachCaptionClip().getEffectId();
                                            // -1 means no match, and it stays -1 when the caption
                                            // clip has no effect id.
                                            int captionId = -1;
                                            if (currentEffectId != null) {
                                                // Linear search for the first CAPTION_ARRAY entry
                                                // equal to the effect id; for example, a match at
                                                // index 2 sets captionId to 2 and ends the loop.
                                                int i2 = 0;
                                                while (true) {
                                                    if (i2 < NativeInterface.CAPTION_ARRAY.length) {
                                                        if (NativeInterface.CAPTION_ARRAY[i2].equals(currentEffectId)) {
                                                            captionId = i2;
                                                            break;
                                                        }
                                                        i2++;
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            }
                                            // The index found in CAPTION_ARRAY is reused on this
                                            // resource array, so both arrays must list titles in
                                            // the same order.
                                            String[] temp = this.adapter.activity.getResources().getStringArray(R.array.analytics_title_name);
                                            // An index out of range on either side reports "none":
                                            // captionId -1, or 5 with a five-entry array.
                                            if (captionId <= -1 || captionId >= temp.length) {
                                                trackerpro.trackEvent("Titles", "none");
                                            } else {
                                                trackerpro.trackEvent("Titles", temp[captionId]);
                                            }
                                        }
                                    }
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                    // Message 40972 follows 10 ms after the bars are reset; the
                                    // 262227 branch below sends the same message.
                                    if (this.adapter.activity instanceof MainActivity) {
                                        ((MainActivity) this.adapter.activity).handler.sendEmptyMessageDelayed(40972, 10);
                                    }
                                } else if (level_id == 262227) {
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                    if (this.adapter.activity instanceof MainActivity) {
                                        ((MainActivity) this.adapter.activity).handler.sendEmptyMessageDelayed(40972, 10);
                                    }
                                } else if (level_id == 262161) {
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                } else if (level_id == 262288) {
                                    AppLog.info("ButtonAdapter", "come back from ACTION_EDIT_TOOL_MUTE");
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                    // Volume stats are reported only after the bars are reset.
                                    this.adapter.reportVolumeStats();
                                } else if (level_id == 262336) {
                                    AppLog.info("ButtonAdapter", "come back from ACTION_EDIT_TOOL_SPEEDMARK");
                                    // The speed mark page is left first; then every non-null mark
                                    // of the current clip sends its own Speed event with its speed
                                    // as text, so two marks send two events.
                                    ToolbarActions.quitSpeedMarkPage(this.adapter.activity);
                                    int position5 = bottom.getCurrentClip().getIndex();
                                    if (render != null) {
                                        NativeClip clip4 = render.getVideoClip(position5);
                                        if (clip4 != null) {
                                            ArrayList<NativeSpeedMark> list = NativeInterface.getClipSpeedMarks(clip4.getVideoClipId());
                                            if (list != null) {
                                                for (int i3 = 0; i3 < list.size(); i3++) {
                                                    NativeSpeedMark mark = list.get(i3);
                                                    if (mark != null) {
                                                        trackerpro.trackEvent("Speed", mark.getSpeed() + "");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs for every level id, matched or not; the cast holds because
                                // onClick returned earlier for any other activity.
                                PanelHelper.updateProject(((MainActivity) this.adapter.activity).getProjectPath2(), true);
                                break;
                            case 65538:
                                ToolbarActions.handleBackAction(this.adapter.activity);
                                break;
                            case 65539:
                                ToolbarActions.showCancelProjectDialog(this.adapter.activity);
                                break;
                            // Always true at this point, since onClick has already returned for
                            // any other activity; the project is saved to getProjectPath2().
                            case 65540:
                                if (this.adapter.activity instanceof MainActivity) {
                                    MainActivity mainActivity = (MainActivity) this.adapter.activity;
                                    ToolbarActions.saveProject(this.adapter.activity, mainActivity.getProjectPath2());
                                    break;
                                }
                                break;
                            case 131072:
                                ToolbarActions.toggleRightBarOption(this.adapter.activity);
                                trackerpro.trackEvent("Edit", "themes");
                                break;
                            case 131073:
                                // Any negative id is passed as -1, so -5 and -1 lead to the same
                                // call.
                                if (myID >= 0) {
                                    ToolbarActions.runClipTask(this.adapter.activity, myID);
                                    break;
                                } else {
                                    ToolbarActions.runClipTask(this.adapter.activity, -1);
                                    break;
                                }
                            case 196608:
                                // Read before the fade toggle: an unselected item is selected by
                                // its index, and a selected one clears the selection with -1.
                                boolean isFadeOn = !info.isSelected();
                                int index = -1;
                                ToolbarActions.toggleRightBarFade(this.adapter.activity);
                                if (isFadeOn) {
                                    index = info.getIndex();
                                }
                                this.adapter.selectItem(index);
                                trackerpro.trackEvent("Edit", "ratio_crop");
                                break;
                            case 196609:
                                ToolbarActions.doChangeRatio(this.adapter.activity, myID);
                                break;
                            case 196610:
                                ToolbarActions.doChangeRenderMode(this.adapter.activity, myID);
                                break;
                            case 196611:
                                ToolbarActions.doChangeBackgroundType(this.adapter.activity, myID);
                                break;
                            // Stops playback and resets the bars, then seeks to the start of the
                            // current clip, if any, before editing resumes; with no render service
                            // only the event is sent.
                            case 262144:
                                if (render != null) {
                                    render.stopPlayback(true);
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                    if (!(bottom == null || bottom.getCurrentClip() == null)) {
                                        render.seekToClip(bottom.getCurrentClip().getIndex(), 0);
                                        render.resumeEditing();
                                    }
                                }
                                trackerpro.trackEvent("Edit", "edit_tools");
                                break;
                            case 262160:
                                PrefUtils.putBoolean("new_flag_trim_reverse", true);
                                if (PrefUtils.getBoolean("new_flag_trim_reverse", false)) {
                                    this.adapter.showNewFlagTip(0);
                                }
                                // Trim opens only for a current clip with a thumbnail path, but
                                // playback is stopped with false whenever render exists.
                                if (render != null) {
                                    TimelineItem select = bottom.getCurrentClip();
                                    if (!(select == null || select.getThumbPath() == null)) {
                                        ToolbarActions.openVideoTrim(this.adapter.activity, bottom.getCurrentClip());
                                    }
                                    render.stopPlayback(false);
                                    break;
                                }
                                break;
                            case 262161:
                                ToolbarActions.gotoEditTools(this.adapter.activity);
                                break;
                            case 262176:
                                // Sets the bar's level first; if the bar already holds a selected
                                // filter item, that item is reapplied with ratio -1.0f instead of
                                // showing the mode again, and no event is sent.
                                bottom.setLevelId(262176);
                                TimelineItem filterItem = bottom.getClip(262176);
                                if (filterItem == null || !filterItem.isSelected()) {
                                    ToolbarActions.showTransitionMode(this.adapter.activity, 262176, -1.0f);
                                    trackerpro.trackEvent("Edit-Clip", "filters");
                                    break;
                                } else {
                                    ToolbarActions.applyTransitionInfo(this.adapter.activity, filterItem, 262176, -1.0f);
                                    break;
                                }
                            case 262177:
                                // A path starting with "http" (which also matches "https") is not
                                // applied; a null path is applied.
                                if (info.getFilePath() == null || !info.getFilePath().startsWith("http")) {
                                    this.adapter.applyEffect(info);
                                    break;
                                }
                                break;
                            case 262178:
                                // Turns the bottom bar back on and passes the tapped view's centre
                                // X ratio instead of -1.0f; the click is recorded under "filter"
                                // in MallDatabase.
                                bottom.setEnabled(true);
                                float ratio = this.adapter.getCenterXRatio(view);
                                ToolbarActions.applyTransitionInfo(this.adapter.activity, info, 262176, ratio);
                                MallDatabase.getInstance().markClicked(info.getTag(), "filter");
                                break;
                            case 262192:
                                // Same flow as 262176, for level 262192 and its overlays event.
                                bottom.setLevelId(262192);
                                TimelineItem overlayItem = bottom.getClip(262192);
                                if (overlayItem == null || !overlayItem.isSelected()) {
                                    ToolbarActions.showTransitionMode(this.adapter.activity, 262192, -1.0f);
                                    trackerpro.trackEvent("Edit-Clip", "overlays");
                                    break;
                                } else {
                                    ToolbarActions.applyTransitionInfo(this.adapter.activity, overlayItem, 262192, -1.0f);
                                    break;
                                }
                            case 262193:
                                if (info.getFilePath() == null || !info.getFilePath().startsWith("http")) {
                                    this.adapter.applyOverlay(info);
                                    break;
                                }
                                break;
                            case 262194:
                                // Same as 262178, recorded under "overlay".
                                bottom.setEnabled(true);
                                float ratio2 = this.adapter.getCenterXRatio(view);
                                ToolbarActions.applyTransitionInfo(this.adapter.activity, info, 262192, ratio2);
                                MallDatabase.getInstance().markClicked(info.getTag(), "overlay");
                                break;
                            case 262208:
                                // Same flow as 262176, for level 262208 and its elements event.
                                bottom.setLevelId(262208);
                                TimelineItem elementItem = bottom.getClip(262208);
                                if (elementItem == null || !elementItem.isSelected()) {
                                    ToolbarActions.showTransitionMode(this.adapter.activity, 262208, -1.0f);
                                    trackerpro.trackEvent("Edit-Clip", "elements");
                                    break;
                                } else {
                                    ToolbarActions.applyTransitionInfo(this.adapter.activity, elementItem, 262208, -1.0f);
                                    break;
                                }
                            case 262209:
                                if (info.getFilePath() == null || !info.getFilePath().startsWith("http")) {
                                    this.adapter.applySubtitle(info);
                                    break;
                                }
                                break;
                            case 262210:
                                // Same as 262178, recorded under "element".
                                bottom.setEnabled(true);
                                float ratio3 = this.adapter.getCenterXRatio(view);
                                ToolbarActions.applyTransitionInfo(this.adapter.activity, info, 262208, ratio3);
                                MallDatabase.getInstance().markClicked(info.getTag(), "element");
                                break;
                            case 262224:
                                // Shows the title tool, then sends message 40971 with no delay.
                                bottom.setLevelId(262224);
                                ToolbarActions.showToolTitle(this.adapter.activity);
                                if (this.adapter.activity instanceof MainActivity) {
                                    ((MainActivity) this.adapter.activity).handler.sendEmptyMessage(40971);
                                }
                                trackerpro.trackEvent("Edit-Clip", "titles");
                                break;
                            case 262225:
                                this.adapter.applyTitle(myID, info);
                                break;
                            case 262226:
                                this.adapter.addSubtitle();
                                break;
                            case 262227:
                                PrefUtils.putBoolean("new_flag_sub_title", true);
                                if (PrefUtils.getBoolean("new_flag_sub_title", false)) {
                                    this.adapter.showNewFlagTip(1);
                                }
                                ToolbarActions.resetToolTitle(this.adapter.activity);
                                break;
                            case 262228:
                                // Same as 262178 with level 262224, recorded under "caption".
                                bottom.setEnabled(true);
                                float ratio4 = this.adapter.getCenterXRatio(view);
                                ToolbarActions.applyTransitionInfo(this.adapter.activity, info, 262224, ratio4);
                                MallDatabase.getInstance().markClicked(info.getTag(), "caption");
                                break;
                            case 262240:
                                // Only a successful duplicate clears the right bar's checks, sets
                                // lastClickTime and sends the event.
                                if (this.adapter.duplicateClip()) {
                                    right.clearCheckedStates();
                                    this.adapter.lastClickTime = System.currentTimeMillis();
                                    trackerpro.trackEvent("Edit-Clip", "duplicate");
                                    break;
                                }
                                break;
                            case 262256:
                                ToolbarActions.openMusicChooser(this.adapter.activity);
                                trackerpro.trackEvent("Edit", "music");
                                break;
                            case 262272:
                                // Each tap adds -90 and the remainder keeps Java's sign, so 0
                                // becomes -90 and -270 becomes 0; the same value goes to the clip
                                // object and to the native engine before waiting for a render.
                                if (!(render == null || bottom.getCurrentClip() == null)) {
                                    NativeClip clip5 = render.getVideoClip(bottom.getCurrentClip().getIndex());
                                    int rotation = ((int) clip5.getRotateAngle()) - 90;
                                    clip5.setRotateAngle(rotation % 360);
                                    NativeInterface.setClipRotate(clip5.getVideoClipId(), rotation % 360);
                                    render.waitForRender();
                                }
                                trackerpro.trackEvent("Edit-Clip", "rotate");
                                break;
                            case 262288:
                                PrefUtils.putBoolean("new_flag_volume", true);
                                // The preference flag is set whether or not a render service
                                // exists; audio refresh and the event need one.
                                if (render != null) {
                                    ToolbarActions.refreshClipAudio(this.adapter.activity);
                                    trackerpro.trackEvent("Edit-Clip", "volume");
                                    break;
                                }
                                break;
                            case 262304:
                                this.adapter.deleteClip();
                                break;
                            case 262320:
                                // Toggles the right bar option as 131072 does, then selects the
                                // right bar's 262320 entry.
                                ToolbarActions.toggleRightBarOption(this.adapter.activity);
                                if (right != null) {
                                    right.selectIndex(262320);
                                    break;
                                }
                                break;
                            case 262321:
                                // The transitions page (262320): its back and apply-to-all check, then the joint's choices.
                                ToolbarActions.resetToMainTools(this.adapter.activity);
                                ToolbarActions.gotoTransitionInfo(this.adapter.activity, info, true);
                                break;
                            case 262322:
                                if (info != null) {
                                    this.adapter.selectItem(info.getIndex());
                                    if (bottom != null) {
                                        TimelineItem clipItem = bottom.getSelectedClip();
                                        NativeClip clip6 = null;
                                        // Index 0, no selected clip or no render leaves clip6
                                        // null, in line with the transition loop above, which
                                        // starts at index 1.
                                        if (!(render == null || clipItem == null || clipItem.getIndex() <= 0)) {
                                            clip6 = render.getVideoClip(clipItem.getIndex());
                                        }
                                        // Receives the right bar's apply-to-all check state and
                                        // myID; refreshLevelAdapter(4) then redraws the bottom
                                        // bar.
                                        ToolbarActions.doChangeTransitionType(this.adapter.activity, clip6, right.isCheckButtonOn(), myID, -1, true);
                                        bottom.refreshLevelAdapter(4);
                                    }
                                    trackerpro.trackEvent("Edit", "transition");
                                    break;
                                }
                                break;
                            case 262336:
                                bottom.hideBottomRightMore();
                                bottom.setLevelId(262336);
                                ToolbarActions.showSpeedMarkPage(this.adapter.activity);
                                trackerpro.trackEvent("Edit-Clip", "speed");
                                break;
                            case 262341:
                                ToolbarActions.setSpeedMark(this.adapter.activity, myID);
                                break;
                            case 262400:
                                TimelineItem select2 = bottom.getCurrentClip();
                                if (!(select2 == null || select2.getThumbPath() == null)) {
                                    ToolbarActions.openVideoTrim(this.adapter.activity, bottom.getCurrentClip());
                                }
                                break;
                            case 262401:
                                right.toggleCheckButton(info);
                                break;
                            case 327680:
                                ToolbarActions.gotoEditTools(this.adapter.activity);
                                break;
                            case 327681:
                                // myID -1 opens the album picker; any other id stops playback,
                                // shows one clip at the item's index, adds the item to the bottom
                                // bar and resets the bars before editing resumes; during export
                                // this action only logs.
                                if (myID == -1) {
                                    ToolbarActions.openAlbumPicker(this.adapter.activity);
                                    break;
                                } else if (render != null) {
                                    render.setTimelineMode(ClipShowMode.SHOW_ONE_CLIP);
                                    render.stopPlayback(true);
                                    render.seekToClip(info.getIndex(), 0);
                                    ToolbarActions.getBottomBar(this.adapter.activity).addCaptionItem(info);
                                    ToolbarActions.resetToolBars(this.adapter.activity);
                                    render.resumeEditing();
                                    trackerpro.trackEvent("Edit", "clips");
                                    break;
                                }
                                break;
                            case 589825:
                                AppLog.warn("ButtonAdapter", "ACTION_TEST_GOTO_BUTTON1");
                                break;
                            case 589826:
                                AppLog.warn("ButtonAdapter", "ACTION_TEST_GOTO_BUTTON2");
                                break;
                            case 589827:
                                AppLog.warn("ButtonAdapter", "ACTION_TEST_GOTO_BUTTON3");
                                break;
                            default:
                                // Unmatched actions are logged with their item id and otherwise
                                // ignored.
                                AppLog.warn("ButtonAdapter", "Unknown action type=" + action + ",myID =" + myID);
                                break;
                        }
                    }
                } else {
                    // During export, any action except 327681 does only this: message 40983 is
                    // posted with no delay.
                    render.postDelayedMessage(40983, 0);
                }
            } else {
                AppLog.info("ButtonAdapter", "Edit icon ");
            }
        }
    }
}
