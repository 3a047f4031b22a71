/*
 * Feeds the grid while a folder is open, reading fragment.mediaItems directly, where index 0 is
 * the back entry. That cell is drawn with a back background and no name, flag or duration. Other
 * cells show a name, a duration for non-image items and a flag; tapping the flag toggles
 * selection, passes the item to updateSelection and updates the tab count. Thumbnails use the
 * thumbnail path or else the media path, taken from the bitmap cache or requested with the
 * fragment as listener.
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

class AlbumMediaAdapter extends BaseAdapter {

    AlbumMediaAdapter(AlbumFragment2 albumfragment2) {
        fragment = albumfragment2;
    }

    @Override
    public int getCount() {
        // Zero when mediaItems is null, so an adapter set before a folder opens shows nothing.
        if(fragment.mediaItems != null)
            return fragment.mediaItems.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        if(fragment.mediaItems != null && fragment.mediaItems.size() > i && i>=0){
            return fragment.mediaItems.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return (long)i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        // Nothing is bound when mediaItems is null, and the incoming view is returned as it came.
        if(fragment.mediaItems != null){
            final MediaData media = fragment.mediaItems.get(position);
            AlbumItemHolder holder;
            if(view == null){
                holder = new AlbumItemHolder(fragment);
                view = LayoutInflater.from(fragment.activity).inflate(R.layout.grid_item_album, null);
                holder.nameView = (TextView)view.findViewById(R.id.text_name);
                holder.durationView = (TextView)view.findViewById(R.id.text_duration);
                holder.thumbnail = (RecyclingImageView)view.findViewById(R.id.image_content);
                holder.backgroundView = (ImageView)view.findViewById(R.id.image_background);
                holder.flagView = (ImageView)view.findViewById(R.id.image_flag);
                view.setTag(holder);
            } else {
                holder = (AlbumItemHolder)view.getTag();
            }
            // The flag keeps its row view so the click can update the row's background
            holder.flagView.setTag(view);
            // A new listener is set on each bind, replacing the one from the cell's previous
            // position, and it reads the item by the captured position at click time.
            holder.flagView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    MediaData mediadata1 = fragment.mediaItems.get(position);
                    // The flag is toggled before updateSelection, so the item is added to or
                    // removed from mediaList according to its new state.
                    mediadata1.setSelected(!mediadata1.isSelected());
                    fragment.updateSelection(mediadata1);
                    // The highlight is updated in place, without notifyDataSetChanged, by
                    // selecting the flag and the row's background image. The tracking event is
                    // sent only when the tag is a view.
                    if(view1.getTag() != null && (view1.getTag() instanceof View)){
                        View view2 = (View) view1.getTag();
                        if(view2 != null){
                            View view3 = view2.findViewById(R.id.image_background);
                            if(view3 != null){
                                if(mediadata1.isSelected()){
                                    view1.setSelected(true);
                                    view3.setSelected(true);
                                } else {
                                    view1.setSelected(false);
                                    view3.setSelected(false);
                                }
                            }
                        }
                        trackerpro.trackEvent("Album", "check");
                    }
                    if(fragment.mediaList != null){
                        fragment.activity.updateTabLabel(fragment.keyword, fragment.mediaList.size());
                    }
                }
            });
            // The normal background is set first so a cell recycled from the back entry loses the
            // back image.
            holder.backgroundView.setImageResource(R.drawable.album_image_background_selector);
            // The first item is the back entry
            if(position == 0){
                // INVISIBLE rather than GONE keeps the hidden views' space, so the back cell lays
                // out like a media cell.
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.flagView.setVisibility(View.INVISIBLE);
                holder.durationView.setVisibility(View.INVISIBLE);
                holder.backgroundView.setImageResource(R.drawable.album_image_back_selector);
            } else {
                // Selected state is set on both branches so a recycled cell never keeps another
                // item's highlight.
                if(media.isSelected()){
                    holder.flagView.setSelected(true);
                    holder.backgroundView.setSelected(true);
                } else {
                    holder.flagView.setSelected(false);
                    holder.backgroundView.setSelected(false);
                }
                // Only type "image" hides the duration; any other type shows the text from
                // getDuration.
                if("image".equals(media.getType())){
                    holder.durationView.setVisibility(View.GONE);
                } else {
                    holder.durationView.setVisibility(View.VISIBLE);
                    holder.durationView.setText(media.getDuration());
                }
                // Name and flag are made visible again because a cell recycled from the back entry
                // left them invisible.
                holder.nameView.setVisibility(View.VISIBLE);
                holder.flagView.setVisibility(View.VISIBLE);
                holder.nameView.setText(media.getName());
            }
            loadMediaThumbnail(media, holder, position);
        }
        return view;
    }

    /**
     * Type "video" requests a video thumbnail; every other type is loaded as an image. Any
     * non-null cached bitmap is shown at once; otherwise the cell is cleared and a load is
     * requested with LoadOrder.Stack.
     */
    private void loadMediaThumbnail(MediaData mediadata, AlbumItemHolder albumitemholder, int position) {
        ImageRequest imagerequest = new ImageRequest();
        imagerequest.setListener(fragment);
        if("video".equals(mediadata.getType()))
            imagerequest.setMediaType(MediaType.Video);
        else
            imagerequest.setMediaType(MediaType.Image);
        // Prefer the thumbnail, fall back to the media path
        if(mediadata.getThumbnailPath()!=null && !"".equals(mediadata.getThumbnailPath())){
            imagerequest.setUrl(mediadata.getThumbnailPath());
        } else {
            imagerequest.setUrl(mediadata.getPath());
        }
        // The cell is tagged with the URL it loads, by which the fragment finds it when the load ends.
        albumitemholder.thumbnail.setTag(imagerequest.getUrl());
        imagerequest.setCacheable(Boolean.valueOf(true));
        imagerequest.setSampleSize(fragment.itemSize);
        // Priority is the grid position, and the sample size is the fragment's item size.
        imagerequest.setPriority(position);
        Bitmap bitmap = (Bitmap)fragment.app.getBitmapCache().get(imagerequest.getCacheKey());
        if(bitmap != null){
            WeakReference weakreference = new WeakReference(bitmap);
            albumitemholder.thumbnail.setImageDrawable(new BitmapDrawable(fragment.context.getResources(), (Bitmap) weakreference.get()));
        } else {
            albumitemholder.thumbnail.setImageDrawable(null);
            fragment.app.loadBitmap(imagerequest, LoadOrder.Stack);
        }
    }

    final AlbumFragment2 fragment;
}
