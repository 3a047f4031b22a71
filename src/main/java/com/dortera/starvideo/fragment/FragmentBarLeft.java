/*
 * Builds the button lists for the editor's left column and remembers which page they belong to, so
 * other code can ask where Back should lead. Each get...Items builder returns a fresh list and
 * also sets pageType and gotoId as a side effect. A list only appears once it is passed to
 * setItems or showTransitionItems, and that call also hides the intensity bar. A button's id
 * travels in its speed slot and the back target in its opacity slot. Per-caption style values sit
 * in captionItems, created on first request. The vertical bar writes the filter intensity to the
 * selected clip and then waits for a frame.
 */
package com.dortera.starvideo.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortera.starvideo.base.RecyclerFragment;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.caption.LayoutParams;
import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.media.clip.TransitionManager;
import com.cydalin.filmorago.view.VerticalSeekBar;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The editor's left bar. Its page type tells the back key where it is: 0 the project's page
 * (save, back), 1 a clip's tools or speed marks, 2 a page of a tool that edits (gotoId), whose
 * back button carries that tool's id. Pages of the project's tools (themes, ratio) list their
 * choices here; a filter's intensity has a vertical bar.
 */
public class FragmentBarLeft extends RecyclerFragment {
    /**
     * True only while the bar is shown holding the clip's value; showDurationBar keeps it false
     * during its own setProgress call, and setItems and showRangeBar clear it.
     */
    boolean intensityBarUpdating = false;
    /**
     * The list on screen: setItems replaces it, setFadeIn appends to it, and setCurrentItem,
     * getSelectedResId and selectCurrentItem read it; it is never null.
     */
    private List<TimelineItem> items = new ArrayList<>();
    /**
     * Caption key to style values; getRangeItems and findCaptionItem add an entry on first use,
     * and replaceCaptionItem overwrites it.
     */
    private final HashMap<Integer, LayoutParams> captionItems = new HashMap<>();
    private VerticalSeekBar intensityBar;
    private int pageType = 0;
    /**
     * The tool id Back returns to, 0 on the project page; getRecycleId hands out the same value.
     */
    private int gotoId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation(RecyclerView.VERTICAL);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // setItems and showDurationBar dereference intensityBar, so neither may run before
        // initViews has set it.
        intensityBar = (VerticalSeekBar) findView(R.id.intensity_seekbar);
        intensityBar.setOnSeekBarChangeListener(new LeftBarSeekListener(this));
    }

    @Override
    protected void onLoadData() {
        setItems(getDefaultItems());
    }

    public void setItems(List<TimelineItem> list) {
        // A null list becomes an empty one, so the loops over items never need a null check.
        items = list != null ? list : new ArrayList<TimelineItem>();
        // Every new page hides the intensity bar; only showDurationBar shows it again.
        intensityBar.setVisibility(View.GONE);
        intensityBarUpdating = false;
        updateListData(items);
    }

    public List<TimelineItem> getDefaultItems() {
        pageType = 0;
        gotoId = 0;
        List<TimelineItem> list = new ArrayList<>();
        // Save and Back both carry id -1; only their action codes tell them apart.
        list.add(button(R.string.main_btn_save, 0, 65540, -1));
        list.add(button(R.string.main_btn_back, 0, 65538, -1));
        return list;
    }

    /** No theme (id -1), then the themes by their click id. */
    public List<TimelineItem> getThemeItems() {
        pageType = 0;
        int[] names = {R.string.e80s_theme, R.string.fashion_theme, R.string.xmas_theme, R.string.chaplin_theme,
            R.string.love_theme, R.string.concert_theme, R.string.children_theme, R.string.mirror_theme};
        List<TimelineItem> list = new ArrayList<>();
        // Every theme shares one action code, so the id alone picks the theme: -1 for none, then 0
        // to 7 by position in names; reordering names changes which theme an id selects.
        list.add(button(R.string.main_btn_none, 0, 131073, -1));
        for (int i = 0; i < names.length; i++) {
            list.add(button(names[i], 0, 131073, i));
        }
        return list;
    }

    /** The ratio, render mode and background of the project as they stand. */
    public List<TimelineItem> getOptionItems() {
        // For example, a 1080x1080 render with mode 1 and background type 0 marks square, fill and
        // black as selected.
        return getRatioItems(NativeInterface.getRenderWidth() == NativeInterface.getRenderHeight(),
            NativeInterface.getRenderMode() == 1, NativeInterface.getRenderBackgoundType() == 0);
    }

    public List<TimelineItem> getRatioItems(boolean square, boolean fill, boolean blackBackground) {
        pageType = 0;
        List<TimelineItem> list = new ArrayList<>();
        // Each pair shares one action code, and the flag selects exactly one of the two; ids 1001
        // to 1006 tell the six apart.
        list.add(choice(R.string.main_btn_ratio_wide, 196609, 1001, !square));
        list.add(choice(R.string.main_btn_ratio_square, 196609, 1002, square));
        list.add(choice(R.string.main_btn_render_fit, 196610, 1003, !fill));
        list.add(choice(R.string.main_btn_render_fill, 196610, 1004, fill));
        list.add(choice(R.string.main_btn_background_blur, 196611, 1005, !blackBackground));
        list.add(choice(R.string.main_btn_background_black, 196611, 1006, blackBackground));
        return list;
    }

    /**
     * The back button of the page now opening: its id is the tool the bottom bar is on, or the
     * clip tools'.
     */
    public List<TimelineItem> getBackItems() {
        FragmentBarBottom bottom = ToolbarActions.getBottomBar(activity);
        // With no bottom bar, or one at level 0, Back targets 262144. For example, levelId 262224
        // is in isEditPage, so pageType is 2; the fallback 262144 is not, so pageType is 1.
        gotoId = bottom != null && bottom.levelId != 0 ? bottom.levelId : 262144;
        pageType = isEditPage(gotoId) ? 2 : 1;
        List<TimelineItem> list = new ArrayList<>();
        list.add(button(R.string.main_btn_back, 0, 65537, -1));
        // The back target rides in the opacity slot; setCurrentItem may rewrite it later.
        list.get(0).setOpacity(gotoId);
        return list;
    }

    /** The back button of the transitions page, at the given page type. */
    public List<TimelineItem> getMainItems(int type) {
        List<TimelineItem> list = getBackItems();
        // getBackItems has already set gotoId and pageType from the bottom bar; both are
        // overridden here. The opacity must be set again because the button still holds the
        // earlier target.
        gotoId = 262320;
        list.get(0).setOpacity(gotoId);
        pageType = type;
        return list;
    }

    /**
     * The seven style buttons of the caption with that key, then Back; the one of its type is
     * selected. A style's place is its speed, which the adapter marks on a tap.
     */
    public List<TimelineItem> getRangeItems(int type, int key) {
        // An existing entry keeps its values, so type only matters the first time. For example,
        // key 5 first seen with type 2 gets LayoutParams(2), and a later call with type 4 leaves
        // that entry as it is.
        if (!captionItems.containsKey(key)) {
            captionItems.put(key, new LayoutParams(type));
        }
        List<TimelineItem> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Labels run "1" to "7", all with action 24577, which isEditPage counts as an edit
            // page.
            TimelineItem item = new TimelineItem(0, 0, 0, "" + (i + 1), 24577);
            item.setSpeed(i);
            // The order slot carries the caption key, so a tap can find its caption.
            item.setOrder(key);
            // A type outside 0 to 6 leaves none of the seven selected.
            item.setSelected(i == type);
            list.add(item);
        }
        // Back comes last, making eight items, and this call also resets gotoId and pageType.
        list.addAll(getBackItems());
        return list;
    }

    /** No transition (type -1), then each transition, each with its place; the clip's own is selected. */
    public List<TimelineItem> getTransitionItems(int clipIndex) {
        // Stays -1 when there is no service, no clip, or no attached transition clip, so "none" is
        // the selected choice.
        int type = -1;
        RenderService service = getRenderService();
        NativeClip clip = service != null ? service.getVideoClip(clipIndex) : null;
        if (clip != null && clip.getAttachTransClip() != null) {
            type = NativeInterface.getClipTransitionTypeMain(clip.getAttachTransClip().getVideoClipId());
        }
        List<TimelineItem> list = new ArrayList<>();
        list.add(choice(R.string.main_btn_none, 262322, -1, type == -1));
        // Index is the list position: none at 0, transition i at i + 1, while speed i is the type
        // compared with the clip's.
        list.get(0).setIndex(0);
        for (int i = 0; i < TransitionManager.TRANSITION_NAMES.length; i++) {
            TimelineItem item = new TimelineItem(0, 0, 0, TransitionManager.TRANSITION_NAMES[i], 262322);
            item.setSpeed(i);
            item.setIndex(list.size());
            item.setSelected(i == type);
            list.add(item);
        }
        return list;
    }

    public void showTransitionItems(List<TimelineItem> list) {
        setItems(list);
        // getTransitionItems leaves gotoId and pageType alone, so they are set here, after
        // setItems.
        gotoId = 262320;
        pageType = 1;
    }

    private TimelineItem button(int textRes, int iconRes, int action, int id) {
        TimelineItem item = new TimelineItem(0, iconRes, textRes, null, action);
        // The id sits in the speed slot; -1 marks a button without one.
        item.setSpeed(id);
        return item;
    }

    private TimelineItem choice(int textRes, int action, int id, boolean selected) {
        TimelineItem item = button(textRes, 0, action, id);
        item.setSelected(selected);
        return item;
    }

    private static boolean isEditPage(int id) {
        // These ids give pageType 2; any other id gives 1.
        return id == 262176 || id == 262192 || id == 262208 || id == 262224
            || id == 262227 || id == 262288 || id == 24577;
    }

    /** The page of that tool opens: the back button carries its id. */
    public void setCurrentItem(int id) {
        gotoId = id;
        pageType = isEditPage(id) ? 2 : 1;
        // Only the back buttons, built with action 65537, take the new target. Nothing is redrawn
        // here, so a refresh has to follow.
        for (TimelineItem item : items) {
            if (item.getEndTime() == 65537) {
                item.setOpacity(id);
            }
        }
    }

    public int getGotoId() {
        return gotoId;
    }

    public int getPageType() {
        return pageType;
    }

    public int getRecycleId() {
        return gotoId;
    }

    /** The text of the selected button, 0 when none is selected. */
    public int getSelectedResId() {
        for (TimelineItem item : items) {
            if (item.isSelected()) {
                // The first selected item decides: its start time if positive, else its end time.
                return item.getStartTime() > 0 ? item.getStartTime() : item.getEndTime();
            }
        }
        return 0;
    }

    public void selectCurrentItem() {
        for (int i = 0; i < items.size(); i++) {
            // Every item whose end time equals gotoId is selected in turn through the adapter.
            if (items.get(i).getEndTime() == gotoId) {
                adapter.selectItem(i);
            }
        }
    }

    /** The button at index shows as working, a theme while it is put on. */
    public void setLoadingItem(int index) {
        adapter.selectItem(index);
    }

    public void updateLayout() {
        recyclerView.scrollToPosition(0);
    }

    public void updateState() {
        refresh();
    }

    public void updateSelection() {
        selectCurrentItem();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Shows the current clip's filter intensity on the vertical bar, which then sets it. */
    public void showDurationBar() {
        intensityBarUpdating = false;
        float intensity = ToolbarActions.getFilterIntensity(activity);
        // The intensity runs from 0 to 1 and is scaled to the bar, e.g. 0.5 with max 100 gives
        // progress 50.
        intensityBar.setProgress((int) (intensity * intensityBar.getMax()));
        intensityBar.setVisibility(View.VISIBLE);
        // Set only after setProgress, so the value placed by code is already in the bar.
        intensityBarUpdating = true;
    }

    public void showRangeBar() {
        intensityBar.setVisibility(View.GONE);
        intensityBarUpdating = false;
        recyclerView.scrollToPosition(0);
    }

    /** Sets the current clip's filter intensity from the bar, then shows the frame. */
    public void updateScaleToClip(int progress, boolean fromUser) {
        FragmentBarBottom bottom = ToolbarActions.getBottomBar(activity);
        NativeClip clip = bottom != null ? bottom.getSelectedNativeClip() : null;
        if (clip != null) {
            // The reverse of showDurationBar: progress 50 of max 100 gives 0.5.
            float intensity = (float) progress / intensityBar.getMax();
            // The value is stored on the clip object and also pushed to the native engine.
            clip.setFilterIntensity(intensity);
            NativeInterface.setClipLookupTableIntensity(clip, intensity);
            // Blocks until a new frame is ready, so the preview shows the new intensity.
            getRenderService().waitForRender();
        }
    }

    /** The volume page shows whether the clip's sound fades in. */
    public void setFadeIn(NativeClip clip, boolean fadeIn) {
        // Appended to the current list, so each call adds one more row.
        TimelineItem item = choice(R.string.main_btn_fade_in, 262401, -1, fadeIn);
        items.add(item);
        updateListData(items);
    }

    /** The style values of the caption with that key. */
    public LayoutParams findCaptionItem(int key) {
        LayoutParams params = captionItems.get(key);
        if (params == null) {
            // A missing key gets type 0 and is stored, so later calls return the same object.
            params = new LayoutParams(0);
            captionItems.put(key, params);
        }
        return params;
    }

    public void replaceCaptionItem(LayoutParams params, int row, int key) {
        // Replaces the key's whole entry, then redraws the list.
        captionItems.put(key, params);
        refresh();
    }
}
