/*
 * Runs the editor's bottom strip. It copies the render service's clips into clipList and builds
 * the list on show from them or from fixed tools, speeds, captions and downloaded resources. That
 * list goes to the shared adapter along with a listMode that later calls check. Work that touches
 * views goes through one main-looper handler, so thumbnail loads, clip reloads and download
 * percentages that arrive from elsewhere become messages handled in order. clipMap keeps, per tool
 * levelId, the item last opened there, so lookups such as findEffectName search its children. The
 * download service is bound in onAttach and released in onDetach, and every volume panel listener
 * is gated by volumeEnabled.
 */
package com.dortera.starvideo.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortera.starvideo.base.RecyclerFragment;
import com.dortera.starvideo.services.RenderService;
import com.dortera.starvideo.small.StoreDetailActivity;
import com.dortera.starvideo.small.download.DownloadBinder;
import com.dortera.starvideo.small.download.DownloadListener2;
import com.dortera.starvideo.small.download.MallService;
import com.dortera.starvideo.small.mall.MallItem;
import com.dortera.starvideo.small.mall.MallRepository;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.dortera.starvideo.small.resources.ResourcePaths;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.caption.OverlayInfo;
import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.view.adapter.TitleAdapter;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.jni.NativeSpeedMark;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The editor's bottom bar. It holds the project's clips (clipList, with currentClip the one the
 * tools act on) and shows one list at a time: the clips with the add button (mode 1, where clips
 * are dragged to reorder), the clip's tools (2), speeds, titles or a tool's resources in groups
 * (3), clips with transitions (4, on the themes page), a group's resources (6) or the clip's
 * subtitles (7, the bottom layout). The volume panel opens over it. Its nested classes bind the
 * download service (DownloadConnection), hand image loads to the handler (ImageLoadCallback), feed
 * swipes to ClipSwipeListener (SwipeTouchListener) and drive the volume panel (ClipMuteListener,
 * MusicMuteListener, VolumeSeekListener).
 */
public class FragmentBarBottom extends RecyclerFragment implements DownloadListener2 {
    /**
     * Message codes for the handler; ImageLoaded tells them apart by what, so the three values
     * must stay distinct.
     */
    private static final int IMAGE_LOADED = 36869;
    private static final int LOAD_CLIPS = 36870;
    private static final int DOWNLOAD_PROGRESS = 36871;
    /**
     * Set by DownloadConnection once the service binds and null until then, which is why onDetach
     * checks it.
     */
    DownloadBinder downloadBinder;
    /**
     * Bound to the main looper, so every message ImageLoaded handles runs on the UI thread
     * whichever thread posted it.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), new ImageLoaded());
    /**
     * Gate for all volume panel listeners. showVolume clears it while it fills the bars, so a
     * listener fired by those setProgress calls does nothing, and sets it once the panel is shown.
     */
    boolean volumeEnabled = false;
    ImageView soundButton;
    ImageView musicButton;
    SeekBar clipVolumeSeekBar;
    SeekBar musicVolumeSeekBar;
    TextView clipVolumeText;
    TextView musicVolumeText;
    /**
     * The clip the tools act on; an element of clipList or null, reselected by index by
     * rebuildClips after each reload.
     */
    TimelineItem currentClip;
    /**
     * One item per service clip, in service order; each item's index and speed both hold its
     * position.
     */
    List<TimelineItem> clipList = new ArrayList<>();

