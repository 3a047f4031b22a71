/*
 * Fills the preview screen's thumbnail strip from the activity's mediaList. Each bound row asks
 * the shared image loader for a thumbnail of the entry's local path if it has one, and otherwise
 * of its path. It shows any bitmap returned at once, or a default image. The adapter is also the
 * loader's callback: results go to the activity's handler as messages carrying the request, and a
 * failure also records the row index in selectedIndexes. Tapping a row moves the activity's pager
 * to that page.
 */
package com.dortera.starvideo.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortera.starvideo.base.WSApplication;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;

import java.lang.ref.WeakReference;

public class PreviewRecyclerAdapter extends RecyclerView.Adapter implements LoadCallback {

    final PreviewActivity activity;
    /**
     * Pixel size given to every ImageRequest; set once in the constructor.
     */
    int screenWidth;

    public PreviewRecyclerAdapter(PreviewActivity previewActivity) {
        super ();
        this.activity = previewActivity;
        // The thumbnail size used for every request is 50 dp.
        screenWidth = ScreenUtils.dpToPx((Context) activity, 50);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPreview((PreviewViewHolder) viewHolder, position);
    }

    public PreviewViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_preview_item, parent, false);
        PreviewViewHolder holder = new PreviewViewHolder(activity, view);
        // The holder's view fields are filled here after construction, not in PreviewViewHolder
        // itself.
        holder.previewImage = (RecyclingImageView) view.findViewById(R.id.preview_image_item);
        holder.container = view.findViewById(R.id.recycler_layout);
        holder.layer = view.findViewById(R.id.image_layer);
        return holder;
    }

    public void bindPreview(PreviewViewHolder holder, int position) {
        ImageRequest imageRequest;
        // A position outside the list leaves the holder showing whatever it was last bound to.
        if (activity.mediaList != null && activity.mediaList.size() > position) {
            MediaData mediaData = activity.mediaList.get(position);
            // A null or empty local path falls back to the entry's path; any type other than
            // "video" is requested as an image.
            if (mediaData.getLocalPath() == null || "".equals(mediaData.getLocalPath())) {
                if (mediaData.getType().equals("video")) {
                    // The last argument, the row position, is the request's priority, which
                    // onLoadFailed reads back as the row index.
                    imageRequest = new ImageRequest(mediaData.getPath(), MediaType.Video, false, screenWidth, position);
                } else {
                    imageRequest = new ImageRequest(mediaData.getPath(), MediaType.Image, false, screenWidth, position);
                }
                // The image view's tag is set to the same path the request loads.
                holder.previewImage.setTag(mediaData.getPath());
            } else {
                if (mediaData.getType().equals("video")) {
                    imageRequest = new ImageRequest(mediaData.getLocalPath(), MediaType.Video, false, screenWidth, position);
                } else {
                    imageRequest = new ImageRequest(mediaData.getLocalPath(), MediaType.Image, false, screenWidth, position);
                }
                holder.previewImage.setTag(mediaData.getLocalPath());
            }
            imageRequest.setListener(this);
            Bitmap bitmap = WSApplication.getImageLoader().loadBitmap(imageRequest, LoadOrder.Queue);
            // With no bitmap available yet, or a recycled one, the default image is shown; a later
            // load result arrives through onLoadSuccess or onLoadFailed.
            if (bitmap == null || bitmap.isRecycled()) {
                holder.previewImage.setImageResource(R.mipmap.main_clip_img_default);
            } else {
                WeakReference<Bitmap> bitmapWeakReference = new WeakReference<Bitmap>(bitmap);
                holder.previewImage.setImageBitmap(bitmapWeakReference.get());
            }
            // The overlay layer is shown only for entries marked selected.
            if (mediaData.isSelected()) {
                holder.layer.setVisibility(View.VISIBLE);
            } else {
                holder.layer.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, so a tap always uses the position of the
            // latest binding.
            holder.container.setOnClickListener(new PreviewItemClickListener(this, position));
        }
    }

    @Override
    public int getItemCount() {
        return activity.mediaList != null ? activity.mediaList.size() : 0;
    }

    @Override
    public void onLoadSuccess(ImageRequest imageRequest) {
        Message msg = activity.handler.obtainMessage(20481);
        msg.obj = imageRequest;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onLoadFailed(ImageRequest imageRequest) {
        Message msg = activity.handler.obtainMessage(20482);
        msg.obj = imageRequest;
        // The contains check keeps each failed row index in selectedIndexes only once, however
        // often its load fails.
        if (!activity.selectedIndexes.contains(imageRequest.getPriority())) {
            activity.selectedIndexes.add(imageRequest.getPriority());
        }
        activity.handler.sendMessage(msg);
    }
}
