/*
 * Feeds DeviceAlbumFragment's grid with the open album's media from mediaItems. Index 0 is the
 * back tile that AlbumLoadThread inserts and onItemClick turns into a return to the album list.
 * getView draws that tile bare, and every other cell with its selection state and, for non-images,
 * its duration. A click on a flag toggles selection, syncs the selected list through
 * reorderSelected and updates the tab label. loadThumbnail serves thumbnails from the app's bitmap
 * cache or queues their load.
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

class MediaGridAdapter extends BaseAdapter {
    final DeviceAlbumFragment fragment;
    MediaGridAdapter(DeviceAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (fragment.mediaItems != null) ? (fragment.mediaItems.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null.
        return (fragment.mediaItems != null && fragment.mediaItems.size() > position && position >= 0) ? (fragment.mediaItems.get(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder2 holder = null;
        final MediaData mediaItem = fragment.mediaItems.get(position);
        if (convertView == null) {
            holder = new AlbumViewHolder2(fragment);
            convertView = LayoutInflater.from(fragment.activity).inflate(R.layout.grid_item_album, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            holder.durationView = (TextView) convertView.findViewById(R.id.text_duration);
            holder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.image_content);
            holder.backgroundView = (ImageView) convertView.findViewById(R.id.image_background);
            holder.flagView = (ImageView) convertView.findViewById(R.id.image_flag);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder2) convertView.getTag();
        }
        // The position is captured for the listener, which is rebound on every call because
        // recycled cells change position.
        final int index = position;
        holder.flagView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaData data = fragment.mediaItems.get(index);
                // Toggles the flag, then reorderSelected updates the fragment's selected list, and
                // the grid is refreshed so every flag is redrawn.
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
        // between the two kinds looks right.
        if (position == 0) {
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.flagView.setVisibility(View.INVISIBLE);
            holder.durationView.setVisibility(View.INVISIBLE);
            holder.backgroundView.setImageResource(R.drawable.album_image_back_selector);
        } else {
            holder.flagView.setSelected(mediaItem.isSelected());
            holder.backgroundView.setSelected(mediaItem.isSelected());
            // Only type "image" hides the duration; every other type shows it.
            if ("image".equals(mediaItem.getType())) {
                holder.durationView.setVisibility(View.GONE);
            } else {
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(mediaItem.getDuration());
            }
            holder.nameView.setVisibility(View.VISIBLE);
            holder.flagView.setVisibility(View.VISIBLE);
        }
        // The path as tag lets DeviceAlbumFragment.onDestroy find this thumbnail and clear it.
        holder.thumbnail.setTag(mediaItem.getPath());
        loadThumbnail(mediaItem, holder, position);
        return convertView;
    }

    private void loadThumbnail(MediaData mediaItem, AlbumViewHolder2 holder, int priority) {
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
        // On a miss or a recycled bitmap the view is cleared so no stale picture shows. The load
        // is queued with the position as priority, and the fragment gets the result as listener.
        if (bitmap == null || bitmap.isRecycled()) {
            holder.thumbnail.setImageDrawable(null);
            fragment.app.loadBitmap(request, LoadOrder.Queue);
        } else {
            WeakReference<Bitmap> softBitmap = new WeakReference<Bitmap>(bitmap);
            holder.thumbnail.setImageDrawable(new BitmapDrawable(fragment.context.getResources(), softBitmap.get()));
        }
    }
}
