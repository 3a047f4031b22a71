/*
 * Feeds AlbumFragment's grid with one opened album's media from mediaList2, where index 0 is the
 * back tile that LocalMediaLoadThread inserts. getView draws the back tile without name, flag or
 * duration, and every other cell with its selection state and, for non-images, its duration. A
 * click on a cell's flag toggles selection, syncs the fragment's selected list through
 * reorderSelected and updates the tab label. loadThumbnail shows each thumbnail from the app's
 * bitmap cache or queues its load.
 */
package com.dortera.starvideo.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;

import java.lang.ref.WeakReference;

class LocalMediaAdapter extends BaseAdapter {
    final AlbumFragment fragment;

    LocalMediaAdapter(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (fragment.mediaList2 != null) ? (fragment.mediaList2.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null.
        return (fragment.mediaList2 != null && fragment.mediaList2.size() > position && position >= 0) ? (fragment.mediaList2.get(position)) :
                null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder = null;
        final MediaData mediaItem = fragment.mediaList2.get(position);
        if (convertView == null) {
            holder = new AlbumViewHolder(fragment);
            convertView = LayoutInflater.from(fragment.activity).inflate(R.layout.grid_item_album, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            holder.durationView = (TextView) convertView.findViewById(R.id.text_duration);
            holder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.image_content);
            holder.backgroundView = (ImageView) convertView.findViewById(R.id.image_background);
            holder.flagView = (ImageView) convertView.findViewById(R.id.image_flag);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        // The position is copied into a final local for the listener, which is rebound on every
        // call because a recycled cell now shows another position.
        final int index = position;
        holder.flagView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaData data = fragment.mediaList2.get(index);
                // Toggles the flag, then reorderSelected adds the item to or drops it from the
                // fragment's selected list, and the whole grid is refreshed to redraw the flags.
                data.setSelected(!data.isSelected());
                fragment.reorderSelected(data);
                fragment.mediaAdapter.notifyDataSetChanged();
                trackerpro.trackEvent("Album", "check");
                if (fragment.mediaList != null) {
                    fragment.activity.updateTabLabel(fragment.keyword, fragment.mediaList.size());
                }
            }
        });
        holder.backgroundView.setImageResource(R.drawable.album_image_background_selector);
        // The back tile hides the views that the other branch shows again, so a cell recycled
        // between the two kinds looks right either way.
        if (position == 0) {
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.flagView.setVisibility(View.INVISIBLE);
            holder.durationView.setVisibility(View.INVISIBLE);
            holder.backgroundView.setImageResource(R.drawable.album_image_back_selector);
        } else {
            holder.flagView.setSelected(mediaItem.isSelected());
            holder.backgroundView.setSelected(mediaItem.isSelected());
            // Only items of type "image" hide the duration; any other type shows it.
            if ("image".equals(mediaItem.getType())) {
                holder.durationView.setVisibility(View.GONE);
            } else {
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(mediaItem.getDuration());
            }
            holder.nameView.setVisibility(View.VISIBLE);
            holder.flagView.setVisibility(View.VISIBLE);
        }
        // The path as tag lets this thumbnail view be looked up by the path it shows.
        holder.thumbnail.setTag(mediaItem.getPath());
        loadThumbnail(mediaItem, holder, position);
        return convertView;
    }

    private void loadThumbnail(MediaData mediaItem, AlbumViewHolder holder, int priority) {
        ImageRequest request = new ImageRequest();
        request.setListener(fragment);
        // Video items ask for a video thumbnail, and anything else asks for an image.
        if ("video".equals(mediaItem.getType())) {
            request.setMediaType(MediaType.Video);
        } else {
            request.setMediaType(MediaType.Image);
        }
        request.setUrl(mediaItem.getPath());
        request.setCacheable(true);
        request.setSampleSize(fragment.itemSize);
        request.setPriority(priority);
        Bitmap bitmap = (Bitmap) fragment.app.getBitmapCache().get(request.getCacheKey());
        // On a miss or a recycled bitmap the old drawable is cleared so the cell doesn't show
        // another item. The load is then queued with the cell's position as priority, and the
        // fragment receives the result.
        if (bitmap == null || bitmap.isRecycled()) {
            holder.thumbnail.setImageDrawable(null);
            fragment.app.loadBitmap(request, LoadOrder.Queue);
        } else {
            WeakReference<Bitmap> softBitmap = new WeakReference<Bitmap>(bitmap);
            holder.thumbnail.setImageDrawable(new BitmapDrawable(fragment.context.getResources(), softBitmap.get()));
        }
    }
}
