/*
 * Feeds a media grid from the owning fragment's mediaItems, where index 0 is a header cell showing
 * its name. The header gets a login background when its name equals the album_web_login string.
 * Other cells show selection state, a play icon for non-image items and a thumbnail loaded from
 * the item path. Tapping a flag toggles selection, asks the fragment to reorder its selected list,
 * redraws the whole grid through the fragment's mediaAdapter and updates the tab count.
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

class MediaListAdapter extends BaseAdapter {

    MediaListAdapter(InstagramAlbumFragment fragment) {
        owner = fragment;
    }

    @Override
    public int getCount() {
        // Zero when the owner has no items yet.
        return owner.mediaItems == null ? 0 : owner.mediaItems.size();
    }

    @Override
    public Object getItem(int i) {
        return owner.mediaItems == null || owner.mediaItems.size() <= i || i < 0 ? null : ((Object) (owner.mediaItems.get(i)));
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        MediaItemHolder mediaitemholder;
        MediaData mediadata;
        // The item is read before any null check, so mediaItems must be set whenever the grid
        // binds.
        mediadata = (MediaData) owner.mediaItems.get(position);
        if (view == null) {
            mediaitemholder = new MediaItemHolder(this);
            view = LayoutInflater.from(owner.activity).inflate(R.layout.grid_item_album, null);
            mediaitemholder.nameView = (TextView) view.findViewById(R.id.text_name);
            mediaitemholder.durationView = (TextView) view.findViewById(R.id.text_duration);
            mediaitemholder.image = (RecyclingImageView) view.findViewById(R.id.image_content);
            mediaitemholder.backgroundView = (ImageView) view.findViewById(R.id.image_background);
            mediaitemholder.flagView = (ImageView) view.findViewById(R.id.image_flag);
            mediaitemholder.playView = (ImageView) view.findViewById(R.id.video_play);
            view.setTag(mediaitemholder);
        } else {
            mediaitemholder = (MediaItemHolder) view.getTag();
        }
        // A fresh listener is set on each bind, and it reads the item by the captured position at
        // click time.
        mediaitemholder.flagView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MediaData mediadata1 = (MediaData) owner.mediaItems.get(position);
                boolean flag;
                if (!mediadata1.isSelected())
                    flag = true;
                else
                    flag = false;
                mediadata1.setSelected(flag);
                // The item is reordered with its new flag already set, and then every visible cell
                // is rebound so flags and backgrounds follow the new state.
                owner.reorderSelected(mediadata1);
                owner.mediaAdapter.notifyDataSetChanged();
                trackerpro.trackEvent("Album", "check");
                if (owner.mediaList != null)
                    owner.activity.updateTabLabel(owner.keyword, owner.mediaList.size());
            }

        });
        // The plain background is set first so a cell recycled from the header loses the login
        // background.
        mediaitemholder.backgroundView.setImageResource(R.drawable.album_image_background_selector);
        // The first item is a header entry, not a selectable media item
        if (position == 0) {
            mediaitemholder.nameView.setVisibility(View.VISIBLE);
            mediaitemholder.nameView.setText(mediadata.getName());
            mediaitemholder.flagView.setVisibility(View.INVISIBLE);
            mediaitemholder.durationView.setVisibility(View.INVISIBLE);
            mediaitemholder.playView.setVisibility(View.GONE);
            // The login background appears only when the header's name matches the album_web_login
            // string exactly.
            if (owner.getResources().getString(R.string.album_web_login).equals(mediadata.getName()))
                mediaitemholder.backgroundView.setImageResource(R.drawable.instagram_login_selecter);
        } else {
            if (mediadata.isSelected()) {
                mediaitemholder.flagView.setSelected(true);
                mediaitemholder.backgroundView.setSelected(true);
            } else {
                mediaitemholder.flagView.setSelected(false);
                mediaitemholder.backgroundView.setSelected(false);
            }
            // Type "image" hides both the duration and the play icon; any other type shows the
            // play icon.
            if ("image".equals(mediadata.getType())) {
                mediaitemholder.durationView.setVisibility(View.GONE);
                mediaitemholder.playView.setVisibility(View.GONE);
            } else
                mediaitemholder.playView.setVisibility(View.VISIBLE);
            // Media cells hide the name but keep its space, while the flag is shown for selection.
            mediaitemholder.nameView.setVisibility(View.INVISIBLE);
            mediaitemholder.flagView.setVisibility(View.VISIBLE);
        }
        // The image view is tagged with the item path, which is also the URL requested below.
        mediaitemholder.image.setTag(mediadata.getPath());
        loadThumbnail(mediadata, mediaitemholder, position);
        return view;
    }

    /**
     * Always loads from the item path, with the item type choosing a video or image thumbnail. A
     * missing or recycled cached bitmap clears the cell and requests a load with LoadOrder.Queue;
     * otherwise the cached bitmap is shown.
     */
    private void loadThumbnail(MediaData mediadata, MediaItemHolder mediaitemholder, int i) {
        ImageRequest imagerequest = new ImageRequest();
        imagerequest.setListener(owner);
        if ("video".equals(mediadata.getType()))
            imagerequest.setMediaType(MediaType.Video);
        else
            imagerequest.setMediaType(MediaType.Image);
        imagerequest.setUrl(mediadata.getPath());
        imagerequest.setCacheable(Boolean.valueOf(true));
        imagerequest.setSampleSize(owner.itemSize);
        imagerequest.setPriority(i);
        Bitmap bitmap = (Bitmap) owner.app.getBitmapCache().get(imagerequest.getCacheKey());
        if (bitmap == null || bitmap.isRecycled()) {
            mediaitemholder.image.setImageDrawable(null);
            owner.app.loadBitmap(imagerequest, LoadOrder.Queue);
            return;
        } else {
            WeakReference weakreference = new WeakReference(bitmap);
            mediaitemholder.image.setImageDrawable(new BitmapDrawable(owner.context.getResources(), (Bitmap) weakreference.get()));
            return;
        }
    }

    final InstagramAlbumFragment owner;
}