    private final DownloadConnection downloadConnection = new DownloadConnection(this);
    private final ImageLoadCallback imageListener = new ImageLoadCallback(this);
    /**
     * Keyed by levelId; holds the item last opened at each tool through updateTimelineItem.
     */
    private final HashMap<Integer, TimelineItem> clipMap = new HashMap<>();
    /**
     * The list the shared adapter shows; getSelectedClip, selectEffect and the download progress
     * search this list, never clipList.
     */
    private List<TimelineItem> items = new ArrayList<>();
    private TitleAdapter titleAdapter;
    private View volumeLayout;
    /**
     * Which list is on show (1, 2, 3, 4, 6 or 7); rebuildClips, ClipDrag and the selection methods
     * branch on it.
     */
    private int listMode = 1;
    /**
     * The tool code now open; showEditTools and showClipTools reset it to 0.
     */
    int levelId = 0;
    private boolean toolsVisible = true;
    private boolean backupPending = false;
    private boolean editing = false;
    /**
     * -1 stands for no progress; hideProgress returns it there.
     */
    private float progress = -1;
    /**
     * Records bindService's result, so onDetach unbinds only a connection that was actually made.
     */
    private boolean downloadBound = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // DownloadConnection, not here.
        downloadBound = activity.bindService(new Intent(activity, MallService.class), downloadConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        // The listener is dropped first, so no download callback reaches a fragment that is
        // detaching.
        if (downloadBinder != null) {
            downloadBinder.removeListener(this);
        }
        // unbindService throws for a connection that was never bound, hence the flag.
        if (downloadBound) {
            activity.unbindService(downloadConnection);
        }
        super.onDetach();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleAdapter = new TitleAdapter(activity);
        volumeLayout = findView(R.id.volume_layout);
        soundButton = (ImageView) findView(R.id.clip_volume_button);
        musicButton = (ImageView) findView(R.id.music_volume_button);
        clipVolumeSeekBar = (SeekBar) findView(R.id.clip_volume_seekbar);
        musicVolumeSeekBar = (SeekBar) findView(R.id.music_volume_seekbar);
        clipVolumeText = (TextView) findView(R.id.clip_volume_text);
        musicVolumeText = (TextView) findView(R.id.music_volume_text);
        // Dragging is wired once to the shared recyclerView; ClipDrag decides for each row whether
        // a drag may start.
        new ItemTouchHelper(new ClipDrag()).attachToRecyclerView(recyclerView);
        // Touches on the fragment's root view go through the gesture detector, which is how swipes
        // reach ClipSwipeListener.
        getView().setOnTouchListener(new SwipeTouchListener(this, new GestureDetector(activity, new ClipSwipeListener(this))));
    }

    /**
     * Rebuilds clipList from the service's clips, keeping the current clip's index; the list on
     * show follows when it is the clips. Safe to call off the main thread.
     */
    public void loadClips() {
        // Only posts a message; the rebuild runs in rebuildClips on the main thread, and several
        // calls queue up as several rebuilds.
        handler.sendEmptyMessage(LOAD_CLIPS);
    }

    private void rebuildClips() {
        // Taken before the clear, so the same position can become current again after the reload.
        int index = currentClip != null ? currentClip.getIndex() : 0;
        clipList.clear();
        RenderService service = getRenderService();
        // With no service, clipList ends up empty and the current clip null; nothing fails.
        List<NativeClip> clips = service != null ? service.getVideoClips() : null;
        for (int i = 0; clips != null && i < clips.size(); i++) {
            NativeClip clip = clips.get(i);
            TimelineItem item = new TimelineItem(1, 0, 0, null, 327681);
            // Speed and index both carry the position; ClipDrag renumbers speed after a move.
            item.setSpeed(i);
            item.setIndex(i);
            item.setThumbPath(clip.getMediaPath());
            // Any resource type other than video, compared without regard to case, is labelled
            // image.
            item.setTitle("video".equalsIgnoreCase(clip.getResourceType()) ? "video" : "image");
            // The item carries imageListener, whose successful loads come back to the handler as
            // IMAGE_LOADED.
            item.setEffect(imageListener);
            clipList.add(item);
        }
        // The old index is clamped to the new size: with three clips and an old index of 5, clip 2
        // becomes current; an empty list leaves no current clip.
        currentClip = clipList.isEmpty() ? null : clipList.get(Math.max(0, Math.min(index, clipList.size() - 1)));
        // Modes 1 and 4 are built from clipList and so are rebuilt; any other mode keeps its items
        // and is only redrawn.
        if (listMode == 1) {
            setItems(getEditToolItems(), 1);
        } else if (listMode == 4) {
            setItems(getMainItems(), 4);
        } else {
            refreshItems();
        }
    }

    /** Shows the clips (with their transitions, when those are on show), loaded afresh from the service. */
    public void showClipList() {
        // Mode 4 is kept so the transitions stay on show; every other mode falls back to the plain
        // clips.
        if (listMode != 4) {
            listMode = 1;
        }
        loadClips();
    }

    /** The clip at index has gone from the service: the list is loaded again. */
    public void notifyClipChanged(int index) {
        loadClips();
    }

    /** Shows the current clip's tools again, with the clip as it now stands. */
    public void showSingleClipView() {
        // Reuses the thumbnail message, whose handling just redraws the list on show.
        handler.sendEmptyMessage(IMAGE_LOADED);
    }

    /** The clips and, fixed at the end, the add button (id -1, which opens the album). */
    public List<TimelineItem> getEditToolItems() {
        // A copy, so adding the button leaves clipList itself unchanged.
        List<TimelineItem> list = new ArrayList<>(clipList);
        TimelineItem add = new TimelineItem(0, 0, R.string.main_btn_add, null, 327681);
        // Speed -1 sets the add button apart from the clips, whose speed is their position from 0.
        add.setSpeed(-1);
        list.add(add);
        return list;
    }

