/*
 * Feeds a RecyclerView from its own list of TimelineItem, choosing one of five holder layouts by
 * each item's track index. Many item fields carry other data here, such as resource ids, download
 * progress and the list position to select. All holders share one click listener, which updates
 * the selection and then passes the click to a ButtonClickListener. The edit methods then change
 * the clip at the bottom bar's current index through the render service and the native layer:
 * effects, overlays, subtitles, titles and caption styles. A drag move swaps the adapter list, the
 * toolbar's clip list and the native clip order together, and most edits stop playback while they
 * work.
 */
package com.cydalin.filmorago.view.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.dortera.starvideo.fragment.FragmentBarLeft;
import com.dortera.starvideo.screens.MainActivity;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.caption.LayoutParams;
import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.media.player.PlayerController;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.filmorago.view.holder.BottomViewHolder;
import com.cydalin.filmorago.view.holder.ClipViewHolder;
import com.cydalin.filmorago.view.holder.FilterViewHolder;
import com.cydalin.filmorago.view.holder.NormalViewHolder;
import com.cydalin.filmorago.view.holder.TransitionViewHolder;
import com.cydalin.filmorago.view.listener.ClipOperationListener;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ClipOperationListener {

    private final String tag = "ButtonAdapter";
    /**
     * The host activity supplies resources and the bars found through ToolbarActions. For clip and
     * filter thumbnails its application is cast to WSApplication. Binding checks it for null
     * first, but the edit methods use it as it is.
     */
    Activity activity;
    /**
     * The adapter's own list. setList copies into it, and the selection, download and move methods
     * change its items in place, so a position here is the same position RecyclerView reports.
     */
    private List<TimelineItem> items = new ArrayList<>();
    /**
     * Gives the view's horizontal center as a fraction of the screen width: its left edge on
     * screen plus half its measured width, divided by the screen width. A view at x 300 with width
     * 200 on a 1080-pixel screen gives 400 / 1080, about 0.37. Half the width uses integer
     * division, so an odd width rounds down before the float conversion.
     */
    float getCenterXRatio(View view) {
        int location[] = new int[2] ;
        view.getLocationOnScreen(location);
        return (location[0] + view.getMeasuredWidth() /2)*1.0f/ScreenUtils.getScreenSize(activity).x;
    }

    /**
     * Sends four analytics events that describe the current clip's audio and the music track. The
     * video values come from the clip at the bottom bar's current index, and the music volume
     * comes from the service's music clip. If the service, bar, list, clip or music is missing,
     * the values fall back to volume 100, fade-in on and fade-out off, and the events are still
     * sent.
     */
    final void reportVolumeStats() {
        int vv = 100;
        int va = 100;
        boolean fin = true;
        boolean fout = false;
        RenderService rs = RenderService.getInstance();
        if(rs != null) {
            FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(activity);
            ArrayList<NativeClip> clips = rs.getVideoClips();
            if(fragmentBarBottom != null && clips != null) {
                int clipIndex = fragmentBarBottom.getCurrentClip().getIndex();
                // The index comes from the bottom bar, so it is checked against the service's clip
                // list before use; an index past the end keeps the default values.
                if(clips.size() > clipIndex) {
                    NativeClip nativeClip = clips.get(clipIndex);
                    if(nativeClip != null) {
                        int audioId = nativeClip.getAudioClipId();
                        vv = NativeInterface.getClipVolumeRate(audioId);
                        fin = NativeInterface.isClipHaveFadeInOut(audioId, true);
                        fout = NativeInterface.isClipHaveFadeInOut(audioId, false);
                    }
                }
            }
            NativeClip clip = rs.getMusicClip();
            if(clip != null) {
                va = NativeInterface.getClipVolumeRate(clip.getAudioClipId());
            }
        }
        // Volumes are sent as text labels, so a rate of 80 is sent as "80".
        trackerpro.trackEvent("Video-Volume", "" + vv);
        trackerpro.trackEvent("Audio-Volume", "" + va);
        if(fin) {
            trackerpro.trackEvent("Volume-Fade-In", "fade_in_on");
        }
        else {
            trackerpro.trackEvent("Volume-Fade-In", "fade_in_off");
        }
        if(fout) {
            trackerpro.trackEvent("Volume-Fade-Out", "fade_out_on");
        }
        else {
            trackerpro.trackEvent("Volume-Fade-Out", "fade_out_off");
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Uses the item's hashCode, widened to long, as its id. A null item or a position outside the
     * list gives 0.
     */
    @Override
    public long getItemId(int position) {
        if(items != null && items.size() > position && position >= 0) {
            TimelineItem item = items.get(position);
            if (item != null) {
                return item.hashCode();
            }
        }
        return 0;
    }

    /**
     * Returns null instead of throwing for a position outside the list, so callers must check the
     * result before using it.
     */
    public TimelineItem getItem(int position){
        if(items != null && items.size() > position && position >= 0){
            return items.get(position);
        }
        return null;
    }

    /**
     * Writes each item's list position into its index field. Clip labels and the transition case
     * read this field back, so it must run after the list order changes, or those readers see old
     * positions.
     */
    public void refreshPositions(){
        if(items != null){
            for(int i = 0;i < items.size();i++){
                TimelineItem ti = items.get(i);
                ti.setIndex(i);
            }
        }
    }

    /**
     * The view type is the item's track index from getItemViewType: 1 is a clip card, 2 a filter
     * card, 3 a bottom button and 4 a transition button. A 0, the -1 returned for a position past
     * the end, and any other value all get the normal layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case 1:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_cardview_item_bottom_clip,parent,false);
                holder = new ClipViewHolder(view);
            }
            break;
            case 2:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_cardview_item_bottom_filter,parent,false);
                holder = new FilterViewHolder(view);
            }
            break;
            case 3:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_cardview_item_bottom,parent,false);
                holder = new BottomViewHolder(view);
            }
            break;
            case 4:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_cardview_item_bottom_transition,parent,false);
                holder = new TransitionViewHolder(view);
            }
            break;
            default:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_cardview_item_normal,parent,false);
                holder = new NormalViewHolder(view);
            }
            break;
        }
        return holder;
    }

    /**
     * Receives each accepted click after the shared listener has updated the selection; it is
     * given this adapter when it is created.
     */
    private final ButtonClickListener actionListener = new ButtonClickListener(this);
    /**
     * One instance is passed to every holder's bind call. It acts only when the clicked view's tag
     * is a TimelineItem, and ignores any other tag.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled views ignore clicks. Otherwise the item's speed field is used as the
            // position to select, and the item's action runs. A theme's speed is its click id, one
            // less than its place; runClipTask marks it when it is put on.
            if(!v.isEnabled()){
                return ;
            }
            Object obj = v.getTag();
            if(obj instanceof TimelineItem){
                TimelineItem item = (TimelineItem)obj;
                // Items whose end-time field holds 131073 skip the selection step and only run
                // their action.
                if(item.getEndTime() != 131073){
                    selectItem(item.getSpeed());
                }
                actionListener.onClick(v);
            }
        }
    };

    /**
     * Picks the binding by the item's track index, and each case also checks the holder's class,
     * so a holder that does not match is left unbound. Several item fields hold other data here:
     * layer index is a drawable id, start time a string id, style a color-state-list id, scale a
     * download percent. A value of 0 or less in an id field means none.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TimelineItem item = items.get(position);
        // A null item is logged and left unbound, so its holder keeps whatever it showed before.
        if(item == null){
            AppLog.error(tag,"maybe error...1");
            return ;
        }
        int type = item.getTrackIndex();
        switch (type){
            case 0:{
                if(holder instanceof NormalViewHolder){
                    NormalViewHolder normalViewHolder = (NormalViewHolder)holder;
                    // The source path is the default label. A string resource from the start-time
                    // field replaces it when one is set and an activity exists.
                    normalViewHolder.setText(item.getSourcePath());
                    if(activity != null){
                        int drawableResId = item.getLayerIndex();
                        if (drawableResId > 0) {
                            normalViewHolder.setIcon(activity.getResources().getDrawable(drawableResId));
                        }
                        int textResId = item.getStartTime();
                        if (textResId > 0) {
                            normalViewHolder.setText(activity.getResources().getString(textResId));
                        }
                        int selectorId = item.getStyle();
                        if(selectorId > 0){
                            ColorStateList colors = activity.getResources().getColorStateList(selectorId);
                            normalViewHolder.setTextColor(colors);
                        }
                        normalViewHolder.setColor(item.getColor());
                    }
                    // Selection is applied even when there is no activity, and bind runs last with
                    // the shared click listener.
                    normalViewHolder.setSelected(item.isSelected());
                    normalViewHolder.bind(item, onClickListener);
                }
            }
            break;
            case 1:{
                if(holder instanceof ClipViewHolder){
                    ClipViewHolder clipViewHolder = (ClipViewHolder)holder;
                    // A clip is labeled with its index plus one, so the item with index 0 reads
                    // "1". A string resource replaces this label only when the activity is a
                    // MainActivity.
                    clipViewHolder.setText("" + (item.getIndex() + 1));
                    if(activity instanceof MainActivity){
                        int textResId = item.getStartTime();
                        if (textResId > 0) {
                            clipViewHolder.setText(activity.getResources().getString(textResId));
                        }
                        if(item.getThumbPath() != null) {
                            // Thumbnails go through the application's image cache. The request is
                            // cacheable, sampled at 130 dp in pixels, treated as video when the
                            // title is "video" and as an image otherwise, ranked by adapter
                            // position, and given the item's effect as its listener.
                            com.cydalin.utils.imagecache.ImageRequest imageRequest = new com.cydalin.utils.imagecache.ImageRequest();
                            imageRequest.setUrl(item.getThumbPath());
                            imageRequest.setCacheable(true);
                            imageRequest.setSampleSize(ScreenUtils.dpToPx(activity, 130));
                            if(item.getTitle().equals("video")) {
                                imageRequest.setMediaType(MediaType.Video);
                            } else {
                                imageRequest.setMediaType(MediaType.Image);
                            }
                            imageRequest.setPriority(position);
                            imageRequest.setListener(item.getEffect());
                            // A bitmap is set only when the cache returns one at once; a null
                            // result is just logged here.
                            Bitmap caches = ((WSApplication)activity.getApplication()).loadBitmap(imageRequest, LoadOrder.Queue);
                            if(caches != null) {
                                clipViewHolder.setThumbnail(caches);
                            } else {
                                AppLog.debug(tag, "getCacheBitmap fail 1 position=" + position);
                            }
                        }else {
                            int drawableResId = item.getLayerIndex();
                            if(drawableResId > 0){
                                clipViewHolder.setIcon(activity.getResources().getDrawable(drawableResId));
                            }else {
                                AppLog.debug(tag, "getDrawable fail 1");
                            }
                        }
                        clipViewHolder.setSelected(item.isSelected());
                    }
                    // Hidden items get no click binding and their actions are turned off. Visible
                    // items are bound and show the render service's exporting state; a missing
                    // service counts as not exporting.
                    if(item.isVisible()) {
                        clipViewHolder.bind(item, onClickListener);
                        RenderService rs = RenderService.getInstance();
                        if(rs != null && rs.isExporting()){
                            clipViewHolder.setExporting(true);
                        }else {
                            clipViewHolder.setExporting(false);
                        }
                    } else {
                        clipViewHolder.setActionsVisible(false);
                    }
                }
            }
            break;
            case 2:{
                if(holder instanceof FilterViewHolder){
                    FilterViewHolder filterViewHolder = (FilterViewHolder)holder;
                    String url = item.getFilePath();
                    // A file path that starts with "http" marks a filter that is still remote, so
                    // the download area is shown. A scale of -1 means waiting, with progress 0 and
                    // the name shown. Any other scale is the percent, so 45 shows "45%" and a bar
                    // at 45.
                    if(url != null && url.startsWith("http")) {
                        filterViewHolder.setDownloadVisible(true);
                        int progress = item.getScale();
                        if(progress == -1) {
                            filterViewHolder.setWaiting(true);
                            filterViewHolder.setProgress(0);
                            filterViewHolder.setText(item.getSourcePath());
                        } else {
                            filterViewHolder.setWaiting(false);
                            filterViewHolder.setText(progress + "%");
                            filterViewHolder.setProgress(progress);
                        }
                    } else {
                        filterViewHolder.setDownloadVisible(false);
                        filterViewHolder.setWaiting(false);
                        filterViewHolder.setText(item.getSourcePath());
                    }
                    if(activity != null) {
                        if(item.getThumbPath() != null) {
                            com.cydalin.utils.imagecache.ImageRequest imageRequest = new com.cydalin.utils.imagecache.ImageRequest();
                            imageRequest.setUrl(item.getThumbPath());
                            imageRequest.setCacheable(true);
                            imageRequest.setSampleSize(ScreenUtils.dpToPx(activity, 130));
                            if(item.getTitle().equals("video")) {
                                imageRequest.setMediaType(MediaType.Video);
                            } else {
                                imageRequest.setMediaType(MediaType.Image);
                            }
                            imageRequest.setPriority(position);
                            imageRequest.setListener(item.getEffect());
                            Bitmap caches = ((WSApplication)activity.getApplication()).loadBitmap(imageRequest, LoadOrder.Queue);
                            if(caches != null) {
                                filterViewHolder.setThumbnail(caches);
                            } else {
                                AppLog.debug(tag, "getCacheBitmap fail 1 position=" + position);
                            }
                        }else {
                            int drawableResId = item.getLayerIndex();
                            if (drawableResId > 0) {
                                filterViewHolder.setIcon(activity.getResources().getDrawable(drawableResId));
                            }
                        }
                        // This runs after the download branch, so a string resource in the
                        // start-time field replaces the name or percent text set above.
                        int textResId = item.getStartTime();
                        if (textResId > 0) {
                            filterViewHolder.setText(activity.getResources().getString(textResId));
                        }
                    }
                    // Items with children show their child count and their own flags. Items
                    // without children show flags 1 and a count of 0.
                    if(item.hasChildren()){
                        filterViewHolder.setChildCount(item.getChildren().size());
                        filterViewHolder.setFlags(item.getFlags());
                    }else {
                        filterViewHolder.setFlags(1);
                        filterViewHolder.setChildCount(0);
                    }
                    filterViewHolder.setSelected(item.isSelected());
                    filterViewHolder.bind(item, onClickListener);
                }
            }
            break;
            case 3:{
                if(holder instanceof BottomViewHolder){
                    BottomViewHolder bottomViewHolder = (BottomViewHolder)holder;
                    int drawableResId = 0;
                    int textResId = 0;
                    if(activity != null){
                        drawableResId = item.getLayerIndex();
                        if (drawableResId > 0) {
                            bottomViewHolder.setIcon(activity.getResources().getDrawable(drawableResId));
                        }
                        textResId = item.getStartTime();
                        if (textResId > 0) {
                            bottomViewHolder.setText(activity.getResources().getString(textResId));
                            // The button whose text is main_btn_titiles2 shows a "new" badge until
                            // the preference "new_flag_sub_title" is true. The badge is changed
                            // only when the item has a text resource.
                            if(textResId == R.string.main_btn_titiles2 && !PrefUtils.getBoolean("new_flag_sub_title", false)){
                                bottomViewHolder.setNewFlagVisible(true);
                            }else {
                                bottomViewHolder.setNewFlagVisible(false);
                            }
                        }
                        int selectorId = item.getStyle();
                        if(selectorId > 0){
                            ColorStateList colors = activity.getResources().getColorStateList(selectorId);
                            bottomViewHolder.setTextColor(colors);
                        }
                        bottomViewHolder.setColor(item.getColor());
                    }
                    bottomViewHolder.bind(item,onClickListener);
                }
            }
            break;
            case 4:{
                if(holder instanceof TransitionViewHolder){
                    TransitionViewHolder transitionViewHolder = (TransitionViewHolder)holder;
                    if(activity instanceof MainActivity){
                        int drawableResId = 0;
                        drawableResId = item.getLayerIndex();
                        if (drawableResId > 0) {
                            transitionViewHolder.setIcon(activity.getResources().getDrawable(drawableResId));
                        }else{
                            AppLog.debug(tag, "getDrawable fail 1");
                        }
                        RenderService rs = RenderService.getInstance();
                        // The index field holds the clip index here. The icon shows whether
                        // that clip already has a transition and overrides the layer icon set
                        // above.
                        NativeClip nativeClip = rs.getVideoClip(item.getIndex());
                        boolean haveTrans = nativeClip != null && nativeClip.getAttachTransClip() != null;
                        if(haveTrans){
                            transitionViewHolder.setIcon(activity.getResources().getDrawable(R.mipmap.main_tran_add_click));
                        }else {
                            transitionViewHolder.setIcon(activity.getResources().getDrawable(R.mipmap.main_tran_add_normal));
                        }
                        // In this case bind runs before setSelected, and both happen only when the
                        // activity is a MainActivity.
                        transitionViewHolder.bind(item, onClickListener);
                        transitionViewHolder.setSelected(item.isSelected());
                    }
                }

            }
            break;
            default:
                break;
        }

    }

    /**
     * Returns the item's track index, which both onCreateViewHolder and onBindViewHolder switch
     * on, or -1 for a position past the end of the list.
     */
    @Override
    public int getItemViewType(int position) {
        return items != null && items.size() > position ? items.get(position).getTrackIndex() : -1;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not reach the adapter; a null list just empties it. It sends no change notice, so the
     * caller must notify RecyclerView afterwards.
     */
    public void setList(List<TimelineItem> list){
        if(items != null){
            items.clear();
        }else {
            items = new ArrayList<>();
        }
        if(list != null) {
            items.addAll(list);
        }
        AppLog.info(tag,"setList mList size="+items.size()+",id="+items.hashCode()+",adapter id="+this.hashCode());
    }

    /**
     * Removes the entry at a valid position. Later items shift down by one, and their index fields
     * keep the old values until refreshPositions runs.
     */
    public void removeItem(int position){
        if(items != null){
            if(position >= 0 && position < getItemCount()) {
                items.remove(position);
            }
        }
        notifyItemRemoved(position);
    }

    /**
     * Unlike setList, this sends the full data-change notice itself.
     */
    public void clearList(){
        if(items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Selects the item at the given position and clears all others. Only items that were selected
     * before are redrawn one at a time, plus the new position at the end, so moving the selection
     * from 2 to 5 redraws items 2 and 5 only. A position at or past the end changes no item.
     */
    public void selectItem(int position){
        if(items != null){
            if(items.size() > position){
                for(int idx = 0; idx < items.size(); idx++) {
                    TimelineItem item = items.get(idx);
                    if(idx == position) {
                        item.setSelected(true);
                    } else if(item.isSelected()){
                        item.setSelected(false);
                        notifyItemChanged(idx);
                    }else {
                        item.setSelected(false);
                    }
                }
            }
        }
        notifyItemChanged(position);
    }

    /**
     * Stores the path and percent on the item and redraws it, and the filter case reads them back.
     * A path starting with "http" with percent 30 shows "30%", and percent -1 shows the waiting
     * state. A bad position is only logged.
     */
    public void updateDownloadProgress(int position, int precent, String path){
        if(items != null && position >= 0 && items.size() > position){
            TimelineItem item = items.get(position);
            item.setFilePath(path);
            item.setScale(precent);
            notifyItemChanged(position);
        }else {
            AppLog.error(tag,"setItemByDownloadPrecent maybe error");
        }
    }

    /**
     * Swipe dismissal is not handled, so the list stays unchanged.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    // When set, the last item stays in place and cannot be moved.
    boolean lastItemFixed = false;
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if(items != null){
            RenderService rs = RenderService.getInstance();
            if(rs == null){
                AppLog.error(tag,"onItemMove but do nothing bcz renderservice null");
                return false;
            }
            rs.stopPlayback(true);
            int count = lastItemFixed ? items.size()-1 : items.size();
            if(count > fromPosition && count > toPosition) {
                Collections.swap(items, fromPosition, toPosition);
                ToolbarActions.swapClips(fromPosition, toPosition);
                NativeInterface.swapClipPosition(fromPosition, toPosition);
                ToolbarActions.applyClipAttachments(activity);
                // Renumbers each item's index to its new place. Clip labels show index + 1,
                // so they read 1..n again after a move.
                refreshPositions();
                notifyItemMoved(fromPosition,toPosition);
                trackerpro.trackEvent("Edit", "long_press");
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the filter item to the clip at the bottom bar's current index; the item's speed
     * field is the list position to select. Playback is stopped, and restarted later, only when
     * isNotEditMode returns false; otherwise it is left alone.
     */
    void applyEffect(TimelineItem item){
        String filterPath;
        boolean internal = true;
        int position = item.getSpeed();

        RenderService rs = RenderService.getInstance();
        FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(activity);
        boolean stateEdit = rs.isNotEditMode();
        if(!stateEdit) {
            rs.stopPlayback(true);
        }
        if(fragmentBarBottom != null && fragmentBarBottom.getCurrentClip() != null) {
            int clip_idx = fragmentBarBottom.getCurrentClip().getIndex();

            selectItem(position);
            // The same constant is passed to both trimPathPrefix and selectEffect. The left bar is
            // refreshed only when selectEffect returns true.
            if(fragmentBarBottom.selectEffect(ToolbarActions.trimPathPrefix(262176, item.getFilePath()), 262176))
            {
                FragmentBarLeft fbl = ToolbarActions.getLeftBar(activity);
                if (fbl != null) {
                    fbl.refresh();
                }
            }

            NativeClip clip = rs.getVideoClip(clip_idx);
            if(clip != null)
            {
                // A file that exists locally goes to the native layer as internal, with as many
                // leading characters dropped as the filter directory path has. That gives a path
                // relative to the directory when the file is inside it. Any other path is passed
                // whole and marked as not internal.
                File f = new File(item.getFilePath());
                if(f != null && f.exists())
                {
                    filterPath = f.getPath().substring(MediaPaths.getFilterDir().length(), f.getPath().length());
                }else {
                    filterPath = item.getFilePath();
                    internal = false;
                }
                clip.setEffectId(filterPath);
                NativeInterface.setClipVideoEffect(clip.getVideoClipId(), filterPath, internal);
                if (!stateEdit) {
                    rs.startPlayback(false);
                }
                rs.waitForRender();
                rs.waitForRender();
            }
        }
    }

    /**
     * Replaces the current clip's overlay with the one in the item; the item's speed field is the
     * position to select. Playback stops at the start and restarts only when the bottom bar has a
     * current clip.
     */
    void applyOverlay(TimelineItem item){
        NativeClip clip;
        String filterPath;
        int position = item.getSpeed();

        RenderService rs = RenderService.getInstance();
        rs.stopPlayback(true);
        FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(activity);
        if(fragmentBarBottom != null && fragmentBarBottom.getCurrentClip() != null) {
            int clip_idx = fragmentBarBottom.getCurrentClip().getIndex();
            selectItem(position);
            fragmentBarBottom.selectEffect(ToolbarActions.trimPathPrefix(262192, item.getFilePath()), 262192);
            clip = rs.getVideoClip(clip_idx);
            if(clip != null)
            {
                // An overlay that is already attached is removed from the native layer and
                // detached first, so this call leaves at most one overlay on the clip.
                NativeClip cl = clip.getAttachOverlayClip();
                if(cl != null) {
                    NativeInterface.removeClip(cl);
                    clip.setAttachOverlayClip(null);
                }
                InterfaceClip overlayClip;
                // An existing local file is added through addClipByDownloadResource with a path
                // relative to the overlay directory. Anything else is added through addClip with
                // the path as given.
                File f = new File(item.getFilePath());
                if(f != null && f.exists())
                {
                    filterPath = f.getPath().substring(MediaPaths.getOverlayDir().length(), f.getPath().length());
                    overlayClip = NativeInterface.addClipByDownloadResource(5, filterPath);
                }else {
                    filterPath = item.getFilePath();
                    overlayClip = NativeInterface.addClip(5, filterPath);
                }
                if(overlayClip != null) {
                    overlayClip.setEffectId(filterPath);
                    // The overlay spans the clip. The clip's start time is scaled by 1000, so 2.5
                    // becomes 2500, and its duration is the clip's duration. Its track position
                    // then gets the unscaled start time.
                    NativeInterface.setClipStartTimeDurationSuitableLocation(overlayClip, (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), true) * 1000), NativeInterface.getClipDuration(clip.getVideoClipId()));
                    clip.setAttachOverlayClip(overlayClip);
                    NativeInterface.setClipTrackPosition(overlayClip.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
                }
            }
            rs.startPlayback(false);
        }
    }

    /**
     * Replaces the current clip's attached sub clip with the one in the item, after seeking to the
     * clip's start. Playback stops at the start and restarts only when the bottom bar has a
     * current clip.
     */
    void applySubtitle(TimelineItem item){
        NativeClip clip;
        String filterPath;
        int position = item.getSpeed();

        RenderService rs = RenderService.getInstance();
        FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(activity);

        rs.stopPlayback(true);

        if(fragmentBarBottom != null && fragmentBarBottom.getCurrentClip() != null) {

            int clip_idx = fragmentBarBottom.getCurrentClip().getIndex();
            rs.seekToClip(clip_idx, 0);
            selectItem(position);

            fragmentBarBottom.selectEffect(ToolbarActions.trimPathPrefix(262208, item.getFilePath()), 262208);

            clip = rs.getVideoClip(clip_idx);
            if (clip != null) {
                NativeClip cl = clip.getAttachSubClip();
                if (cl != null) {
                    NativeInterface.removeClip(cl);
                    clip.setAttachSubClip(null);
                }
                InterfaceClip subClip;
                // Local files are added through addClipByDownloadResource with a path relative to
                // the element directory; other paths go to addClip unchanged.
                File f = new File(item.getFilePath());
                if (f != null && f.exists()) {
                    filterPath = f.getPath().substring(MediaPaths.getElementDir().length(), f.getPath().length());
                    subClip = NativeInterface.addClipByDownloadResource(4, filterPath);
                } else {
                    filterPath = item.getFilePath();
                    subClip = NativeInterface.addClip(4, filterPath);
                }
                if (subClip != null) {
                    subClip.setEffectId(filterPath);
                    clip.setAttachSubClip(subClip);
                    long duration = NativeInterface.getClipDuration(clip.getVideoClipId());
                    long subDuration = NativeInterface.getClipDuration(subClip.getVideoClipId());
                    // The sub clip's own length is kept as its source duration. When it is longer
                    // than the clip, it is cut to the clip's duration minus 500, so a 4000 clip
                    // with a 6000 sub clip gives 3500. A shorter one keeps the length the native
                    // layer gave it.
                    subClip.setSrcDuration(subDuration);
                    if (subDuration > duration) {
                        NativeInterface.setClipStartTimeDurationSuitableLocation(subClip, (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), true) * 1000), duration - 500L);
                    }
                    NativeInterface.setClipTrackPosition(subClip.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
                }
            }
            rs.startPlayback(false);
        }
    }
    /**
     * Changes one style attribute of a caption in the current clip's subtitle clip. The item's
     * order field is the caption index, and its speed field picks the attribute. Playback restarts
     * at the end whether or not a subtitle clip exists. A missing bar or current clip returns with
     * playback stopped, and a missing service returns before anything is stopped.
     */
    void cycleCaptionStyle(TimelineItem item) {
        RenderService rs = RenderService.getInstance();
        if (rs == null) {
            return;
        }
        rs.stopPlayback(true);
        FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(activity);
        if(fragmentBarBottom == null || fragmentBarBottom.getCurrentClip() == null){
            return;
        }
        int clipIndex = fragmentBarBottom.getCurrentClip().getIndex();
        NativeClip videoClip = rs.getVideoClips().get(clipIndex);
        InterfaceClip nc = videoClip.getAttachSubTitleClip();
        if (nc != null) {
            rs.postDelayedMessage(40977, 0L);
            int index = item.getOrder();
            // The caption's start is divided by 1000 and added to the clip's start, so a clip
            // starting at 10.0 with a caption at 1500 seeks to 11.5.
            double dd = NativeInterface.getCaptionStartTime(nc.getVideoClipId(), index) / 1000.0d;
            double pos = NativeInterface.getClipStartTime(videoClip.getVideoClipId(), true) + dd;
            rs.seekByMode(pos, 0);
            FragmentBarLeft fbl = ToolbarActions.getLeftBar(activity);
            LayoutParams layoutParams = fbl.findCaptionItem(index);
            // Each case advances one style attribute to its next value and applies it with that attribute's style offset.
            switch (item.getSpeed()) {
                case 0:
                    int counts = 1;
                    int value = (layoutParams.getLeft() + 1) % counts;
                    layoutParams.setLeft(value);
                    nc.setCaptionStyle(index, value + 1);
                    break;
                case 1:
                    counts = 1;
                    value = (layoutParams.getTop() + 1) % counts;
                    layoutParams.setTop(value);
                    nc.setCaptionStyle(index, value + 3);
                    break;
                case 2:
                    counts = 1;
                    value = (layoutParams.getRight() + 1) % counts;
                    layoutParams.setRight(value);
                    nc.setCaptionStyle(index, value + 12);
                    break;
                case 3:
                    counts = 1;
                    value = (layoutParams.getBottom() + 1) % counts;
                    layoutParams.setBottom(value);
                    nc.setCaptionStyle(index, value + 18);
                    break;
                case 4:
                    counts = 1;
                    value = (layoutParams.getWidth() + 1) % counts;
                    layoutParams.setWidth(value);
                    nc.setCaptionStyle(index, value + 9);
                    break;
                case 5:
                    // Four values cycle here. A height of 3 becomes (3 + 1) % 4 = 0 and applies
                    // style 4; a height of 0 becomes 1 and applies style 5.
                    counts = 4;
                    value = (layoutParams.getHeight() + 1) % counts;
                    layoutParams.setHeight(value);
                    nc.setCaptionStyle(index, value + 4);
                    break;
                case 6:
                    // Two values alternate here: padding 0 becomes 1 with style 17, and padding 1
                    // becomes 0 with style 16.
                    counts = 2;
                    value = (layoutParams.getPadding() + 1) % counts;
                    layoutParams.setPadding(value);
                    nc.setCaptionStyle(index, value + 16);
                    break;
                default:
                    break;
            }
            // The tapped button is selected afterwards, and the left bar's entry for this caption
            // is replaced with the updated parameters.
            selectItem(item.getSpeed());
            fbl.replaceCaptionItem(layoutParams, item.getSpeed(), index);
        }
        rs.startPlayback(false);
    }

    /**
     * Puts the title template from the item's file path on the current clip. Unlike the other edit
     * methods, selection goes through the bottom bar using the item's index and the given
     * position. Playback stops first and restarts only when the bar has a current clip; a message
     * is posted with a 100 delay after the title is set.
     */
    void applyTitle(int position,TimelineItem item){
        NativeClip clip;
        String filterPath;
        RenderService rs = RenderService.getInstance();
        rs.stopPlayback(true);

        filterPath = item.getFilePath();
        FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(activity);
        if(fragmentBarBottom != null && fragmentBarBottom.getCurrentClip() != null) {
            int clip_idx = fragmentBarBottom.getCurrentClip().getIndex();
            rs.seekToClip(clip_idx, 0);
            fragmentBarBottom.selectItemInList(item.getIndex(), position, false);
            clip = rs.getVideoClip(clip_idx);
            InterfaceClip nc = clip.getAttachCaptionClip();
            if (nc != null && nc.getEffectId() != filterPath) {
                NativeInterface.removeClip(nc);
                clip.removeDecorator(nc.getClipType());
                nc = null;
            }
            // When no caption clip is left attached, a new one is added and attached to the clip.
            // A local file goes through addClipByDownloadResource with a path relative to the
            // title directory; anything else goes through addClip with the path as given.
            if (nc == null) {
                File f = new File(filterPath);
                if (f != null && f.exists()) {
                    filterPath = f.getPath().substring(MediaPaths.getTitleDir().length(), f.getPath().length());
                    nc = NativeInterface.addClipByDownloadResource(7, filterPath);
                } else {
                    nc = NativeInterface.addClip(7, filterPath);
                }

                clip.addDecoratorClip(nc);
            }

            if(nc != null) {
                // The default caption key gets an attribute with -1 as its second argument. The
                // effect id records the path, which is relative when the file was local.
                int captionId = NativeInterface.getDefaultCaptionKey(nc.getVideoClipId());
                nc.addCaptionAttribute(captionId, -1, activity.getApplicationContext());
                nc.setEffectId(filterPath);
                // The source duration is the title's length in 40 ms frames: 75 frames give 3000.
                nc.setSrcDuration(rs.getCaptionFrameCount(nc) * 40);
                NativeInterface.setClipTrackPosition(nc.getVideoClipId(), NativeInterface.getClipStartTime(clip.getVideoClipId(), true));
                // Text already on the clip for that key is kept. Empty text is replaced with a
                // prompt, using the "Fashion" variant when that is the item's name.
                String text = clip.getCaptionText(captionId);
                if ("".equalsIgnoreCase(text)) {
                    String defaultTitle = item.getSourcePath().equals("Fashion") ? activity.getResources().getString(R.string.tap_to_add_title_fashion) : activity.getResources().getString(R.string.tap_to_add_title);
                    NativeInterface.setCaptionText(nc.getVideoClipId(), defaultTitle, captionId);
                }else {
                    NativeInterface.setCaptionText(nc.getVideoClipId(), text, captionId);
                }

                // Some title templates carry extra caption lines that are filled in automatically.
                if ("/Resources/Captions/Titles/Hand_sketch_title.flv".equals(filterPath)) {
                    nc.addCaptionAttribute(captionId + 1, -1, activity.getApplicationContext());
                    NativeInterface.setCaptionText(nc.getVideoClipId(), MainActivity.getProjectDir(), captionId + 1);
                } else if ("/Resources/Captions/Titles/Love_arrow_end_credit.flv".equals(filterPath)) {
                    // The second caption line gets the current date as year-month-day.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    nc.addCaptionAttribute(captionId + 1, -1, activity.getApplicationContext());
                    NativeInterface.setCaptionText(nc.getVideoClipId(), df.format(Calendar.getInstance().getTime()), captionId + 1);
                } else if ("/Resources/Captions/Titles/newyear.flv".equals(filterPath)) {
                    // The four-digit year is split into its first two and last two digits, which
                    // are written to the next two caption keys.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy");
                    String year = df.format(Calendar.getInstance().getTime());
                    nc.addCaptionAttribute(captionId + 1, -1, activity.getApplicationContext());
                    NativeInterface.setCaptionText(nc.getVideoClipId(), year.substring(0, 2), captionId + 1);
                    nc.addCaptionAttribute(captionId + 2, -1, activity.getApplicationContext());
                    NativeInterface.setCaptionText(nc.getVideoClipId(), year.substring(2, 4), captionId + 2);
                }

                // The title lasts the shorter of two values: the service's clip duration scaled by
                // 1000, and the title's source duration. A duration of 2.0 against 3000 gives
                // 2000.
                double duration = rs.getClipDuration();
                NativeInterface.setClipStartTimeDurationSuitableLocation(nc, (long) (NativeInterface.getClipStartTime(clip.getVideoClipId(), true) * 1000), Math.min((int) (duration * 1000), nc.getSrcDuration()));

                if (activity instanceof MainActivity){
                    ((MainActivity)activity).selectCaptionKey(0);
                }
            }
            rs.postDelayedMessage(40974, 100L);
            rs.startPlayback(false);

        }
    }

    /**
     * Adds a subtitle to the current clip at the play position, the clip's subtitle clip made
     * first when it has none; the new subtitle shows the prompt and is selected in the list.
     */
    void addSubtitle() {
        RenderService rs = RenderService.getInstance();
        FragmentBarBottom fragmentBarBottom = ToolbarActions.getBottomBar(activity);
        if (rs == null || fragmentBarBottom == null || fragmentBarBottom.getCurrentClip() == null) {
            return;
        }
        rs.stopPlayback(true);
        NativeClip clip = fragmentBarBottom.getSelectedNativeClip();
        InterfaceClip subtitles = clip.getAttachSubTitleClip();
        // The clip's subtitle clip is reused when it exists. Otherwise one is made with an empty
        // path, attached, and the attached clips' positions and durations are reset.
        if (subtitles == null) {
            subtitles = NativeInterface.addClip(NativeClip.CLIP_TYPE_SUBTITLE, "");
            clip.addDecoratorClip(subtitles);
            NativeInterface.resetAttachClipPositionAndDuration(clip);
        }
        int id = subtitles.getVideoClipId();
        // The new caption starts at the play position within the clip, so track time 12.5 with the
        // clip starting at 10.0 gives 2500. The returned key identifies this caption in every
        // later call.
        int key = NativeInterface.addMoreCaption(id, (int) ((rs.getCurrentTrackTime() - rs.getClipStartTime()) * 1000));
        subtitles.addCaptionAttribute(key, -1, activity.getApplicationContext());
        String prompt = activity.getResources().getString(R.string.tap_to_add_title);
        NativeInterface.setCaptionText(id, prompt, key);
        int color = NativeInterface.getCaptionColor(id, key);
        // The timeline list gets a row for the new caption, with its caption color passed for both
        // color arguments. The left bar then opens on the caption's style type.
        fragmentBarBottom.getTimelineAdapter().addTitle(prompt, NativeInterface.getCaptionFontName(id, key), color, color, key,
            NativeInterface.getCaptionTextRegion(id, key), NativeInterface.getCaptionFontSize(id, key));
        ToolbarActions.showLeftBarRange(activity, LayoutParams.codeToType(subtitles.getCaptionStyle(key)), key);
        rs.postDelayedMessage(40974, 100L);
    }

    /**
     * Time of the last recorded duplication, from System.currentTimeMillis. The value -1 means
     * none yet, so the first call is never refused. With a last time T, a call at T + 3000 is
     * refused and one at T + 5000 goes ahead.
     */
    long lastClickTime = -1;
    /**
     * Returns true only when the service, the player and the activity all exist and the cooldown
     * has passed; a DuplicateClipThread then copies the current clip.
     */
    final boolean duplicateClip() {
        RenderService rs = RenderService.getInstance();
        PlayerController rt = rs != null ? rs.getPlayer() : null;
        if(rs == null || rt == null || activity==null) {
            AppLog.error(tag,"duplicateClip renderService == null || rt == null || mActivity==null");
            return false;
        }

        // A new duplication is refused within five seconds of the last one.
        if(lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 5 * 1000) {
            // The toast is shown only while the activity is not finishing, but the call is refused
            // either way.
            if(activity != null && !activity.isFinishing()) {
                WindowToast toast = WindowToast.makeTextRes(activity, R.string.share_waiting, 2 * 1000);
                toast.setYOffset(0);
                toast.show();
            }
            return false;
        }
        if(rt != null) {
            // The caller records the time that starts the next five-second window.
            new DuplicateClipThread(this, rs, rt).start();
        }
        return true;
    }

    public void deleteClip(){
        // Nothing is deleted until the dialog is answered; this method only builds and shows the
        // confirmation.
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(R.string.dialog_delete_clip);
        // The answer deletes the current clip from the service and the bottom bar alike.
        dialog.setListener(new ConfirmDeleteCallback(this, dialog));
        dialog.show();
    }

    /** Binds the buttons again, so a "new" badge whose tip has now been seen goes. */
    void showNewFlagTip(int index) {
        notifyDataSetChanged();
    }

    /**
     * The list starts empty, and setList fills it.
     */
    public ButtonAdapter(Activity activity) {
        this.activity = activity;
    }
}
