/*
 * Feeds the album grid of DeviceAlbumFragment from the fragment's albums list. getView binds each
 * cell to one album: position 0 is drawn as the account tile, and every other position as an album
 * with its media count. loadThumbnail shows each cover from the app's bitmap cache, or queues its
 * load with the fragment as listener. The fragment owns the list and replaces it in loadAlbums, so
 * the adapter reads the field afresh on every call.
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
import com.cydalin.filmorago.share.MediaAlbum;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;

import java.lang.ref.WeakReference;

class AlbumListAdapter extends BaseAdapter {
    final DeviceAlbumFragment fragment;

    AlbumListAdapter(DeviceAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than an exception.
        return (fragment.albums != null) ? fragment.albums.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Negative positions and positions past the end return null instead of throwing.
        return (fragment.albums != null && fragment.albums.size() > position && position >= 0) ? fragment.albums.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder2 holder = null;
        // A new cell is inflated and its views looked up once, then kept in the cell's tag; a
        // recycled cell reuses that holder.
        if (convertView == null) {
            holder = new AlbumViewHolder2(fragment);
            convertView = LayoutInflater.from(fragment.activity).inflate(R.layout.grid_item_album, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            holder.durationView = (TextView) convertView.findViewById(R.id.text_duration);
            holder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.image_content);
            holder.flagView = (ImageView) convertView.findViewById(R.id.image_flag);
            holder.backgroundView = (ImageView) convertView.findViewById(R.id.image_background);
            holder.countView = (TextView) convertView.findViewById(R.id.text_count);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder2) convertView.getTag();
        }
        // The default background is set first so a recycled cell never keeps the login or album
        // selector of what it showed before; the branches below override it where needed.
        holder.backgroundView.setImageResource(R.drawable.album_image_background_selector);
        MediaAlbum album = fragment.albums.get(position);
        if (position == 0) {
            // The account tile is no album: it shows no count, even in a view recycled from one.
            holder.countView.setText("");
            // The tile is the login tile only while its name equals the login string, which
            // loadAlbums gives it when no account is stored; a signed-in account tile keeps the
            // default background.
            if(fragment.getResources().getString(R.string.album_web_login).equals(album.getName())){
                holder.backgroundView.setImageResource(R.drawable.google_login_selecter);
            }else{
                holder.backgroundView.setImageResource(R.drawable.album_image_background_selector);
            }
        } else {
            holder.backgroundView.setImageResource(R.drawable.album_flag_selector);
            // The count starts white and turns blue as soon as one media item of the album is
            // selected. handleMessage attaches an album's media list on 2310 when the album is
            // opened.
            holder.countView.setText(album.getMediaCount() + "");
            holder.countView.setTextColor(fragment.getResources()
                    .getColor(R.color.commom_maincolor_white));
            if (album.getMediaList() != null) {
                for (int i = 0; i < album.getMediaList().size(); i++) {
                    if (album.getMediaList().get(i).isSelected()) {
                        holder.countView.setTextColor(fragment
                                .getResources().getColor(
                                        R.color.commom_maincolor_blue));
                        break;
                    }
                }
            }
        }
        holder.countView.setVisibility(View.VISIBLE);
        holder.nameView.setText(album.getName());
        holder.flagView.setVisibility(View.GONE);
        // The cover path as tag lets DeviceAlbumFragment.onDestroy find this thumbnail and clear
        // its drawable.
        holder.thumbnail.setTag(album.getCoverPath());
        loadThumbnail(album, holder, position);
        return convertView;
    }

    /**
     * Builds an image request for the album cover, sampled to the grid's item size and prioritised
     * by the cell's position, and looks it up in the app's bitmap cache under the request's key.
     */
    private void loadThumbnail(MediaAlbum album, AlbumViewHolder2 holder, int priority) {
        ImageRequest request = new ImageRequest();
        request.setListener(fragment);
        request.setMediaType(MediaType.Image);
        request.setUrl(album.getCoverPath());
        request.setCacheable(true);
        request.setSampleSize(fragment.itemSize);
        request.setPriority(priority);
        Bitmap bitmap = (Bitmap) fragment.app.getBitmapCache().get(request.getCacheKey());
        // On a miss, or a bitmap already recycled, the view is cleared first so a recycled cell
        // doesn't show another album's cover while the load is queued; the fragment, as listener,
        // receives the result.
        if (bitmap == null || bitmap.isRecycled()) {
            holder.thumbnail.setImageDrawable(null);
            fragment.app.loadBitmap(request, LoadOrder.Queue);
        } else {
            WeakReference<Bitmap> softBitmap = new WeakReference<Bitmap>(bitmap);
            holder.thumbnail.setImageDrawable(new BitmapDrawable(fragment.context.getResources(), softBitmap.get()));
        }
    }
}