    /** The clips with a transition button before each clip after the first. */
    public List<TimelineItem> getMainItems() {
        List<TimelineItem> list = new ArrayList<>();
        // Transitions sit between clips, so n clips give 2n-1 rows; clips A, B, C give A, T1, B,
        // T2, C.
        for (int i = 0; i < clipList.size(); i++) {
            if (i > 0) {
                TimelineItem transition = new TimelineItem(4, 0, 0, null, 262321);
                // The index is that of the clip after the button, which is what showTransitionItem
                // matches.
                transition.setIndex(i);
                // Speed is the button's own row, read before it is added: T1 gets 1 and T2 gets 3.
                transition.setSpeed(list.size());
                list.add(transition);
            }
            list.add(clipList.get(i));
        }
        return list;
    }

    /** The tools for the current clip's looks. */
    public List<TimelineItem> getClipToolItems() {
        List<TimelineItem> list = new ArrayList<>();
        list.add(tool(3, R.string.main_btn_filters, 262176));
        list.add(tool(3, R.string.main_btn_overlays, 262192));
        list.add(tool(3, R.string.main_btn_elements, 262208));
        list.add(tool(3, R.string.main_btn_titiles, 262224));
        list.add(tool(3, R.string.main_btn_titiles2, 262227));
        return list;
    }

    /** One button per speed a mark can set, in the speed's colour. */
    public List<TimelineItem> getSpeedMarkItems() {
        List<TimelineItem> list = new ArrayList<>();
        // Five speed slots, 0 to 4, are looked up in NativeSpeedMark; the label is the double with
        // an x, so a speed of 2 reads 2.0x.
        for (int i = 0; i < 5; i++) {
            double speed = NativeSpeedMark.getSpeedOfIndex(i);
            TimelineItem item = new TimelineItem(0, 0, 0, speed + "x", 262341);
            item.setSpeed(i);
            item.setOpacity(262336);
            item.setColor(NativeSpeedMark.getColorOfSpeed(activity, speed));
            list.add(item);
        }
        return list;
    }

    /** The titles that can go on a clip, from the engine's caption list. */
    public List<TimelineItem> getTitleItems() {
        List<TimelineItem> list = new ArrayList<>();
        String[] names = activity.getResources().getStringArray(R.array.analytics_title_name);
        for (int i = 0; i < com.cydalin.jni.NativeInterface.CAPTION_ARRAY.length; i++) {
            // A missing name falls back to the one-based number: with five names, the caption at i
            // = 5 is labelled 6.
            TimelineItem item = new TimelineItem(0, 0, 0, i < names.length ? names[i] : "" + (i + 1), 262225);
            // The file path holds the engine's caption entry at the same position.
            item.setFilePath(com.cydalin.jni.NativeInterface.CAPTION_ARRAY[i]);
            item.setSpeed(i);
            item.setIndex(i);
            item.setOpacity(262224);
            list.add(item);
        }
        return list;
    }

    private TimelineItem tool(int type, int textRes, int action) {
        // The action code goes into both the action and the opacity fields.
        TimelineItem item = new TimelineItem(type, 0, textRes, null, action);
        item.setOpacity(action);
        return item;
    }

    /**
     * Shows a list; mode 7 shows the current clip's subtitles instead (see restoreTimeline). The
     * volume panel closes.
     */
    public void setItems(List<TimelineItem> list, int mode) {
        // listMode changes first, even for mode 7, so isBottomLayoutVisible reports the subtitle
        // list at once.
        listMode = mode;
        if (volumeLayout != null) {
            volumeLayout.setVisibility(View.GONE);
        }
        volumeEnabled = false;
        if (mode == 7) {
            // Mode 7 swaps in the subtitle adapter and leaves items alone, so searches of items
            // still see the previous list.
            recyclerView.setAdapter(titleAdapter);
            return;
        }
        // Coming back from mode 7 puts the shared adapter back before its data is replaced.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        // A null list shows as empty.
        items = list != null ? list : new ArrayList<TimelineItem>();
        updateListData(items);
        if (mode == 1 && currentClip != null) {
            // In the clips list the row position equals the clip index, since the clips come first
            // and the add button last.
            selectInList(currentClip.getIndex());
        }
    }

    public void setItemsWithProgress(List<TimelineItem> list, int mode, float progress) {
        setItems(list, mode);
        // Stored after setItems, which does not touch progress.
        this.progress = progress;
    }

    public List<TimelineItem> getTimelineItems() {
        return items;
    }

    /** Remembers the item opened at the current tool, so the tool reopens on it. */
    public void updateTimelineItem(List<TimelineItem> list, TimelineItem item) {
        // Stored under the tool now open, so setLevelId must have been called for that tool first.
        clipMap.put(levelId, item);
    }

