/*
 * Base class for fragments that show media items in a GridView and fill its cells with images
 * loaded asynchronously. The image-loader callbacks onLoadSuccess and onLoadFailed only post
 * messages to a Handler. handleMessage then finds the cell whose view tag equals the request URL
 * and sets its drawable from the application bitmap cache or a default image. Subclasses supply
 * the media list and loadMedia, which GridLoadThread calls from its own thread. initViews must run
 * before any callback, because it creates the handler, the list and the view references.
 */
package com.dortera.starvideo.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dortera.starvideo.base.BaseFragment2;
import com.dortera.starvideo.base.WSApplication;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.CircleImageView;
import com.cydalin.filmorago.view.ProgressView;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class GridFragment extends BaseFragment2 implements Handler.Callback,
        AdapterView.OnItemClickListener, LoadCallback {

    protected GridView gridView;
    protected int itemSize;

    protected ArrayList<MediaData> mediaList;
    protected GridLoadThread loader;

    /**
     * Created in initViews with this fragment as its callback, so messages run on the thread that
     * called initViews; loader callbacks use it to move view updates onto that thread.
     */
    protected Handler handler;
    protected ProgressView progressView;
    protected WSApplication app;
    protected String keyword;
    /**
     * Starts true and is only read through isLoadable in this class.
     */
    protected boolean loadable = true;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_grid, container, false);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) this.findView(R.id.fragment_base_grid);
        progressView = (ProgressView) this.findView(R.id.progress);
        itemSize = ScreenUtils.dpToPx(activity, 50);
        mediaList = new ArrayList<>();
        // Must exist before any image load is started, because both loader callbacks dereference
        // it.
        handler = new Handler(this);
        app = (WSApplication) activity.getApplication();
    }


    protected void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public abstract void setMediaList(ArrayList<MediaData> mediaList);

    public abstract List<MediaData> getMediaList();

    public abstract int getSelectedCount();


    public boolean isLoadable() {
        return loadable;
    }

    @Override
    protected void loadData() {
        // Delegates to the application's refresh and does not call loadMedia directly.
        WSApplication.getInstance().refresh();
    }

    /**
     * GridLoadThread.run calls this on a background thread, so implementations have to post any
     * view changes through handler.
     */
    protected abstract void loadMedia();

    @Override
    protected void bindItemClick() {
        if (gridView != null)
            gridView.setOnItemClickListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // 2307 and 2311 carry an ImageRequest in msg.obj from the loader callbacks; 2308 and 2309
        // carry nothing and only toggle the progress view.
        switch (msg.what) {
            case 2307:

                ImageRequest request = (ImageRequest) msg.obj;
                if (gridView != null) {
                    // A view is found only if its tag equals the request URL; if the cell has
                    // since been rebound to another URL, nothing matches and the result is
                    // dropped.
                    View view = gridView.findViewWithTag(request.getUrl());

                    if (view instanceof CircleImageView) {
                        CircleImageView imageView = (CircleImageView) gridView.findViewWithTag(request.getUrl());

                        if (imageView != null && activity != null) {
                            // If the cache no longer holds the key, the cell falls back to the
                            // default clip image instead of staying blank.
                            WeakReference<Bitmap> reference = new WeakReference<>(app.getBitmapCache().get(request
                                    .getCacheKey()));

                            imageView.setBorderWidth(3);
                            if (reference.get() == null) {
                                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap
                                        .main_clip_img_default));
                            } else {
                                imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), reference.get
                                        ()));
                            }
                        }
                    } else {
                        // Any matched view that is not a CircleImageView is cast to
                        // RecyclingImageView, so tagged views in this grid have to be one of these
                        // two types.
                        RecyclingImageView imageView = (RecyclingImageView) gridView.findViewWithTag(request.getUrl());

                        if (imageView != null && activity != null) {
                            WeakReference<Bitmap> reference = new WeakReference<>(app.getBitmapCache().get(request
                                    .getCacheKey()));

                            if (reference.get() == null) {
                                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap
                                        .main_clip_img_default));
                            } else {
                                imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), reference.get
                                        ()));
                            }
                        }
                    }

                }

                break;
            case 2311:

                ImageRequest rq = (ImageRequest) msg.obj;

                // Failures with a null or blank URL are ignored because no cell can match them;
                // otherwise the matching cell gets the same default image resource that a cache
                // miss uses above.
                if (rq.getUrl() != null && !"".equals(rq.getUrl().trim())) {

                    if (gridView != null) {
                        View view = gridView.findViewWithTag(rq.getUrl());
                        Bitmap export = WSApplication.getInstance().getBitmap(R.mipmap.main_clip_img_default, 1);
                        if (view instanceof CircleImageView) {
                            CircleImageView circlePhoto = (CircleImageView) gridView.findViewWithTag(rq.getUrl());
                            if (null != circlePhoto) {
                                circlePhoto.setBorderWidth(3);
                                circlePhoto.setImageDrawable(new BitmapDrawable(activity.getResources(), export));
                            }
                        } else {
                            RecyclingImageView photo = (RecyclingImageView) gridView.findViewWithTag(rq.getUrl());
                            if (null != photo) {
                                photo.setImageDrawable(new BitmapDrawable(activity.getResources(), export));
                            }
                        }
                    }
                }
                break;
            case 2308:
                showProgress();
                break;
            case 2309:
                hideProgress();
                break;
            default:
                break;
        }

        // Returning false lets the Handler continue to its own handleMessage after this one.
        return false;
    }

    public void scrollToTop() {
        if (gridView != null)
            gridView.setSelection(0);
    }

    @Override
    public void onLoadSuccess(ImageRequest request) {
        // The loader may call this off the UI thread; the request travels in msg.obj to case 2307
        // of handleMessage.
        Message msg = handler.obtainMessage(2307);
        msg.obj = request;
        handler.sendMessage(msg);
    }

    @Override
    public void onLoadFailed(ImageRequest request) {
        // Same hand-off as onLoadSuccess, but routed to case 2311 so the cell shows the default
        // image.
        Message msg = handler.obtainMessage(2311);
        msg.obj = request;
        handler.sendMessage(msg);
    }

}
