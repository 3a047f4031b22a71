/*
 * Full-screen popup that offers an item to unlock, or an ad, filled from a remote config.
 * loadConfig shows the spinner and starts ConfigFetcher. The fetched data comes back through this
 * class's own Handler as message 2051, which sets the texts, starts the background image load and
 * shows the window at the anchor stored by showAt. The image loader's onLoadSuccess posts 2049, so
 * the bitmap is set on the handler's thread. The unlocked flag switches the second button from
 * share to download. Clicks are passed to the PopupListener, and dismiss recycles the background
 * bitmap.
 */
package com.dortera.starvideo.small.unlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.screens.ShareProjectActivity;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.view.roundedimageview.RoundedImageView;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;
import com.cydalin.utils.imagecache.LoadOrder;
import com.cydalin.utils.imagecache.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockPopup implements Handler.Callback, View.OnClickListener, LoadCallback {
    Activity activity;
    private ImageView closeButton, downloadButton;
    private TextView titleText, laterButton, lockDescText;
    private RoundedImageView backgroundImage;
    private PopupWindow popupWindow;
    private View bottomLayout, progressView;

    /**
     * Written by ConfigFetcher on its own thread or by message 2051, and read when texts are set
     * and buttons are tapped.
     */
    String configJson, type, itemIconUrl, itemTitle, itemDesc, adUrl;
    private ResourceInfo item;
    private Bitmap backgroundBitmap;
    Handler handler;
    /**
     * False until onUnlockSucceeded runs or an Ad config arrives; it decides what button_2 does.
     */
    private boolean unlocked;
    /**
     * Set by showAt; showPopup does nothing while it is null.
     */
    private View anchorView;
    PopupListener listener;
    PopupSource source;

    /**
     * A popup over the activity; the source decides the daily limits and the Later button.
     */
    public UnlockPopup(Activity activity, PopupSource source) {
        this.activity = activity;
        this.source = source;
        initView();
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    private void initView() {
        // Handler(Callback) binds to the calling thread's looper, so the popup must be built on
        // the UI thread for its messages to touch views.
        handler = new Handler(this);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_unlock, null);
        // A focusable content view is needed for the key listener to receive the back key.
        contentView.setFocusableInTouchMode(true);
        contentView.setFocusable(true);

        bottomLayout = contentView.findViewById(R.id.bottom_layout);
        progressView = contentView.findViewById(R.id.progress);
        backgroundImage = (RoundedImageView) contentView.findViewById(R.id.pop_background);

        // The four edge views behave like the close button in onClick.
        contentView.findViewById(R.id.top_view).setOnClickListener(this);
        contentView.findViewById(R.id.bottom_view).setOnClickListener(this);
        contentView.findViewById(R.id.left_view).setOnClickListener(this);
        contentView.findViewById(R.id.right_view).setOnClickListener(this);

        titleText = (TextView) contentView.findViewById(R.id.title);
        laterButton = (TextView) contentView.findViewById(R.id.button_1);
        downloadButton = (ImageView) contentView.findViewById(R.id.button_2);
        lockDescText = (TextView) contentView.findViewById(R.id.lock_desc);
        closeButton = (ImageView) contentView.findViewById(R.id.pop_back);
        // -1 and -1 are MATCH_PARENT, so the window covers the screen; true makes it focusable.
        popupWindow = new PopupWindow(contentView, -1, -1, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        laterButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if (PopupSource.Store.equals(source)) {
            laterButton.setVisibility(View.GONE);
        }
        laterButton.setText(R.string.share_remind_later);
    }

    public void loadConfig() {
        // The spinner stays until message 2051 or 2050 arrives.
        progressView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        new ConfigFetcher(this).start();
    }

    private void setLockDesc(String desc) {
        lockDescText.setText(desc);
    }

    /**
     * Once unlocked is set, the next button_2 tap downloads instead of sharing.
     */
    public void onUnlockSucceeded() {
        setLockDesc(activity.getResources().getString(R.string.share_unlock_succeed));
        laterButton.setVisibility(View.GONE);
        downloadButton.setBackgroundResource(R.drawable.pop_download_selecter);

        unlocked = true;
    }

    /**
     * With pending true only the anchor is stored; the 2051 handler calls showPopup later, so the
     * window appears once the config is ready.
     */
    public void showAt(View view, boolean pending) {
        anchorView = view;
        if (!pending) {
            showPopup();
        }
    }

    public void showPopup() {
        // A missing anchor or a finishing or destroyed activity leaves the window hidden.
        if (anchorView != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            // The placeholder is decoded only when no bitmap is set, so a bitmap already loaded by
            // 2051 stays.
            if (backgroundBitmap == null) {
                backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_pending);
            }
            backgroundImage.setImageBitmap(backgroundBitmap);

            trackerpro.logEvent("Pop-Up", "pop-number");
        }
    }

    /**
     * The background bitmap is recycled and the field cleared, so showing the popup again loads
     * a fresh bitmap. Removing message 2049 stops a late image load from touching the
     * views.
     */
    public void dismiss() {
        popupWindow.dismiss();

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (handler != null) {
            handler.removeMessages(2049);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view:
            case R.id.bottom_view:
            case R.id.left_view:
            case R.id.right_view:
            // The edge views and pop_back only notify the listener; the popup does not dismiss
            // itself here.
            case R.id.pop_back: {
                if (listener != null) {
                    listener.onClose(this);
                }

                trackerpro.logEvent("Pop-Up", "pop-close");
                break;
            }
            case R.id.button_1: {
                if (listener != null) {
                    listener.onLater(this);
                }
                trackerpro.logEvent("Pop-Up", "pop-later");
                break;
            }
            case R.id.button_2: {
                // An unlocked "Ad" opens adUrl when it starts with market or http. Otherwise the
                // listener handles the download; the Store source sets no type.
                if (unlocked) {
                    if ("Ad".equals(type)) {
                        if (activity instanceof ShareProjectActivity) {
                            ((ShareProjectActivity) activity).updateShowStats();
                        }

                        if (adUrl != null && (adUrl.startsWith("market") || adUrl.startsWith("http"))) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(adUrl));
                            activity.startActivity(intent);
                            dismiss();
                        } else if (listener != null) {
                            listener.onDownload(this, source);
                        }
                    } else {
                        if (listener != null) {
                            listener.onDownload(this, source);
                        }
                    }

                    trackerpro.logEvent("Pop-Up", "pop-download");
                } else {
                    // Before an unlock, the tap shares the config's Facebook entry, whose success
                    // confirms the unlock; no share service is at hand, so the tap is the success.
                    if (configJson != null && !"".equals(configJson)) {
                        try {
                            // A config without a Facebook object throws here, is printed, and
                            // leaves the popup locked.
                            JSONObject object = new JSONObject(configJson);
                            JSONObject shareObject = object.getJSONObject("Facebook");
                            new UnlockPopupCallback(this).onSuccess(shareObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The share event is logged whenever a config is present, even when
                        // parsing failed.
                        trackerpro.logEvent("Pop-Up", "pop-share");
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onLoadSuccess(ImageRequest imageRequest) {
        // Posting 2049 moves the view update onto the handler's thread, whichever thread the
        // loader calls from.
        Message message = handler.obtainMessage(2049);
        message.obj = imageRequest;
        handler.sendMessage(message);
    }

    /**
     * On failure the placeholder already shown stays.
     */
    @Override
    public void onLoadFailed(ImageRequest imageRequest) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // config loaded: fill in texts and load the background image
            case 2051: {
                // A non-null object replaces the stored item and clears adUrl.
                if (msg.obj != null) {
                    item = (ResourceInfo) msg.obj;
                    adUrl = null;
                }

                // For an Ad the button is ready at once and the title, description and icon URL
                // are the ones ConfigFetcher set; otherwise they come from the item, with a fixed
                // unlock text.
                if ("Ad".equals(type)) {
                    downloadButton.setBackgroundResource(R.drawable.pop_download_selecter);
                    unlocked = true;
                } else {
                    if (item != null) {
                        itemTitle = item.getFolderName();
                        itemIconUrl = item.getUrl();
                    }

                    itemDesc = activity.getString(R.string.share_unlock_desc);
                }

                titleText.setText(itemTitle);
                setLockDesc(itemDesc);

                progressView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                ImageRequest request = new ImageRequest();
                request.setUrl(itemIconUrl);
                request.setMediaType(MediaType.Image);
                request.setPriority(0);
                request.setListener(this);
                request.setCacheable(false);
                // The background is sampled for 320 dp, e.g. 960 px at density 3.
                request.setSampleSize(ScreenUtils.dpToPx(activity, 320));

                backgroundBitmap = WSApplication.getImageLoader().loadBitmap(request, LoadOrder.Queue);
                // A null result shows the placeholder until 2049 brings the loaded bitmap.
                if (backgroundBitmap == null) {
                    backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_pending);
                }
                backgroundImage.setImageBitmap(backgroundBitmap);

                // The window shows only if showAt has already stored an anchor.
                showPopup();
                break;
            }
            case 2050: {
                // 2050 only swaps the spinner for the buttons, without filling any text.
                progressView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            }
            // background image finished loading
            case 2049: {
                ImageRequest request = (ImageRequest) msg.obj;
                // Clearing the listener stops this request from calling back into the popup again.
                request.setListener(null);

                backgroundBitmap = WSApplication.getImageLoader().loadBitmap(request, LoadOrder.Queue);
                backgroundImage.setImageBitmap(backgroundBitmap);
                break;
            }
        }

        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * For the Store source, ConfigFetcher sends getItem() as the 2051 object, so the item should
     * be set before loadConfig.
     */
    public void setItem(ResourceInfo item) {
        this.item = item;
    }

    public ResourceInfo getItem() {
        return item;
    }
}