    /** The item last opened at that tool, or null. */
    public TimelineItem getClip(int levelId) {
        return clipMap.get(levelId);
    }

    public void clearClipMap() {
        clipMap.clear();
    }

    public void setResourcePath(String path, int levelId) {
        // Only a null path changes anything: it forgets the item kept for that tool.
        if (path == null) {
            clipMap.remove(levelId);
        }
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    /** The editor's mode, 1 editing or 2 exporting, shows on the clips, which take no taps while exporting. */
    public void setMode(int mode) {
        refreshItems();
    }

    public void setDisplayMode(int mode) {
        listMode = mode;
    }

    public void setToolsVisible(boolean visible) {
        toolsVisible = visible;
    }

    /** The clips, with the current one selected; on the themes page, with their transitions. */
    public void showEditTools() {
        levelId = 0;
        // The themes page is found through the right bar; when the bar is absent or themes are
        // off, the list on show stays as it is.
        FragmentBarRight right = ToolbarActions.getRightBar(activity);
        if (right != null && right.isThemeEnabled()) {
            setItems(getMainItems(), 4);
        }
    }

    public void showClipTools() {
        levelId = 0;
        clearSelection();
    }

    public void showTransitionProgress(int levelId, float progress) {
        this.levelId = levelId;
        this.progress = progress;
    }

    /** The resources of the tool now open (levelId). */
    public void showTransitionBar() {
        setItems(getResourceItems(levelId), 3);
    }

    /**
     * The filters (262176), overlays (262192) or elements (262208) on the device, in groups that
     * open onto their items: the app's own, unpacked from its assets into Resources/, named by
     * file, then each store package or collection with items downloaded into their folders
     * (StoreDetailActivity.isDownloaded).
     */
    public List<TimelineItem> getResourceItems(int levelId) {
        // Tool codes step by 16: 262176 gives kind 0, 262192 gives 1 and 262208 gives 2; any other
        // code falls outside the three arrays below.
        int kind = (levelId - 262176) / 16;
        String category = new String[]{"filter", "overlay", "element"}[kind];
        List<TimelineItem> groups = new ArrayList<>();
        List<TimelineItem> own = new ArrayList<>();
        // File.list returns null when the folder is missing, which leaves the app's own group
        // empty and so leaves it out.
        String[] files = new File(activity.getFilesDir(), "Resources/" + new String[]{"Filter", "Overlay", "Element"}[kind]).list();
        if (files != null) {
            // Sorted because File.list promises no order.
            Arrays.sort(files);
            for (String name : files) {
                // The label is the name up to the first dot unless the dot comes first, so lut.png
                // shows as lut and .cfg stays whole; positions run 0, 1, 2 in sorted order.
                own.add(resource(name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name, name, own.size(), levelId + 1));
            }
        }
        // The app's own group is added first and labelled from a string resource, with no name and
        // an empty tag.
        addGroup(groups, new int[]{R.string.main_btn_filters, R.string.main_btn_overlays, R.string.main_btn_elements}[kind], null, "", own, levelId);
        // The tool's own store list and the collections are both scanned, and each keeps only
        // items of this tool's category.
        for (String list : new String[]{category, "collection"}) {
            for (ResourceInfo info : MallRepository.getInstance().loadPackageList(list, true)) {
                List<TimelineItem> items = new ArrayList<>();
                for (MallItem mall : info.getItems()) {
                    if (category.equals(mall.getCategory()) && StoreDetailActivity.isDownloaded(mall)) {
                        // The path is the folder the download unpacks into, not a single file.
                        String folder = new File(ResourcePaths.getResourceDir(mall.getDownloadUrl(), category)).getPath();
                        items.add(resource(mall.getTitle(), folder, items.size(), levelId + 1));
                    }
                }
                // Store groups are labelled by folder name and tagged with their file name;
                // DOWNLOAD_PROGRESS compares that tag with a task id.
                addGroup(groups, 0, info.getFolderName(), info.getFileName(), items, levelId);
            }
        }
        return groups;
    }

    private static TimelineItem resource(String name, String path, int position, int action) {
        // Resource rows carry levelId + 1 as their action and groups carry levelId + 2, so a
        // tool's rows are told apart by their offset from its code.
        TimelineItem item = new TimelineItem(2, 0, 0, name, action);
        item.setFilePath(path);
        item.setSpeed(position);
        item.setOpacity(action);
        return item;
    }

    /** A group, unless it has no items; its tag is the store item that it is. */
    private static void addGroup(List<TimelineItem> groups, int textRes, String name, String tag, List<TimelineItem> items, int levelId) {
        // Empty groups are skipped, so a group's speed is its position among the groups actually
        // shown.
        if (!items.isEmpty()) {
            TimelineItem group = new TimelineItem(2, 0, textRes, name, levelId + 2);
            group.setSpeed(groups.size());
            group.setTag(tag);
            group.setChildren(items);
            groups.add(group);
        }
    }

    /** Selects the transition button before the item's clip. */
    public void showTransitionItem(TimelineItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Every row with track index 4 and the same index as the item is selected in turn.
            if (items.get(i).getTrackIndex() == 4 && items.get(i).getIndex() == item.getIndex()) {
                selectInList(i);
            }
        }
    }

