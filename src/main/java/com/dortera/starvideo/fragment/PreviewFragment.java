/*
 * Shows one media item inside a PreviewActivity: an image, or a still frame of a video, in a
 * RecyclingPhotoView, plus a play badge that switches to a VideoView for playback. loadImage picks
 * a local, remote or thumbnail source, asks the application loader for a bitmap and shows any
 * bitmap it already has. Loader callbacks post to a Handler, whose handleMessage shows the result
 * or a default image. onCreateView must run before loadImage, because it creates the views and the
 * handler that loading and callbacks use.
 */
package com.dortera.starvideo.fragment;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dortera.starvideo.base.BaseFragment2;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.screens.PreviewActivity;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.ProgressView;
import com.cydalin.filmorago.view.RecyclingPhotoView;
import com.cydalin.filmorago.view.VideoControllerView;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;
import com.cydalin.utils.imagecache.PathCallback;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.lang.ref.WeakReference;

public class PreviewFragment extends BaseFragment2 implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Handler.Callback, View.OnClickListener, LoadCallback, PathCallback {

    /**
     * Set through setMediaData instead of the arguments Bundle; loadImage may rewrite its path to
     * a local cached copy.
     */
    private MediaData mediaData;

    private RecyclingPhotoView photoView;
    private VideoView videoView;
    ProgressView progressView;
    private ImageView videoFlag;

    private View controllerLayout;
    VideoControllerView controller;

    /**
     * Decode size read from the "size" argument in loadImage and passed with every image request.
     */
    private int size;
    private WSApplication app;
    private Handler handler;

    /**
     * position later becomes each request's priority and is compared with the activity's current
     * index when a load fails; size is the decode size for requests.
     */
    public static PreviewFragment newInstance(int orgPosition, int position, int size) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("orgPosition", orgPosition);
        bundle.putInt("size", size);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setMediaData(MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * Read when playback starts, after loadImage may have swapped a remote URL for its local copy.
     */
    String getSourcePath() {
        return mediaData.getPath();
    }

    int getPosition() {
        return getArguments().getInt("position");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_preview_image, container, false);
        handler = new Handler(this);
        photoView = (RecyclingPhotoView) root.findViewById(R.id.photo_view);
        videoView = (VideoView) root.findViewById(R.id.video_view);
        videoFlag = (ImageView) root.findViewById(R.id.video_flag);
        progressView = (ProgressView) root.findViewById(R.id.progress_view);
        controllerLayout = root.findViewById(R.id.controller_layout);
        // The badge is shown only for items whose media type is exactly "video"; with no mediaData
        // it keeps the visibility the layout gives it.
        if (mediaData != null) {
            if ("video".equals(mediaData.getMediaType())) {
                videoFlag.setVisibility(View.VISIBLE);
            } else {
                videoFlag.setVisibility(View.GONE);
            }
        }
        videoFlag.setOnClickListener(this);

        return root;
    }

    public void showBitmap(Bitmap bitmap) {
        if (photoView != null) {
            // A null bitmap leaves the progress view showing; passing this fragment as
            // PathCallback lets the photo view call onPathReady, which reloads the image.
            if (bitmap != null)
                progressView.setVisibility(View.GONE);
            photoView.setImage(bitmap, this, "imagepreview");
        }
    }


    @Override
    public void onDestroy() {
        // Playback is stopped here so the player does not outlive the fragment.
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        loadImage();
    }

