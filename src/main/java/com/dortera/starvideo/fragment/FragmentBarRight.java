/*
 * Builds the right column's tool buttons and tracks the current page along with toggle flags that
 * outlive list rebuilds. Each button carries its action both in the constructor and in its opacity
 * slot. setItems looks up each button's speed in enabledItems, so a button hidden through
 * setItemEnabled stays hidden when the list is rebuilt. currentId changes through getItemsForId,
 * setCurrentItem or showSpeedItems. Only a real page change inside getItemsForId resets the
 * apply-all check.
 */
package com.dortera.starvideo.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.dortera.starvideo.base.RecyclerFragment;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.jni.NativeClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The editor's right bar, a column of tool buttons: the project's tools (themes, music, ratio,
 * the clip tools, titles), or those of the page shown (getItemsForId). It keeps the theme and
 * ratio toggles and the page's apply-to-all check.
 */
public class FragmentBarRight extends RecyclerFragment {
    private List<TimelineItem> items = new ArrayList<>();
    /**
     * Visibility by id; an id that is not present counts as visible.
     */
    private final HashMap<Integer, Boolean> enabledItems = new HashMap<>();
    private int currentId = 0;
    /**
     * themeEnabled and fadeEnabled only change through their setters; getDefaultItems shows them
     * as the selection of the Themes and Ratio buttons.
     */
    private boolean themeEnabled = false;
    private boolean fadeEnabled = false;
    private boolean checkButtonOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation(RecyclerView.VERTICAL);
    }

    @Override
    protected void onLoadData() {
        setItems(getDefaultItems());
    }

    public void setItems(List<TimelineItem> list) {
        items = list != null ? list : new ArrayList<TimelineItem>();
        for (int i = 0; i < items.size(); i++) {
            // A toggle button (ratio) is highlighted by its place in the list.
            items.get(i).setIndex(i);
            // Of the buttons built here, only the apply-all check has its speed set (to the page
            // id), and that is what setItemEnabled keys on.
            Boolean enabled = enabledItems.get(items.get(i).getSpeed());
            items.get(i).setVisible(enabled == null || enabled);
        }
        updateListData(items);
    }

    /** The project's tools; the order is the one the guide points at. */
    public List<TimelineItem> getDefaultItems() {
        currentId = 0;
        List<TimelineItem> list = new ArrayList<>();
        list.add(button(R.string.main_btn_themes, 262320, themeEnabled));
        list.add(button(R.string.main_btn_music, 262256, false));
        list.add(button(R.string.main_btn_ratio, 196608, fadeEnabled));
        list.add(button(R.string.main_btn_edit, 262144, false));
        list.add(button(R.string.main_btn_titiles, 262224, false));
        return list;
    }

    /** The buttons of the page with that id, which becomes the current one. */
    public List<TimelineItem> getItemsForId(int id) {
        // Rebuilding the same page keeps the check. For example, 262320 then 262320 keeps it on,
        // while 262320 then 262176 turns it off.
        if (id != currentId) {
            checkButtonOn = false;
        }
        currentId = id;
        List<TimelineItem> list = new ArrayList<>();
        switch (id) {
            case 262144:
                list.add(button(R.string.main_btn_trim, 262160, false));
                list.add(button(R.string.main_btn_speed, 262336, false));
                list.add(button(R.string.main_btn_rotate, 262272, false));
                list.add(button(R.string.main_btn_volume, 262288, false));
                list.add(button(R.string.main_btn_duplicate, 262240, false));
                list.add(button(R.string.main_btn_delete, 262304, false));
                break;
            case 262227:
                list.add(button(R.string.main_btn_add, 262226, false));
                break;
            case 262176:
            case 262192:
            case 262320: {
                // The page's apply-to-all check; its id is the page's.
                TimelineItem check = button(R.string.main_btn_apply_all, 262401, checkButtonOn);
                // The speed slot carries the page id, so toggleCheckButton and setItemEnabled can
                // find the check.
                check.setSpeed(id);
                list.add(check);
                break;
            }
            default:
                break;
        }
        return list;
    }

    private TimelineItem button(int textRes, int action, boolean selected) {
        TimelineItem item = new TimelineItem(0, 0, textRes, null, action);
        item.setOpacity(action);
        item.setSelected(selected);
        return item;
    }

    /** Shows or hides the button with that id (an apply-to-all check). */
    public void setItemEnabled(int id, boolean enabled) {
        // Stored before the loop so the next setItems applies it as well.
        enabledItems.put(id, enabled);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSpeed() == id) {
                items.get(i).setVisible(enabled);
                // Only the changed row is redrawn.
                refreshItem(i);
            }
        }
    }

    public void scrollToItem(int index) {
        recyclerView.scrollToPosition(index);
    }

    public int getListTop() {
        return getView().getTop();
    }

    public void updateLayout() {
        recyclerView.scrollToPosition(0);
    }

    public void updateSelection() {
        refreshItems();
    }

    public void updateState() {
        refreshItems();
    }

    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    public void showSpeedItems() {
        // Only the page id changes; the list is not rebuilt and the check is left as it is.
        currentId = 262336;
    }

    public void setCurrentItem(int id) {
        currentId = id;
    }

    public int getCurrentId() {
        return currentId;
    }

    public void clearCheckedStates() {
        for (TimelineItem item : items) {
            item.setSelected(false);
        }
        refreshItems();
    }

    /** Marks the button of that action as its toggle now stands. */
    public void selectIndex(int action) {
        for (TimelineItem item : items) {
            if (item.getEndTime() == action) {
                // The Themes button follows themeEnabled, so setThemeEnabled must come first; any
                // other match flips, so two calls restore it.
                item.setSelected(action == 262320 ? themeEnabled : !item.isSelected());
            }
        }
        refreshItems();
    }

    public boolean isThemeEnabled() {
        return themeEnabled;
    }

    public void setThemeEnabled(boolean enabled) {
        themeEnabled = enabled;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /** The page's apply-to-all check (the button that carries the page's id) turns on or off. */
    public void toggleCheckButton(TimelineItem item) {
        // Only the check that belongs to the current page flips; one left from another page is
        // ignored.
        if (item.getSpeed() == currentId) {
            checkButtonOn = !checkButtonOn;
            item.setSelected(checkButtonOn);
            refreshItems();
        }
    }

    public boolean isApplyAll() {
        return checkButtonOn;
    }

    public boolean isCheckButtonOn() {
        return checkButtonOn;
    }

    /** The volume page shows whether the clip's sound fades out. */
    public void setFadeOut(NativeClip clip, boolean fadeOut) {
        // Appended to the current list on every call.
        items.add(button(R.string.main_btn_fade_out, 262401, fadeOut));
        updateListData(items);
    }
}
