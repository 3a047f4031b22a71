/*
 * Binds each entry of the fragment's resources list to a store grid cell: onCreateViewHolder
 * inflates the item layout into a MallItemHolder, and onBindViewHolder fills its thumbnail, state
 * badge, lock icon, progress and titles. The adapter keeps no state of its own. It reads and
 * writes the fragment's resources, bitmaps (a per-position bitmap cache), states and binder
 * fields, so those must be set up before the list is bound. bindFreeState checks whether a
 * resource's files are on disk and recorded, and its boolean result steers the purchased-type
 * branch.
 */
package com.dortera.starvideo.small.mall2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.small.StoreCollectionDetailActivity;
import com.dortera.starvideo.small.StoreDetailActivity;
import com.dortera.starvideo.small.mall.MallDatabase;
import com.dortera.starvideo.small.mall.MallItem;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.dortera.starvideo.small.mall.ResourceState;
import com.dortera.starvideo.small.resources.ResourcePaths;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;

import java.io.File;
import java.util.ArrayList;

class MallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the list data and the cache maps, listener for queued image loads, and context for
     * inflating and starting activities.
     */
    final MallFragment fragment;

    MallAdapter(MallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_mall_recycler_item, parent, false);
        return new MallItemHolder(fragment, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MallItemHolder itemHolder = (MallItemHolder) holder;

        // Positions index straight into fragment.resources; getItemCount returns the size of the
        // same list, so positions stay in range.
        final ResourceInfo info = fragment.resources.get(position);
        ImageRequest request = new ImageRequest();
        request.setCacheable(false);
        request.setPriority(position);
        request.setListener(fragment);
        request.setMediaType(MediaType.Image);
        request.setUrl(info.getTitle());
        // The URL is taken from getTitle(); the sample size is 130 dp in pixels, e.g. 390 px at
        // density 3.
        request.setSampleSize(ScreenUtils.dpToPx(fragment.activity, 130));

        Bitmap bitmap = null;
        // The cache is keyed by position, so its entries follow list positions rather than
        // resources, and a cached bitmap is reused without asking the loader again.
        if (fragment.bitmaps.containsKey(position)) {
            bitmap = fragment.bitmaps.get(position);
            itemHolder.setImage(bitmap);
        } else {
            // When the loader returns null, the mall_pending placeholder is decoded and is not
            // cached, so the next bind for this position asks the loader again.
            bitmap = WSApplication.getImageLoader().loadBitmap(request, LoadOrder.Queue);
            if (bitmap != null) {
                if (!fragment.bitmaps.containsKey(position) && bitmap != null && !bitmap.isRecycled()) {
                    fragment.bitmaps.put(position, bitmap);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(fragment.getResources(), R.mipmap.mall_pending);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                itemHolder.setImage(bitmap);
            }
        }

        // A running task keyed "1" plus the resource key counts as started: a progress of -1
        // becomes 0, so the progress call below shows the ring instead of the bottom flag.
        if (fragment.binder != null && fragment.binder.isRunning("1" + info.getKey())) {
            if (info.getProgress() == -1) {
                info.setProgress(0);
            }
        }

        // The lock icon starts hidden; only the branch for types other than 1 and 2 can show it.
        itemHolder.setLockVisible(false);
        if (info.getType() == 1) {
            bindFreeState(info, itemHolder);
        } else if (info.getType() == 2) {
            // Type 2 uses the fragment's ResourceState for this position: a checked state shows
            // the icon, and an unchecked one shows its own title as text.
            if (fragment.states.containsKey(position)) {
                ResourceState state = fragment.states.get(position);
                itemHolder.setStateVisible(state.isChecked());
                if (state.isChecked()) {
                    itemHolder.setProgress(-1);

                    // When some file is missing, bindFreeState returns false and the text reads
                    // Purchased instead of free.
                    if (!bindFreeState(info, itemHolder)) {
                        itemHolder.setStateTextRes(R.string.store_Purchased);
                    }
                } else {
                    itemHolder.setStateText(state.getTitle());
                }
            } else {
                // With no state stored for this position yet, the text asks for a purchase.
                itemHolder.setStateVisible(false);
                itemHolder.setStateTextRes(R.string.store_Purchase);
            }
        } else {
            // A false answer from isLocked for the file name and group id shows the lock icon and
            // lock text; a true answer goes through bindFreeState.
            if (!MallDatabase.getInstance().isLocked(info.getFileName(), info.getGroupId())) {
                itemHolder.setLockVisible(true);
                itemHolder.setStateVisible(false);
                itemHolder.setStateTextRes(R.string.store_lock);
            } else {
                bindFreeState(info, itemHolder);
            }
        }

        // Collection items pass width and height to the detailed ring. In both calls a progress of
        // -1 or 1 shows the bottom flag instead of the ring.
        if ("collection".equals(info.getGroupId())) {
            itemHolder.setProgressDetailed(info.getProgress(), info.getWidth(), info.getHeight());
        } else {
            itemHolder.setProgress(info.getProgress());
        }

        // A new listener is set on each bind and captures this bind's info, so a recycled holder
        // opens the resource it currently shows.
        itemHolder.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("collection".equals(info.getGroupId())) {
                    Intent intent = new Intent(fragment.activity, StoreCollectionDetailActivity.class);
                    intent.putExtra("mallInfo", info);
                    fragment.startActivity(intent);
                } else {
                    Intent intent = new Intent(fragment.activity, StoreDetailActivity.class);
                    intent.putExtra("mallInfo", info);
                    fragment.startActivity(intent);
                }

                // The label is the folder name plus "(others)" for the content group, or plus the
                // group id and "s" in parentheses, e.g. group "filter" gives "Name(filters)".
                if ("content".equals(info.getGroupId())) {
                    trackerpro.logEvent("Store-Preview", info.getFolderName() + "(others)");
                } else {
                    trackerpro.logEvent("Store-Preview", info.getFolderName() + "(" + info.getGroupId() + "s)");
                }
            }
        });

        itemHolder.setTitles(info.getFolderName(), info.getCoverUrl());
    }

    /**
     * Outside the "content" group, returns true only when every item's resource directory exists,
     * lists at least one entry and has a download record; the loop stops at the first failure, and
     * an empty item list gives true. The icon shows on true, the free text on false. The "content"
     * group shows the icon and returns true with no checks.
     */
    public boolean bindFreeState(ResourceInfo info, MallItemHolder itemHolder) {
        if (!"content".equals(info.getGroupId())) {
            boolean flag = true;
            ArrayList<MallItem> items = info.getItems();
            for (int i = 0; i < items.size(); i++) {
                MallItem item = items.get(i);
                File file = new File(ResourcePaths.getResourceDir(item.getDownloadUrl(), item.getCategory()));
                if (file == null || !file.exists() || file.list().length <= 0 || !MallDatabase.getInstance().hasDownloadRecord(String.valueOf(item.getId()), item.getCategory())) {
                    flag = false;
                    break;
                }
            }

            itemHolder.setStateVisible(flag);
            itemHolder.setStateTextRes(R.string.store_free);
            return flag;
        } else {
            itemHolder.setStateVisible(true);
        }

        return true;
    }

    @Override
    public int getItemCount() {
        // A null resources list gives an empty grid instead of a crash.
        return (fragment.resources != null ? fragment.resources.size() : 0);
    }
}