    public void loadImage() {
        // Arguments and app are read here rather than at creation, so app stays null until the
        // first load; handleMessage relies on a load having run first.
        size = getArguments().getInt("size");
        app = WSApplication.getInstance();

        ImageRequest request = null;
        if (mediaData != null) {
            String path = mediaData.getPath();
            /*remote media play http*/
            if (path != null) {
                // For example, a path starting with http whose file from MediaPaths (category
                // "Web" plus the URL's extension) exists is replaced by that local path, so both
                // image loading and later playback use the file.
                if (path.startsWith("http")) {
                    String temp = MediaPaths.getFilePath("Web", path, MediaPaths.getExtension(path));
                    if (temp != null) {
                        File file = new File(temp);
                        if (file.exists()) {
                            mediaData.setPath(temp);
                        }
                    }
                }
            }

            /*get origin file from cache*/
            if ("video".equals(mediaData.getMediaType())) {
                // Requests carry the pager position as priority and pass false for the cacheable
                // flag.
                request = new ImageRequest(mediaData.getPath(), MediaType.Video, false, size, getPosition());
            } else {
                request = new ImageRequest(mediaData.getPath(), MediaType.Image, false, size, getPosition());
            }
            // The tag records the URL being loaded; it is overwritten below when a thumbnail is
            // chosen instead.
            photoView.setTag(mediaData.getPath());

            /*a remote thumbnail is not used for a local media file*/
            if (mediaData.getThumbnailPath() != null
                    && !"".equals(mediaData.getThumbnailPath())) {
                // The thumbnail replaces the main request when it is local, or when the item has
                // no path or a remote one; for example, a remote thumbnail with a local path
                // /sdcard/a.mp4 is skipped and the local file is decoded.
                if (!mediaData.getThumbnailPath().startsWith("http") || mediaData.getPath() == null || mediaData.getPath().startsWith("http")) {
                    if ("video".equals(mediaData.getMediaType())) {
                        request = new ImageRequest(mediaData.getThumbnailPath(), MediaType.Video, false, size, getPosition());
                    } else {
                        request = new ImageRequest(mediaData.getThumbnailPath(), MediaType.Image, false, size, getPosition());
                    }
                    photoView.setTag(mediaData.getThumbnailPath());
                }
            }

        }

        if (request != null) {
            request.setListener(this);
            // When this returns null, a smaller cached copy is tried below so something can show
            // while the full image is pending.
            Bitmap bitmap = app.loadBitmap(request, LoadOrder.Stack);
            if (bitmap == null && request != null) {
                // The same URL, type, flag and priority at 50dp yields the cache key of the small
                // version; it is only used for a cache lookup here, hence the null listener.
                ImageRequest thumbnailRequest = new ImageRequest(request.getUrl(), request.getMediaType(), request.getCacheable(), ScreenUtils.dpToPx(app, 50), request.getPriority());
                thumbnailRequest.setListener(null);
                if (app.getBitmapCache() != null) {
                    bitmap = app.getBitmapCache().get(thumbnailRequest.getCacheKey());
                }
            }

            // A recycled or null result shows nothing and leaves the progress view visible.
            if (bitmap != null && !bitmap.isRecycled()) {
                WeakReference<Bitmap> reference = new WeakReference<>(bitmap);
                showBitmap(reference.get());
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each tap rebuilds the VideoView source, controller and listeners, then starts
            // playback from the source path.
            case R.id.video_flag:
                progressView.setVisibility(View.VISIBLE);
                String path = getSourcePath();
                setVideoMode(true);
                videoView.setVideoURI(Uri.parse(path));
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                controller = new VideoControllerView(activity, videoView, controllerLayout);
                controller.setTopLayoutVisible(false);
                videoView.setOnErrorListener(this);
                // This listener replaces the fragment set just above, so preparation both hides
                // progress and refreshes the controller's pause button.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        progressView.setVisibility(View.GONE);
                        if (controller != null) {
                            controller.updatePauseButton();
                        }
                    }
                });
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean handled = false;
                        // Only ACTION_DOWN is consumed, toggling the controller once per touch;
                        // moves and ups return false.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (controller != null)
                                controller.toggle();
                            handled = true;
                        }
                        return handled;
                    }
                });
                videoView.start();
                break;
        }
    }

    public void stopVideo() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            // setVideoMode(false) runs only when the VideoView exists, restoring the still image
            // and the play badge.
            setVideoMode(false);
        }
        if (controller != null) {
            controller.hide();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setVideoMode(false);
        if (controller != null) {
            controller.hide();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setVideoMode(false);
        if (activity != null && !activity.isFinishing())
            WindowToast.makeTextRes(activity, R.string.preview_play_fail, 2000).show();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    public void setVideoMode(boolean preview) {
        // Only video items change visibility, so for images this does nothing; it dereferences
        // mediaData, so the item must be set first. Leaving preview mode re-registers the badge's
        // click listener.
        if ("video".equals(mediaData.getMediaType())) {
            if (preview) {
                videoView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                videoFlag.setVisibility(View.GONE);
            } else {
                videoView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                videoFlag.setVisibility(View.VISIBLE);
                videoFlag.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        if (controller != null) {
            controller.hide();
        }
        super.onFragmentPause();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both cases cast msg.obj to ImageRequest, so only messages posted by the loader callbacks
        // below should reach this handler.
        ImageRequest request = (ImageRequest) msg.obj;

        switch (msg.what) {
            case 200:
                // The bitmap is read from the cache by the request's key rather than carried in
                // the message; app was set by the loadImage call that issued the request.
                Bitmap srcBitmap = app.getBitmapCache().get(request.getCacheKey());
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    WeakReference<Bitmap> reference = new WeakReference<>(srcBitmap);
                    showBitmap(reference.get());
                }
                break;
            case 201:
                // The failure toast appears only when this fragment's position, carried as request
                // priority, equals the page the activity shows, so off-screen pages fail silently;
                // every failure still shows the default image.
                if (activity instanceof PreviewActivity) {
                    PreviewActivity activity = (PreviewActivity) this.activity;
                    if (activity != null && activity.getCurrentIndex() == request.getPriority() && !activity.isFinishing())
                        WindowToast.makeTextRes(activity, R.string.preview_picture_fail, 2000).show();
                }
                Bitmap export = WSApplication.getInstance().getBitmap(R.mipmap.main_clip_img_default, 1);
                showBitmap(export);
                break;
            default:
                break;
        }
        // Returning true tells the Handler that the message is consumed.
        return true;
    }

    @Override
    public void onLoadSuccess(ImageRequest request) {
        // Loader callbacks may arrive on another thread; posting 200 or 201 moves display work
        // onto the handler created in onCreateView.
        Message msg = handler.obtainMessage(200);
        msg.obj = request;
        handler.sendMessage(msg);
    }

    @Override
    public void onLoadFailed(ImageRequest request) {
        Message msg = handler.obtainMessage(201);
        msg.obj = request;
        handler.sendMessage(msg);
    }


    @Override
    public void onFragmentStop() {
        // Stopping the fragment ends playback and returns to the still image before the base class
        // stops.
        stopVideo();
        super.onFragmentStop();
    }

    @Override
    public void onPathReady(String tag) {
        // When the photo view calls back, the whole image request is rebuilt; the tag is only
        // logged.
        AppLog.info("preview", "OnBitmapRecycle tag=" + tag);
        loadImage();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only runs while this fragment is the prepared listener, because the play handler in
        // onClick installs its own listener in its place.
        progressView.setVisibility(View.GONE);
    }
}