    public void hideProgress() {
        progress = -1;
    }

    public void setSelection(int selected, int last, int mode) {
        // The position is capped at last, so a selected index past the end lands on the last row.
        selectInList(Math.min(selected, last));
    }

    public void selectItemInList(int index, int position, boolean scroll) {
        selectInList(position);
    }

    private void selectInList(int position) {
        // The adapter is asked to select any position, but the list scrolls only for one within
        // its range.
        adapter.selectItem(position);
        if (position >= 0 && position < adapter.getItemCount()) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void clearSelection() {
        // Flags are cleared on the items themselves, and the redraw then shows the change.
        for (TimelineItem item : items) {
            item.setSelected(false);
        }
        refreshItems();
    }

    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    public void refreshLevelAdapter(int mode) {
        refreshItems();
    }

    /**
     * Selects the item of the current list whose file path, relative to the tool's folder,
     * names the effect; false when none does.
     */
    public boolean selectEffect(String name, int levelId) {
        // A null name matches nothing; matching is by suffix and the first hit wins, so earlier
        // rows take precedence.
        for (int i = 0; name != null && i < items.size(); i++) {
            String path = items.get(i).getFilePath();
            if (path != null && path.endsWith(name)) {
                selectInList(i);
                return true;
            }
        }
        return false;
    }

    /** The name shown for the effect at that tool, or "none". */
    public String findEffectName(String effectId, int levelId) {
        // Searches the children of the item opened at that tool when it has some, otherwise the
        // list on show.
        TimelineItem opened = clipMap.get(levelId);
        List<TimelineItem> list = opened != null && opened.hasChildren() ? opened.getChildren() : items;
        for (TimelineItem item : list) {
            if (effectId != null && item.getFilePath() != null && item.getFilePath().endsWith(effectId)) {
                // The first suffix match gives its source path.
                return item.getSourcePath();
            }
        }
        return "none";
    }

    public void setBackupPending() {
        backupPending = true;
    }

    public void cancelEdit() {
        backupPending = false;
        editing = false;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setEnabled(boolean enabled) {
        recyclerView.setEnabled(enabled);
    }

    public void hideBottomRightMore() {
        // Unlike setItems this uses volumeLayout with no null check, so it must come after
        // initViews.
        volumeLayout.setVisibility(View.GONE);
        volumeEnabled = false;
    }

    public TimelineItem getCurrentClip() {
        return currentClip;
    }

    public TimelineItem getSelectedClip() {
        for (TimelineItem item : items) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /** Makes the clip of that item (the clip at its index) the one the tools act on. */
    public void addCaptionItem(TimelineItem item) {
        // An index out of range leaves the current clip as it was.
        if (item.getIndex() >= 0 && item.getIndex() < clipList.size()) {
            currentClip = clipList.get(item.getIndex());
        }
    }

    /** The clip now playing becomes current; the clips on show mark it. */
    public void setSelectedClip(int index) {
        // An index out of range is ignored.
        if (index < 0 || index >= clipList.size()) {
            return;
        }
        currentClip = clipList.get(index);
        // Only in the clips list do positions equal clip indexes, so other lists keep their
        // selection.
        if (listMode == 1) {
            adapter.selectItem(index);
        }
    }

    public void setClipState(int index, boolean seeking) {
        if (index >= 0 && index < clipList.size()) {
            clipList.get(index).setVisible(true);
        }
    }

    public void scrollToClip(int index) {
        // Scrolls only in the clips list, where the position equals the clip index.
        if (listMode == 1 && index >= 0 && index < adapter.getItemCount()) {
            recyclerView.scrollToPosition(index);
        }
    }

    public void scrollToClip(int index, int offset, boolean smooth) {
        scrollToClip(index);
    }

    public View getClipView(int index) {
        return getItemView(index);
    }

    /** Switches the tools to the clip at index and shows that clip alone. */
    public void switchToClip(int index) {
        // No bounds check: the index must lie within clipList.
        currentClip = clipList.get(index);
        RenderService service = getRenderService();
        if (service != null) {
            // Playback stops before the seek, and editing resumes after it.
            service.stopPlayback(true);
            service.seekToClip(index, 0);
            service.resumeEditing();
        }
    }

    /**
     * After a clip was deleted: the clips are loaded again from the service, and the clip now at
     * its place, or the last, becomes current. The service's notice of the removal may have
     * loaded them already, so nothing is removed by index.
     */
    public void deleteCurrentClip() {
        // With A, B, C and B (index 1) deleted, the reload gives A, C and C becomes current;
        // deleting C then clamps index 1 to 0 and A becomes current.
        rebuildClips();
    }

    /** The clip after the current one (a copy just put there) becomes current. */
    public void selectNextClip() {
        // With no current clip, the first clip becomes current.
        int next = currentClip != null ? currentClip.getIndex() + 1 : 0;
        if (next < clipList.size()) {
            currentClip = clipList.get(next);
            if (listMode == 1) {
                adapter.selectItem(next);
            }
        }
    }

    public NativeClip getSelectedNativeClip() {
        RenderService service = getRenderService();
        // Null without a service or a current clip; the clip is fetched afresh by index on each
        // call.
        return service != null && currentClip != null ? service.getVideoClip(currentClip.getIndex()) : null;
    }

    /** Opens the volume panel on the clip's sound and the music, each 0..100. */
    public void showVolume(NativeClip clip, NativeClip music, int clipVolume, int musicVolume) {
        // Cleared first, so the setProgress calls below, which fire any listener left from an
        // earlier panel, change no volumes.
        volumeEnabled = false;
        clipVolumeSeekBar.setProgress(clipVolume);
        musicVolumeSeekBar.setProgress(musicVolume);
        clipVolumeText.setText(clipVolume + "%");
        musicVolumeText.setText(musicVolume + "%");
        soundButton.setImageResource(clipVolume > 0 ? R.drawable.main_btn_sound_on_selector : R.drawable.main_btn_sound_off_selector);
        musicButton.setImageResource(musicVolume > 0 ? R.drawable.main_btn_music_on_selector : R.drawable.main_btn_music_off_selector);
        soundButton.setOnClickListener(new ClipMuteListener(this, clip));
        musicButton.setOnClickListener(new MusicMuteListener(this, music));
        // One listener serves both bars and tells them apart by view id.
        VolumeSeekListener listener = new VolumeSeekListener(this, clip, music, musicVolume);
        clipVolumeSeekBar.setOnSeekBarChangeListener(listener);
        musicVolumeSeekBar.setOnSeekBarChangeListener(listener);
        volumeLayout.setVisibility(View.VISIBLE);
        // Set last, once the bars, labels and buttons match the values passed in.
        volumeEnabled = true;
    }

    public boolean isBottomLayoutVisible() {
        return listMode == 7;
    }

    public boolean isCaptionEditing() {
        // True only at the titles tool code, the code getClipToolItems gives the titles button.
        return levelId == 262224;
    }

    public boolean isNoneSelected() {
        return getSelectedClip() == null;
    }

    /** Loads the current clip's subtitles into the subtitle list. */
    public void restoreTimeline() {
        ArrayList<OverlayInfo> titles = new ArrayList<>();
        NativeClip clip = getSelectedNativeClip();
        // With no selected clip or no attached subtitle clip the list stays empty, and the adapter
        // is still given that empty list.
        com.cydalin.jni.InterfaceClip subtitles = clip != null ? clip.getAttachSubTitleClip() : null;
        if (subtitles != null) {
            int count = com.cydalin.jni.NativeInterface.getCaptionCount(subtitles.getVideoClipId());
            for (int i = 0; i < count; i++) {
                // Positions 0 to count-1 are turned into keys; each subtitle is stored, and its
                // text fetched, by key rather than by position.
                int key = com.cydalin.jni.NativeInterface.getKeyOfCaptionPosition(subtitles.getVideoClipId(), i);
                OverlayInfo title = new OverlayInfo(key);
                title.setLabel(com.cydalin.jni.NativeInterface.getCaptionText(subtitles.getVideoClipId(), key));
                titles.add(title);
            }
        }
        titleAdapter.setTitles(titles);
        // The captions are passed on only when the host is the main activity.
        if (clip != null && activity instanceof com.dortera.starvideo.screens.MainActivity) {
            ((com.dortera.starvideo.screens.MainActivity) activity).showClipCaptions(clip, titles);
        }
    }

    public TitleAdapter getTimelineAdapter() {
        return titleAdapter;
    }

    public OverlayInfo getCaptionItem(int key) {
        return titleAdapter.findById(key);
    }

    public void addCaptionItem(OverlayInfo title) {
        titleAdapter.updateOrAddTitle(title);
    }

    public void selectCaption(int key) {
        titleAdapter.selectItem(key);
    }

    public int getSelectedCaptionKey() {
        return titleAdapter.getSelectedId();
    }

    public int getCaptionCount() {
        return titleAdapter.getItemCount();
    }

    /** Takes the deleted subtitle off the list; returns how many are left. */
    public int getCaptionIndexOf(int key) {
        return titleAdapter.removeById(key);
    }

    public void clearCaptions() {
        titleAdapter.clearSelection();
    }

    @Override
    public void onStart(String taskId) {
        updateDownload(taskId, 100);
    }

    @Override
    public void onProgress(String taskId, int progress, long downloaded, int current, int total) {
        updateDownload(taskId, progress);
    }

    @Override
    public void onSpeed(String taskId, int speed, long eta, int progress, int downloaded) {
        updateDownload(taskId, progress);
    }

    @Override
    public void onFinish(String taskId) {
    }

    /** Shows a download's percent on the resource of the list that it fetches. */
    private void updateDownload(String taskId, int percent) {
        // Posted so the adapter is touched only on the main thread; arg1 carries the percent and
        // obj the task id.
        handler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0, taskId).sendToTarget();
    }

    /**
     * The bar's main-thread work: 36869 a thumbnail is in the cache, so the list binds it; the
     * clips loaded afresh; a download's percent.
     */
    class ImageLoaded implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive before the adapter exists are dropped, not kept for later.
            if (adapter == null) {
                return true;
            }
            if (msg.what == IMAGE_LOADED) {
                refreshItems();
            } else if (msg.what == LOAD_CLIPS) {
                rebuildClips();
            } else if (msg.what == DOWNLOAD_PROGRESS) {
                // Every row whose tag equals the task id gets the percent, along with its file
                // path.
                for (int i = 0; i < items.size(); i++) {
                    if (msg.obj != null && msg.obj.equals(items.get(i).getTag())) {
                        adapter.updateDownloadProgress(i, msg.arg1, items.get(i).getFilePath());
                    }
                }
            }
            return true;
        }
    }

