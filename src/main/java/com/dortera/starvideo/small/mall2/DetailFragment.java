/*
 * Shows the detail of one MallFile taken from the fragment arguments. It derives a local path from
 * the detail URL, starts a DownloadThread to fetch or verify that file, and lets DetailHandler
 * turn the thread's messages into UI changes. Once the file is reported ready, loadMedia picks a
 * view by extension: looping video for .mp4, a decoded bitmap for .jpg or .png, and otherwise the
 * WebView, which loads the detail URL with player query parameters. DetailWebClient sends page
 * errors to the retry layout, and the paused and pendingPlay flags suppress thread messages and
 * reload media after playback was stopped.
 */
package com.dortera.starvideo.small.mall2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.a.b;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.small.mall.MallFile;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.FullscreenVideoView;
import com.cydalin.utils.MediaPaths;

import java.io.File;

/**
 * Product details page
 */
public class DetailFragment extends b implements View.OnClickListener {

    FullscreenVideoView videoView;
    private RelativeLayout rootLayout;
    ImageView coverView;
    TextView progressText;
    View progressLayout;
    View retryLayout;

    DetailHandler handler;
    MallFile resource;
    private WebView webView;

    private Activity activity;

    private Bitmap coverBitmap;
    private TextView retryText;
    private DownloadThread downloadThread;
    String localPath;

    boolean paused = false; // Whether the page is paused
    private boolean pendingPlay = false; // reload the media when resumed

    @Override
    protected void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        a(R.layout.store_mall_detail_fragment_item);

        // The resource must be present under this key; resource, localPath and handler are all
        // read by DownloadThread, so they are set before it starts.
        resource = (MallFile) getArguments().getSerializable(
                "intent_detail_resource_info");

        String url = resource.getDetailUrl();
        // The per-type directory is created here because DownloadThread writes its temp file into
        // the same webDir plus fileType folder.
        File downloadedVideo = new File(MediaPaths.getWebDir()
                + resource.getFileType());
        if (downloadedVideo == null || !downloadedVideo.exists()
                || downloadedVideo.isFile()) {
            downloadedVideo.mkdir();
        }
        // Keeps everything after the last slash of the detail URL, e.g. a URL ending in
        // /v/intro.mp4 yields "intro.mp4" inside that directory. A URL without a slash gives
        // lastIndexOf -1, so the whole URL becomes the file name.
        localPath = downloadedVideo.getPath()
                + File.separator
                + url.substring(url.lastIndexOf("/") + 1,
                url.length());

        coverView = (ImageView) b(R.id.detail_image);
        retryText = (TextView) b(R.id.pre_retry);

        rootLayout = (RelativeLayout) b(R.id.root_layout);
        progressText = (TextView) b(R.id.download_progress);
        webView = (WebView) b(R.id.web_view);
        retryLayout = b(R.id.retry_layout);
        progressLayout = b(R.id.progress_layout);
        activity = getActivity();

        videoView = (FullscreenVideoView) b(R.id.detail_video);

        // Shows an app-provided placeholder in the cover view until media is loaded, unless the
        // bitmap is missing or already recycled.
        Bitmap bitmap = WSApplication.getInstance().getBitmap(R.mipmap.connect_screen_video_first, 4);
        if (bitmap != null && !bitmap.isRecycled()) {
            coverView.setImageBitmap(bitmap);
        }

        retryText.setOnClickListener(this);

        // The handler must exist before the download thread starts, because the thread posts 1025,
        // 1026 and 1027 through fragment.handler right away.
        handler = new DetailHandler(this, this);
        downloadThread = new DownloadThread(this); // load file
        downloadThread.start();

        setupWebView();

    }

    /**
     * Enables JavaScript, file and content access, a wide viewport in overview mode and no
     * caching; every page load goes through DetailWebClient, which reports errors to this
     * fragment.
     */
    private void setupWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(true);

        //support the url with large width and height

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);


        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);

        // Set Web view client
        webView.setWebViewClient(new DetailWebClient(this));
    }

    /**
     * Called by DetailHandler on message 1027 and by e() when pendingPlay is set. The branch
     * follows the extension of localPath, the same test DownloadThread uses to decide whether to
     * download at all.
     */
    public void loadMedia() {
        if (localPath.endsWith(".mp4")) {
            progressLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(localPath));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                }
            });
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    return false;
                }
            });
            // Releasing the player and returning true marks the error as handled.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    mediaPlayer.release();
                    return true;
                }
            });
            videoView.start();
            webView.setVisibility(View.GONE);

            // poll until the video is playing
            handler.sendEmptyMessageDelayed(768, 100);
        } else if (localPath.endsWith(".jpg") || localPath.endsWith(".png")) {
            // Kept in coverBitmap so that g() can recycle it.
            coverBitmap = BitmapFactory.decodeFile(localPath);
            coverView.setImageBitmap(coverBitmap);
            progressLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            String url = resource.getDetailUrl();
            // Appends player parameters and uses the last path segment as the playlist, e.g. a URL
            // ending in /embed/abc123 gets
            // "?autoplay=0&loop=1&rel=0&showinfo=0&controls=0&playlist=abc123".
            String code = resource.getDetailUrl()
                    + "?autoplay=0&loop=1&rel=0&showinfo=0&controls=0&playlist="
                    + url.substring(url.lastIndexOf("/") + 1,
                    url.length());
            webView.loadUrl(code);
        }
    }

    @Override
    protected void f() {
        super.f();

        // Playback is stopped only when the video is playing, and pendingPlay records that, so e()
        // reloads the media through loadMedia.
        if (videoView != null && videoView.isPlaying()) {
            pendingPlay = true;

            videoView.stopPlayback();

        }

    }

    @Override
    protected void e() {
        super.e();

        if (pendingPlay) {
            loadMedia();
        }
    }

    @Override
    protected void c() {
        super.c();

        // DownloadThread reads paused to decide whether to post progress, ready and failure
        // messages.
        paused = false;
    }

    @Override
    protected void d() {
        super.d();

        paused = true;
    }


    @Override
    protected void g() {
        super.g();

        // Releases the bitmap decoded for an image file; the placeholder set in b() is never held
        // in coverBitmap, so it is not recycled here.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }

        if (handler != null) {
            // Drops the pending 768 poll, which otherwise re-posts itself every 100 ms.
            handler.removeMessages(768);
        }

        if (downloadThread != null) {
            // Only stops the copy loop of the current thread; a thread replaced by a retry is not
            // tracked.
            downloadThread.cancel();
        }

        if (rootLayout != null && webView != null) {
            // The WebView is detached from its parent before destroy.
            rootLayout.removeView(webView);

            webView.clearHistory();
            webView.destroy();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_retry:// retry

                retryLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText("");

                // A fresh thread is needed because a finished Thread cannot be restarted; the
                // field now points at it, so g() cancels this one.
                downloadThread = new DownloadThread(this); // load file
                downloadThread.start();

                break;

            default:
                break;
        }

    }

}
