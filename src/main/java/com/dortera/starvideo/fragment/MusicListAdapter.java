/*
 * Binds the owning fragment's musicList to grid cells. Each cell shows either a single name line
 * or a title and album pair. The entry whose path equals the activity's current music path is
 * marked selected. A remote track shows a progress ring and percentage while its URL is registered
 * in downloadTasks. Covers come from the app bitmap cache when present; otherwise a default
 * drawable is shown and loadBitmap queues a request with the fragment as listener.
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
import com.cydalin.filmorago.view.CircleImageView;
import com.cydalin.filmorago.view.CircleProgressView;
import com.cydalin.utils.file.MusicData;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;

import java.lang.ref.WeakReference;

class MusicListAdapter extends BaseAdapter {
    final MusicChooseFragment owner;

    MusicListAdapter(MusicChooseFragment this$0) {
        this.owner = this$0;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return this.owner.musicList != null ? this.owner.musicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null here, while getView indexes the list directly.
        return (this.owner.musicList == null || this.owner.musicList.size() <= position || position < 0) ? null : this.owner.musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicItemHolder holder;
        // Only a new cell is inflated and looked up; recycled cells reuse the holder stored in
        // their tag.
        if (convertView == null) {
            holder = new MusicItemHolder(this.owner);
            convertView = LayoutInflater.from(this.owner.activity).inflate(R.layout.grid_item_music, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.subtitleText1 = (TextView) convertView.findViewById(R.id.text_name1);
            holder.subtitleText2 = (TextView) convertView.findViewById(R.id.text_name2);
            holder.cover = (CircleImageView) convertView.findViewById(R.id.image_content);
            holder.flagIcon = (ImageView) convertView.findViewById(R.id.image_flag);
            holder.backgroundIcon = (ImageView) convertView.findViewById(R.id.image_background);
            holder.progressView = (CircleProgressView) convertView.findViewById(R.id.shape_overlay);
            convertView.setTag(holder);
        } else {
            holder = (MusicItemHolder) convertView.getTag();
        }
        MusicData data = (MusicData) this.owner.musicList.get(position);
        // An album that is null or only whitespace gives the single-line layout; both branches set
        // every visibility, so recycled cells do not keep the last layout.
        if (data.getAlbum() == null || "".equals(data.getAlbum().trim())) {
            holder.nameText.setText(data.getTitle());
            holder.nameText.setVisibility(View.VISIBLE);
            holder.subtitleText1.setVisibility(View.INVISIBLE);
            holder.subtitleText2.setVisibility(View.INVISIBLE);
        } else {
            holder.subtitleText1.setText(data.getTitle());
            holder.subtitleText2.setText(data.getAlbum());
            holder.subtitleText1.setVisibility(View.VISIBLE);
            holder.subtitleText2.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
        }
        String path = data.getDisplayName();
        // Hidden on every bind; bindCover shows it again only for remote tracks that are not
        // downloading.
        holder.flagIcon.setVisibility(View.GONE);
        // Only the placeholder entries have an empty or null display name.
        if (path == null || "".equals(path)) {
            // first entry: "no music" or "find music"
            holder.cover.setBorderWidth(0);
            holder.cover.setImageDrawable(null);
            if ("typeOwnMusic".equals(this.owner.keyword)) {
                holder.backgroundIcon.setImageResource(R.drawable.music_none_selecter);
                // The "none" tile is selected while the activity's music path is empty, which is
                // what choosing "none" sets.
                if ("".equals(this.owner.activity.getMusicPath())) {
                    holder.backgroundIcon.setSelected(true);
                    holder.nameText.setSelected(true);
                    holder.subtitleText1.setSelected(true);
                    holder.subtitleText2.setSelected(true);
                } else {
                    holder.backgroundIcon.setSelected(false);
                    holder.subtitleText1.setSelected(false);
                    holder.nameText.setSelected(false);
                    holder.subtitleText2.setSelected(false);
                }
            } else if ("typeLocalMusic".equals(this.owner.keyword)) {
                holder.backgroundIcon.setImageResource(R.drawable.music_find_selector);
            }
        } else {
            holder.backgroundIcon.setImageResource(R.drawable.album_image_background_selector);
            // Selection is exact string equality between the entry's path and the activity's
            // current path.
            if (path.equals(this.owner.activity.getMusicPath())) {
                holder.backgroundIcon.setSelected(true);
                holder.subtitleText1.setSelected(true);
                holder.nameText.setSelected(true);
                holder.subtitleText2.setSelected(true);
            } else {
                holder.backgroundIcon.setSelected(false);
                holder.subtitleText1.setSelected(false);
                holder.nameText.setSelected(false);
                holder.subtitleText2.setSelected(false);
            }
            bindCover(data, holder, position);
        }
        return convertView;
    }

    private void bindCover(MusicData data, MusicItemHolder holder, int position) {
        ImageRequest request = new ImageRequest();
        request.setListener(this.owner);
        request.setMediaType(MediaType.Audio);
        // Without a picture URL the cover is requested from the audio file itself, using its
        // display name as the URL and the audio media type.
        if (data.getFilePath() == null || "".equals(data.getFilePath().trim())) {
            holder.progressView.setVisibility(View.GONE);
            holder.flagIcon.setVisibility(View.GONE);
            holder.cover.setTag(data.getDisplayName());
            request.setUrl(data.getDisplayName());
        } else {
            holder.cover.setTag(data.getFilePath());
            // A display name still starting with "http" means the remote track is not downloaded.
            if (data.getDisplayName().startsWith("http")) {
                holder.progressView.setVisibility(View.VISIBLE);
                if (this.owner.downloadTasks.containsKey(data.getDisplayName())) {
                    // The bitrate field holds the percentage set by the download thread, e.g.
                    // "25%", and it replaces the title and album.
                    holder.nameText.setText(data.getBitrate() + "%");
                    holder.progressView.setProgress(data.getBitrate());
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.subtitleText1.setVisibility(View.INVISIBLE);
                    holder.subtitleText2.setVisibility(View.INVISIBLE);
                } else {
                    // Not downloading: the ring is reset to 0 and the flag icon shown.
                    holder.progressView.setProgress(0);
                    holder.flagIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.flagIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
            }
            request.setUrl(data.getFilePath());
        }
        // Priority follows the position, and the request is marked not cacheable.
        request.setCacheable(Boolean.valueOf(false));
        request.setSampleSize(this.owner.itemSize);
        request.setPriority(position);
        // A cache hit is drawn at once with a 3-pixel border.
        Bitmap bitmap = (Bitmap) this.owner.app.getBitmapCache().get(request.getCacheKey());
        if (bitmap != null) {
            // The weak reference is read while the local variable still holds the bitmap, so get()
            // returns it here.
            WeakReference<Bitmap> weakRef = new WeakReference(bitmap);
            holder.cover.setBorderWidth(3);
            holder.cover.setImageDrawable(new BitmapDrawable(this.owner.activity.getResources(), (Bitmap) weakRef.get()));
            return;
        }
        holder.cover.setBorderWidth(0);
        // On a miss the default cover is shown and the load is queued; the fragment's onLoadFailed
        // does nothing, so a failed load leaves the default.
        holder.cover.setImageDrawable(this.owner.activity.getResources().getDrawable(R.drawable.music_default_selector));
        this.owner.app.loadBitmap(request, LoadOrder.Queue);
    }
}
