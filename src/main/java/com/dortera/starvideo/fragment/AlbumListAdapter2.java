/*
 * Feeds the folder grid of AlbumFragment2: each cell shows a folder's name, its item count and the
 * folder thumbnail. The count turns blue when any item inside the folder is selected. Counts and
 * items come straight from the fragment's albums list, so calling notifyDataSetChanged after
 * albums changes is enough to redraw. Thumbnails come from the app bitmap cache when present;
 * otherwise the cell is cleared and a load is requested with the fragment as listener.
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
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.utils.file.FolderInfo;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;

import java.lang.ref.WeakReference;
import java.util.List;

class AlbumListAdapter2 extends BaseAdapter {

    AlbumListAdapter2(AlbumFragment2 albumfragment2) {
        fragment = albumfragment2;
    }

    @Override
    public int getCount() {
        // Zero when albums is null, so the grid can bind before any scan.
        if(fragment.albums != null)
            return fragment.albums.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions return null rather than throwing.
        if(fragment.albums != null && fragment.albums.size() > i && i>=0){
            return fragment.albums.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return (long)i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        AlbumItemHolder holder;
        // A view is inflated only when none is offered for reuse, and its holder is stored as the
        // view tag for later binds.
        if(view == null){
            holder = new AlbumItemHolder(fragment);
            view = LayoutInflater.from(fragment.activity).inflate(R.layout.grid_item_album, null);
            holder.nameView = (TextView)view.findViewById(R.id.text_name);
            holder.durationView = (TextView)view.findViewById(R.id.text_duration);
            holder.thumbnail = (RecyclingImageView)view.findViewById(R.id.image_content);
            holder.flagView = (ImageView)view.findViewById(R.id.image_flag);
            holder.backgroundView = (ImageView)view.findViewById(R.id.image_background);
            holder.countView = (TextView)view.findViewById(R.id.text_count);
            view.setTag(holder);
        } else {
            holder = (AlbumItemHolder)view.getTag();
        }
        // Every bound field is set again on each bind because a recycled cell still carries the
        // previous folder's state.
        holder.countView.setVisibility(View.VISIBLE);
        holder.backgroundView.setImageResource(R.drawable.album_flag_selector);
        FolderInfo folderinfo = fragment.albums.get(position);
        holder.countView.setText(""+folderinfo.getCount());
        holder.nameView.setText(folderinfo.getName());
        holder.flagView.setVisibility(View.GONE);
        // The thumbnail cell is tagged with the folder's thumbnail path, by which the fragment's
        // onDestroy finds it.
        holder.thumbnail.setTag(folderinfo.getThumbnailPath());
        List<MediaData> mediadatas = folderinfo.getMediaDataList();
        // Highlight the count when the folder holds a selected item
        holder.countView.setTextColor(fragment.getResources().getColor(R.color.commom_maincolor_white));
        for(int i=0;i<mediadatas.size();i++){
            if(mediadatas.get(i).isSelected()){
                holder.countView.setTextColor(fragment.getResources().getColor(R.color.commom_maincolor_blue));
                break;
            }
        }
        loadAlbumThumbnail(folderinfo, holder, position);
        return view;
    }

    /**
     * Builds a cacheable image request sized to the fragment's item size and prioritised by grid
     * position, then looks up its cache key. A live cached bitmap is shown at once, while a
     * missing or recycled one clears the cell and requests a load with LoadOrder.Stack.
     */
    private void loadAlbumThumbnail(FolderInfo folderinfo, AlbumItemHolder albumitemholder, int position) {
        ImageRequest imagerequest = new ImageRequest();
        imagerequest.setListener(fragment);
        imagerequest.setMediaType(MediaType.Image);
        imagerequest.setUrl(folderinfo.getThumbnailPath());
        imagerequest.setCacheable(Boolean.valueOf(true));
        imagerequest.setSampleSize(fragment.itemSize);
        imagerequest.setPriority(position);
        Bitmap bitmap = (Bitmap)fragment.app.getBitmapCache().get(imagerequest.getCacheKey());
        if(bitmap != null && !bitmap.isRecycled()){
            WeakReference weakreference = new WeakReference(bitmap);
            albumitemholder.thumbnail.setImageDrawable(new BitmapDrawable(fragment.context.getResources(), (Bitmap) weakreference.get()));
        } else {
            albumitemholder.thumbnail.setImageDrawable(null);
            fragment.app.loadBitmap(imagerequest, LoadOrder.Stack);
        }
    }

    final AlbumFragment2 fragment;
}
