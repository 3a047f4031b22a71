/*
 * Models an entry on an editing timeline: its track and layer, start and end times, source path
 * and display attributes, with an optional list of child items that forms a tree. Selection works
 * in both directions through that tree. Deselecting a parent clears every descendant, and asking a
 * parent whether it is selected derives the answer from its children. Many int fields start at -1,
 * and the path fields start as null.
 */
package com.cydalin.filmorago.caption;

import com.video.star.moviefx.R;
import com.cydalin.utils.imagecache.LoadCallback;

import java.util.List;

public class TimelineItem {
    private List<TimelineItem> children;
    private int order;
    private String title;
    private int trackIndex = -1;
    private int layerIndex = -1;
    private String thumbPath = null;
    private String filePath = null;
    private String sourcePath = null;
    private int startTime = -1;
    private int endTime = -1;
    private int speed = -1;
    private int opacity = -1;
    private LoadCallback effect = null;
    private boolean selected = false;
    private int style = -1;
    private int color = -1;
    private int index = -1;
    private int scale = -1;
    private boolean visible = true;
    private int flags = -1;
    private int mode = 0;
    private String tag = "";
    private float volume = 0.0f;

    /**
     * Track, layer, start time, end time and source path are set only here, because no setters
     * exist for them. The style starts as a drawable resource id, so getStyle returns that id
     * until setStyle replaces it.
     */
    public TimelineItem(int trackIndex, int layerIndex, int startTime, String sourcePath, int endTime) {
        this.trackIndex = trackIndex;
        this.layerIndex = layerIndex;
        this.startTime = startTime;
        this.sourcePath = sourcePath;
        this.endTime = endTime;
        this.order = 0;
        setStyle(R.drawable.common_text_color_selector_blue);
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public int getLayerIndex() {
        return this.layerIndex;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setEffect(LoadCallback image) {
        this.effect = image;
    }

    public LoadCallback getEffect() {
        return this.effect;
    }

    /**
     * Deselecting cascades through each child's own setSelected, so the whole subtree is cleared.
     * Selecting changes only this item's flag.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (!this.selected && hasChildren()) {
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).setSelected(false);
            }
        }
    }

    /**
     * For an item with children, each call overwrites the stored flag with whether any child
     * reports itself selected, recursing down the tree. A setSelected(true) on a parent is
     * therefore lost when no child is selected. A leaf returns its stored flag.
     */
    public boolean isSelected() {
        if (this.children != null && this.children.size() > 0) {
            this.selected = false;
            for (int i = 0; i < this.children.size(); i++) {
                if (this.children.get(i).isSelected()) {
                    this.selected = true;
                }
            }
        }
        return this.selected;
    }

    public int getStyle() {
        return this.style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getScale() {
        return this.scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public List<TimelineItem> getChildren() {
        return this.children;
    }

    /**
     * Keeps the given list object itself, so later changes to that list change this item's
     * children.
     */
    public void setChildren(List<TimelineItem> children) {
        this.children = children;
    }

    /**
     * A null list and an empty list both count as having no children.
     */
    public boolean hasChildren() {
        return this.children != null && this.children.size() > 0;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