    /** Drags a clip along the clips (mode 1); the add button neither moves nor takes a clip. */
    class ClipDrag extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            // Only horizontal drags, only in the clips list with tools shown, and only on clip
            // rows, so the trailing add button never starts a drag.
            return toolsVisible && listMode == 1 && isClip(holder.getAdapterPosition())
                ? makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // A clip can't be dropped onto the add button, which sits at position clipList.size().
            return isClip(target.getAdapterPosition());
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            int fromIndex = from.getAdapterPosition();
            int toIndex = to.getAdapterPosition();
            // If the adapter refuses the move, clipList is left as it is, keeping both lists in
            // the same order.
            if (!adapter.onItemMove(fromIndex, toIndex)) {
                return false;
            }
            // ItemTouchHelper reports a long drag one adjacent step at a time, so a swap per step
            // keeps clipList in step with the adapter.
            Collections.swap(clipList, fromIndex, toIndex);
            // Positions are renumbered, so speed again equals each item's place after the swap.
            for (int i = 0; i < clipList.size(); i++) {
                clipList.get(i).setSpeed(i);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        private boolean isClip(int position) {
            // Clips fill positions 0 to clipList.size()-1 in mode 1; anything else, including -1
            // for no position, is not a clip.
            return position >= 0 && position < clipList.size();
        }
    }

