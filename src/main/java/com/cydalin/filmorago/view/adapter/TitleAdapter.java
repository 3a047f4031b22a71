/*
 * Keeps an ordered list of OverlayInfo caption entries and shows each one as a card with a fixed
 * thumbnail and its label. Selection is held in two places that must stay in step: selectedPos,
 * and the locked flag of the entry at that position, which binding turns into the thumbnail's
 * selected state. A first tap on a card selects it and shows the caption's style range. A second
 * tap on the selected card reads the caption's current color, font, text and alignment from the
 * native side and opens InputTitleProActivity. Entries are matched by getIndex() as an id, never
 * by list position.
 */
package com.cydalin.filmorago.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.dortera.starvideo.screens.InputTitleProActivity;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.caption.LayoutParams;
import com.cydalin.filmorago.caption.OverlayInfo;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;

import java.util.ArrayList;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    ArrayList<OverlayInfo> titles;
    /**
     * Position in titles of the selected entry, or -1 when there is none.
     */
    int selectedPos = -1;

    public TitleAdapter(Activity activity) {
        this.activity = activity;
        this.titles = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout_ attributes from the XML are
        // not applied.
        return new TitleViewHolder(this, LayoutInflater.from(this.activity).inflate(R.layout.button_cardview_item_customized_title, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            // position is captured at bind time, and the click listener below reuses this captured
            // value.
            final OverlayInfo item = (OverlayInfo) this.titles.get(position);
            // Each bind decodes the same background resource again for every row.
            titleHolder.setThumbnail(BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.dialog_translate_bg));
            titleHolder.setTitle(item.getLabel());
            // The selected look comes from the entry's locked flag, not from selectedPos.
            titleHolder.setSelected(item.isLocked());
            titleHolder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the already selected title opens the editor; tapping another one selects it.
                    if (position == TitleAdapter.this.selectedPos) {
                        OverlayInfo overlay = (OverlayInfo) TitleAdapter.this.titles.get(position);
                        Intent intent = new Intent(TitleAdapter.this.activity, InputTitleProActivity.class);
                        // curIndex is this caption's index inside the attached subtitle clip, and
                        // it is the key for every native lookup below.
                        int curIndex = overlay.getIndex();
                        intent.putExtra("titleInfo", overlay);
                        RenderService render = RenderService.getInstance();
                        FragmentBarBottom bar = ToolbarActions.getBottomBar(TitleAdapter.this.activity);
                        // The editor starts only when the render service, the bottom bar and its
                        // current clip all exist; otherwise the tap does nothing.
                        if (!(render == null || bar == null || bar.getCurrentClip() == null)) {
                            int clipPosition = bar.getCurrentClip().getIndex();
                            ArrayList<NativeClip> clips = render.getVideoClips();
                            // This bounds check covers a negative or stale clip index. If it
                            // fails, the editor still opens, but with the overlay's fields left
                            // unrefreshed.
                            if (clips != null && clipPosition >= 0 && clipPosition < clips.size()) {
                                NativeClip videoClip = (NativeClip) clips.get(clipPosition);
                                if (videoClip != null) {
                                    InterfaceClip clip = videoClip.getAttachSubTitleClip();
                                    if (clip != null) {
                                        // The overlay's generic fields carry native values: type
                                        // holds the color, url the font name, and layer the
                                        // alignment.
                                        overlay.setType(NativeInterface.getCaptionColor(clip.getVideoClipId(), curIndex));
                                        overlay.setUrl(NativeInterface.getCaptionFontName(clip.getVideoClipId(), curIndex));
                                        overlay.setLabel(clip.getCaptionText(curIndex));
                                        overlay.setLayer(NativeInterface.getCaptionAlignment(clip.getVideoClipId(), curIndex));
                                        // If the clip has no caption text, the text is taken from
                                        // NativeInterface instead, and the editor receives
                                        // hint=true.
                                        if ("".equals(overlay.getLabel())) {
                                            overlay.setLabel(NativeInterface.getCaptionText(clip.getVideoClipId(), curIndex));
                                            intent.putExtra("hint", true);
                                        } else {
                                            intent.putExtra("hint", false);
                                        }
                                    }
                                }
                            }
                            // isTitle2 passes along whether the bottom bar's layout is visible.
                            intent.putExtra("isTitle2", bar.isBottomLayoutVisible());
                            TitleAdapter.this.activity.startActivityForResult(intent, 40969);
                            return;
                        }
                        return;
                    }
                    OverlayInfo selection = (OverlayInfo) TitleAdapter.this.titles.get(position);
                    // The entry that was selected before is unlocked before the tapped one is
                    // locked, so at most one entry is locked.
                    if (-1 != TitleAdapter.this.selectedPos) {
                        ((OverlayInfo) TitleAdapter.this.titles.get(TitleAdapter.this.selectedPos)).setLocked(false);
                    }
                    selection.setLocked(true);
                    TitleAdapter.this.selectedPos = position;
                    int overlayIndex = selection.getIndex();
                    RenderService render2 = RenderService.getInstance();
                    FragmentBarBottom bar2 = ToolbarActions.getBottomBar(TitleAdapter.this.activity);
                    NativeClip clip2;
                    InterfaceClip overlayClip;
                    if (!(render2 == null || bar2 == null || bar2.getCurrentClip() == null)) {
                        // The clip is looked up by the current clip's index through getVideoClip,
                        // which has no bounds check here, unlike the editor branch.
                        clip2 = render2.getVideoClip(bar2.getCurrentClip().getIndex());
                        if (clip2 != null) {
                            overlayClip = clip2.getAttachSubTitleClip();
                            if (overlayClip != null) {
                                // The caption's style code is converted with
                                // LayoutParams.codeToType before the left bar range is shown for
                                // this caption.
                                ToolbarActions.showLeftBarRange(TitleAdapter.this.activity, LayoutParams.codeToType(overlayClip.getCaptionStyle(overlayIndex)), overlayIndex);
                            }
                        }
                    }
                    // Two rows change (the old and the new selection), so the whole list is
                    // redrawn.
                    TitleAdapter.this.notifyDataSetChanged();
                    RenderService.getInstance().postDelayedMessage(40974, 100L);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.titles.size();
    }

    /**
     * The locked flag is cleared only when selectedPos is inside the list, but the position is
     * reset to -1 and the list redrawn in every case.
     */
    public void clearSelection() {
        if (!(this.titles == null || this.selectedPos < 0 || this.selectedPos >= this.titles.size())) {
            this.titles.get(this.selectedPos).setLocked(false);
        }
        this.selectedPos = -1;
        notifyDataSetChanged();
    }

    /**
     * This selects by id, not by position. For example, with ids [5, 8] and nothing selected,
     * selectItem(8) locks the entry at position 1 and sets selectedPos to 1. If no id matches,
     * nothing changes.
     */
    public void selectItem(int index) {
        int i = 0;
        while (i < this.titles.size()) {
            OverlayInfo sticker = (OverlayInfo) this.titles.get(i);
            if (sticker.getIndex() == index) {
                if (-1 != this.selectedPos) {
                    ((OverlayInfo) this.titles.get(this.selectedPos)).setLocked(false);
                }
                sticker.setLocked(true);
                this.selectedPos = i;
                notifyDataSetChanged();
                return;
            }
            i++;
        }
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the argument list do
     * not reach it. The locked flags of the incoming entries are left as they are.
     */
    public void setTitles(ArrayList<OverlayInfo> items) {
        this.selectedPos = -1;
        this.titles.clear();
        this.titles.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Only the first entry with this id is removed, and selectedPos is reset in that case. The
     * return value is the remaining count, whether or not a match was found.
     */
    public int removeById(int id) {
        for (int i = 0; i < this.titles.size(); i++) {
            if (((OverlayInfo) this.titles.get(i)).getIndex() == id) {
                this.titles.remove(i);
                this.selectedPos = -1;
                notifyDataSetChanged();
                break;
            }
        }
        return this.titles.size();
    }

    /**
     * The new entry is appended and becomes the selection. For example, with 3 titles and position
     * 1 selected, position 1 is unlocked and selectedPos becomes 3.
     */
    public void addTitle(String title, String url, int type, int color, int index, RectF bounds, int zIndex) {
        OverlayInfo newTitle = new OverlayInfo(index);
        newTitle.setType(type);
        newTitle.setUrl(url);
        newTitle.setLabel(title);
        newTitle.setBounds(bounds);
        newTitle.setZOrder(zIndex);
        // The size check keeps a stale selectedPos from indexing past the end of the list.
        if (-1 != this.selectedPos && this.titles.size() > this.selectedPos) {
            this.titles.get(this.selectedPos).setLocked(false);
        }
        this.selectedPos = this.titles.size();
        newTitle.setLocked(true);
        this.titles.add(newTitle);
        notifyDataSetChanged();
    }

    /**
     * Returns null when no entry has this id.
     */
    public OverlayInfo findById(int id) {
        for (int i = 0; i < this.titles.size(); i++) {
            OverlayInfo title = (OverlayInfo) this.titles.get(i);
            if (title.getIndex() == id) {
                return title;
            }
        }
        return null;
    }

    /**
     * On a match, only the label is copied and just that row is refreshed. Otherwise the entry is
     * appended and the current selection is left as it is.
     */
    public void updateOrAddTitle(OverlayInfo title) {
        OverlayInfo searchTitle;
        for (int i = 0; i < this.titles.size(); i++) {
            searchTitle = (OverlayInfo) this.titles.get(i);
            if (searchTitle.getIndex() == title.getIndex()) {
                searchTitle.setLabel(title.getLabel());
                notifyItemChanged(i);
                return;
            }
        }
        this.titles.add(title);
        notifyDataSetChanged();
    }

    public int getSelectedId() {
        // Returns -1 both when the list is empty and when nothing is selected.
        if (this.titles.size() <= 0 || -1 == this.selectedPos) {
            return -1;
        }
        return ((OverlayInfo) this.titles.get(this.selectedPos)).getIndex();
    }

    public int getFirstId() {
        return this.titles.size() > 0 ? ((OverlayInfo) this.titles.get(0)).getIndex() : -1;
    }
}