    /**
     * Keeps the fragment's download binder and registers the fragment as its listener once the service
     * binds.
     */
    static class DownloadConnection implements ServiceConnection {
        final FragmentBarBottom outer;

        DownloadConnection(FragmentBarBottom _outer) {
            this.outer = _outer;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder type is ignored and downloadBinder stays unchanged.
            if (binder instanceof DownloadBinder) {
                // Stored before the listener is added, so onDetach can find the binder to remove
                // the listener again.
                this.outer.downloadBinder = (DownloadBinder) binder;
                this.outer.downloadBinder.addListener(this.outer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Hands finished image loads to the fragment's handler as message 36869, with the request in obj.
     */
    static class ImageLoadCallback implements LoadCallback {
        final FragmentBarBottom outer;

        ImageLoadCallback(FragmentBarBottom _outer) {
            this.outer = _outer;
        }

        @Override
        public void onLoadSuccess(ImageRequest request) {
            Message msg = this.outer.handler.obtainMessage(IMAGE_LOADED);
            msg.obj = request;
            // Sent through the handler so the result is processed on that handler's thread, not the
            // loader's.
            this.outer.handler.sendMessage(msg);
        }

        @Override
        public void onLoadFailed(ImageRequest request) {
        }
    }

    /**
     * Forwards every touch on the view to the given GestureDetector and reports whether it consumed
     * the event.
     */
    static class SwipeTouchListener implements View.OnTouchListener {
        final FragmentBarBottom outer;
        final GestureDetector gestureDetector;

        SwipeTouchListener(FragmentBarBottom outer, GestureDetector gestureDetector) {
            this.outer = outer;
            this.gestureDetector = gestureDetector;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning the detector's answer lets touches it ignores go on to the view's default
            // handling.
            return this.gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Mutes the clip's own audio when the sound button is clicked, but only while volume is enabled.
     */
    static class ClipMuteListener implements View.OnClickListener {
        final FragmentBarBottom outer;
        final NativeClip clip;

        ClipMuteListener(FragmentBarBottom outer, NativeClip nativeClip) {
            this.outer = outer;
            this.clip = nativeClip;
        }

        @Override
        public void onClick(View v) {
            // A click while the panel is being filled or is closed does nothing.
            if (this.outer.volumeEnabled) {
                this.outer.soundButton.setImageResource(R.drawable.main_btn_sound_off_selector);
                if (this.clip != null) {
                    // The engine is silenced first, and then the bar is moved to 0.
                    NativeInterface.setClipVolumeRate(this.clip.getAudioClipId(), 0);
                }
                // Setting the bar to 0 also triggers the seek bar listener, which sets the off icon
                // and 0% text again.
                this.outer.clipVolumeSeekBar.setProgress(0);
            }
        }
    }

    /**
     * Mutes the music clip when the music button is clicked, but only while volume is enabled.
     */
    static class MusicMuteListener implements View.OnClickListener {
        final FragmentBarBottom outer;
        final NativeClip musicClip;

        MusicMuteListener(FragmentBarBottom outer, NativeClip nativeClip) {
            this.outer = outer;
            this.musicClip = nativeClip;
        }

        @Override
        public void onClick(View v) {
            if (this.outer.volumeEnabled) {
                this.outer.musicButton.setImageResource(R.drawable.main_btn_music_off_selector);
                if (this.musicClip != null) {
                    NativeInterface.setClipVolumeRate(this.musicClip.getAudioClipId(), 0);
                }
                // Moving the bar to 0 fires the seek bar listener, so the label and icon follow the
                // mute.
                this.outer.musicVolumeSeekBar.setProgress(0);
            }
        }
    }

    /**
     * Applies seek bar changes to either the clip audio or the music, chosen by the seek bar's id.
     */
    static class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
        final FragmentBarBottom outer;
        final NativeClip clip;
        final NativeClip musicClip;
        final int volume;

        VolumeSeekListener(FragmentBarBottom outer, NativeClip nativeClip, NativeClip nativeClip2, int i) {
            this.outer = outer;
            this.clip = nativeClip;
            this.musicClip = nativeClip2;
            this.volume = i;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While volume is disabled, moving either bar changes nothing.
            if (!this.outer.volumeEnabled) {
                return;
            }
            // With a null clip, the clip bar does nothing.
            if (seekBar.getId() == R.id.clip_volume_seekbar && this.clip != null) {
                int clipId = this.clip.getAudioClipId();
                // 0 or less shows the off icon; anything above it shows the on icon.
                if (progress <= 0) {
                    this.outer.soundButton.setImageResource(R.drawable.main_btn_sound_off_selector);
                } else {
                    this.outer.soundButton.setImageResource(R.drawable.main_btn_sound_on_selector);
                }
                // Multiplying by 200 then dividing by 200 leaves progress unchanged, so progress 75
                // gives volume 75 and shows "75%".
                int volume = (progress * 200) / 200;
                // The same value goes to the engine, the label and the clip object, where the
                // panel reads it back when it reopens.
                NativeInterface.setClipVolumeRate(clipId, volume);
                this.outer.clipVolumeText.setText(volume + "%");
                this.clip.setClipVolume(volume);
            } else if (seekBar.getId() == R.id.music_volume_seekbar && this.musicClip != null) {
                int musiId = this.musicClip.getAudioClipId();
                if (progress <= 0) {
                    this.outer.musicButton.setImageResource(R.drawable.main_btn_music_off_selector);
                } else {
                    this.outer.musicButton.setImageResource(R.drawable.main_btn_music_on_selector);
                }
                int musicVolume = (progress * 200) / 200;
                NativeInterface.setClipVolumeRate(musiId, musicVolume);
                this.outer.musicVolumeText.setText(musicVolume + "%");
                // The music volume is kept on the clip, where the volume panel reads it again.
                this.clip.setMusicVolume(musicVolume);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
