/*
 * Shows a finished video project's name, duration, modify time and size, and lets the user share
 * it to one of seven channels, preview it, share it through other apps, or copy it into the camera
 * folder. Setup runs through initViews, initData and bindListeners, and user input arrives through
 * onClick and onItemClick. Background work reports back through the single Handler built in
 * initData: the copy thread posts copy progress and completion to it, and onResume hands it to
 * FileService for upload progress. handleMessage dispatches on the message code and also opens the
 * one-time unlock popup, whose button callbacks come back through the PopupListener methods.
 */
package com.dortera.starvideo.screens;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortera.starvideo.base.ActivityNavigator;
import com.dortera.starvideo.base.BaseActivity;
import com.dortera.starvideo.services.FileService;
import com.dortera.starvideo.small.StoreCollectionDetailActivity;
import com.dortera.starvideo.small.StoreDetailActivity;
import com.dortera.starvideo.small.mall.MallDatabase;
import com.dortera.starvideo.small.unlock.PopupListener;
import com.dortera.starvideo.small.unlock.PopupSource;
import com.dortera.starvideo.small.unlock.UnlockPopup;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareHelper;
import com.cydalin.filmorago.share.ShareItem;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.file.TaskListener;
import com.cydalin.utils.file.TaskState;
import com.cydalin.utils.image.BitmapUtils;
import com.cydalin.utils.network.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zenvanex.ads.AdConfig;

public class ShareProjectActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener, PopupListener {
    /**
     * Message codes handled in handleMessage: copy progress, with the percent in arg1, and copy
     * end, with the saved path in obj or null on failure. CameraCopyListener posts the literal
     * values 2050 and 2051, so these constants must keep those values.
     */
    private final int EXPORT_PROGRESS = 2050;
    private final int SAVE_TO_CAMERA_FINISHED = 2051;

    /**
     * Set once in initViews from the screen area: 10 for small screens, 12 otherwise. Only the
     * three bottom buttons use it.
     */
    float textSize;
    private GridView shareGrid;
    private TextView topButton;
    private TextView saveToCameraButton;
    private TextView shareMoreButton;
    private TextView mediaNameView;
    private TextView mediaDurationView;
    private TextView mediaModifyView;
    private TextView mediaSizeView;
    private TextView sharePreviewButton;
    private ShareProjectAdapter adapter;
    private ShareHelper shareHelper;
    /**
     * Built in initData as seven items in the fixed order of the ids array, so a grid position
     * indexes straight into this list in onItemClick.
     */
    List<ShareItem> shareItems;
    String mediaPath;
    Handler handler;
    /**
     * Grid label saved when an upload starts, and written back when upload progress reports 100 or
     * -1.
     */
    String uploadingItemText;
    /**
     * Read from the from_action extra, -1 if absent: 1 turns the top button into a back button,
     * and only 0 lets the unlock popup open.
     */
    private int fromAction;
    /**
     * Position of the last tapped grid item, -1 until the first tap; getChildAt uses it to find
     * the view to update for login results and upload progress.
     */
    private int selectedIndex = -1;
    private boolean exporting = false;
    /**
     * Window focus can be gained many times, for example after a dialog closes; this flag keeps
     * the popup to one showing per activity instance.
     */
    private boolean focusHandled = false;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_share);
        AdConfig.loadAndShowAds("load_an_show_share_activity", this);
        AdConfig.loadAds("show_ad_share_more", this);


        Point size = ScreenUtils.getScreenSize(this);
        // Pixel count of the screen compared against 1024 * 900 = 921600: 480x800 gives 384000 and
        // picks 10, while 720x1280 gives exactly 921600, is not below it, and picks 12.
        int windowSize = size.x * size.y;
        if (windowSize < 1024 * 900) {
            textSize = 10;
        } else {
            textSize = 12;
        }
        topButton = (TextView) findViewById(R.id.top_button);
        saveToCameraButton = (TextView) findViewById(R.id.save_to_camera);
        shareMoreButton = (TextView) findViewById(R.id.share_more);
        shareGrid = (GridView) findViewById(R.id.share_grid);
        mediaNameView = (TextView) findViewById(R.id.media_name);
        mediaDurationView = (TextView) findViewById(R.id.media_duration);
        mediaModifyView = (TextView) findViewById(R.id.media_modify);
        mediaSizeView = (TextView) findViewById(R.id.media_size);

        sharePreviewButton = (TextView) findViewById(R.id.share_preview);

        saveToCameraButton.setTextSize(textSize);
        shareMoreButton.setTextSize(textSize);
        sharePreviewButton.setTextSize(textSize);
        //bindService with InAppBillingService
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // bindService rejects implicit intents on Android 5.0 and later, so the package must be
        // set explicitly.
        serviceIntent.setPackage("com.android.vending");
        // mServiceConn is set by a field initializer when the activity is constructed, so it is
        // already non-null here.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        // Registered on every resume so FileService posts upload progress to this instance's
        // handler.
        FileService.setProgressHandler(handler);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A missing extra gives -1, so the popup opens only when the caller passed 0 explicitly.
        if (hasFocus && fromAction == 0) {
            if (!focusHandled) {
                focusHandled = true;
                // Posting 2052 instead of calling onFirstWindowFocus directly lets the popup open
                // after this focus callback has returned.
                handler.sendEmptyMessage(2052);
            }
        }
    }

    /**
     * After an export, the unlock popup of the store config shows once the config allows it today.
     */
    private void onFirstWindowFocus() {
        UnlockPopup popup = new UnlockPopup(this, PopupSource.Project);
        // The listener is set before the popup is shown, so its buttons route to onConfirm,
        // onLater, onClose and onDownload.
        popup.setListener(this);
        popup.showAt(shareGrid, true);
        popup.loadConfig();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("mediaPath");
        // Read before the project fields are filled, because it decides the top button's icon and
        // text.
        fromAction = intent.getIntExtra("from_action", -1);
        if (fromAction == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.main_btn_back_selector);
            topButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            topButton.setText(R.string.umeng_back);
        }

        mediaNameView.setText(intent.getStringExtra("mProjectName"));
        // Each project detail falls back to the none string: a null duration, or 0 for the modify
        // time and size. A file of size zero therefore also shows none.
        if (intent.getStringExtra("mProjectDuration") != null) {
            mediaDurationView.setText(getString(R.string.project_duration) + " : " +
                    intent.getStringExtra("mProjectDuration"));
        } else {
            mediaDurationView.setText(getString(R.string.project_duration) + " : " + getString(R.string.main_btn_none));
        }

        if (intent.getLongExtra("mProjectLastModifyTime", 0) != 0) {
            // The pattern writes the day without padding and the month with two digits, separated
            // by slashes.
            mediaModifyView.setText(getString(R.string.project_modify) + " : " +
                    new SimpleDateFormat("d/MM/yyyy").format(new Date(intent.getLongExtra
                            ("mProjectLastModifyTime", 0))));
        } else {
            mediaModifyView.setText(getString(R.string.project_modify) + " : " + getString(R.string.main_btn_none));
        }

        if (intent.getLongExtra("mProjectSize", 0) != 0) {
            mediaSizeView.setText(getString(R.string.project_size) + " : " +
                    FileUtils.formatFileSize(intent.getLongExtra("mProjectSize", 0)));
        } else {
            mediaSizeView.setText(getString(R.string.project_size) + " : " + getString(R.string.main_btn_none));
        }

        // Handler(this) uses the calling thread's looper and routes every message to
        // handleMessage. It must exist before onResume registers it and before any copy starts.
        handler = new Handler(this);
        shareHelper = new ShareHelper(this);
        String[] texts = new String[]{getString(R.string.share_instagram), getString(R.string.share_youtube),
                getString(R.string.share_whatsapp), getString(R.string.share_tumblr), getString(R.string.share_facebook),
                getString(R.string.share_vimeo), getString(R.string.share_email)};
        // channel ids: instagram, youtube, whatsapp, tumblr, facebook, vimeo, email
        int[] ids = new int[]{1948, 1946, 1947, 1951, 1945, 1949, -1945};
        shareItems = new ArrayList<>();
        // texts and ids are parallel arrays and must keep the same length and order. Only 1945,
        // 1949 and 1951 get a stored account name, the same ids that checkLoginAndShare sends
        // through login.
        for (int i = 0; i < texts.length; i++) {
            ShareItem ite = new ShareItem();
            ite.setChannelId(ids[i]);
            ite.setTitle(texts[i]);
            if (ids[i] == 1945) {
                ite.setAccountName(PrefUtils.getString("facebookName", ""));
            } else if (ids[i] == 1949) {
                ite.setAccountName(PrefUtils.getString("vimeoName", ""));
            } else if (ids[i] == 1951) {
                ite.setAccountName(PrefUtils.getString("tumblrName", ""));
            } else {
                ite.setAccountName("");

            }

            shareItems.add(ite);
        }
        adapter = new ShareProjectAdapter(this, this);
        // The grid shows the items; onItemClick then matches a tapped position back to shareItems
        // by index.
        shareGrid.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        topButton.setOnClickListener(this);
        shareMoreButton.setOnClickListener(this);
        sharePreviewButton.setOnClickListener(this);
        saveToCameraButton.setOnClickListener(this);
        // The activity handles every click itself: onClick dispatches on the view id and
        // onItemClick dispatches on the item title.
        shareGrid.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_button:
                backToProjects();
                break;
            case R.id.share_more:
                shareHelper.shareMore(mediaPath);
                trackerpro.logEvent("Share", "more");
                // Shows the ad loaded under the same key in initViews.
                zenvanex.ads.AdConfig.showAds("show_ad_share_more", this);
                break;
            case R.id.share_preview:
                Intent previewIntent = new Intent(this, EditProPreviewActivity.class);

                ArrayList<MediaData> list = new ArrayList<>();
                MediaData item = new MediaData();
                // The preview screen receives a one-item list holding the path after
                // ShareUtils.toMediaPath, under the mediaListOne extra.
                String path = ShareUtils.toMediaPath(mediaPath);
                item.setPath(path);
                list.add(item);
                previewIntent.putExtra("mediaListOne", list);


                startActivity(previewIntent);
                trackerpro.logEvent("Share", "preview");
                break;
            case R.id.save_to_camera:
                // The exporting flag blocks a second copy until SAVE_TO_CAMERA_FINISHED clears it,
                // which the copy sends when it ends or fails.
                if (!exporting) {
                    exporting = true;
                    saveToCameraButton.setSelected(true);
                    new Thread(new SaveToCameraTask(this)).start();
                }
                break;
        }
    }

    /**
     * Builds the target file name from the project name and its modify date, then tries suffixes
     * _1, _2, and so on until no file exists. If the project's name_date_1.mp4 is already there,
     * the result is name_date_2.mp4. A missing modify time formats as the epoch day, and a missing
     * name becomes the text null through string concatenation. It runs on the copy thread.
     */
    final String buildExportPath() {
        String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera";
        String fileName = getIntent().getStringExtra("mProjectName") + "_" +
                new SimpleDateFormat("yyyy_MM_dd").format(new Date(getIntent()
                        .getLongExtra("mProjectLastModifyTime", 0)));
        path = path + File.separator + fileName;
        int index = 1;
        while (true)//avoid same name
        {
            String newPath = path + "_" + index + ".mp4";
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                path = newPath;
                break;
            }
            index++;
        }
        return path;
    }

    @Override
    public void onConfirm(UnlockPopup popup) {
        popup.onUnlockSucceeded();
        if (popup.getItem() != null) {
            MallDatabase.getInstance().addLock(popup.getItem().getFileName(), popup.getItem().getGroupId());
        }
        updateShowStats();
    }

    @Override
    public void onLater(UnlockPopup popup) {
        // Unlike onClose, this dismisses the popup without touching the show statistics.
        popup.dismiss();
    }

    @Override
    public void onClose(UnlockPopup popup) {
        popup.dismiss();
        updateShowStats();
    }


    @Override
    public void onDownload(UnlockPopup popup, PopupSource source) {
        // Only popups from the project source open a store page: the collection group goes to the
        // collection detail screen and any other group to the item detail screen. The popup is
        // dismissed in every case.
        if (source.equals(PopupSource.Project)) {
            if (popup.getItem() != null) {
                if ("collection".equals(popup.getItem().getGroupId())) {
                    Intent intent = new Intent(this, StoreCollectionDetailActivity.class);
                    intent.putExtra("mallInfo", popup.getItem());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, StoreDetailActivity.class);
                    intent.putExtra("mallInfo", popup.getItem());
                    startActivity(intent);
                }
            }
        }
        popup.dismiss();
    }

    /**
     * Resets export_count to 0, increments show_count, and stores today's date as yyyy-MM-dd under
     * show_time, all in PrefUtils.
     */
    public void updateShowStats() {
        int showCount = PrefUtils.getInt("show_count", 0);
        String lastTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        PrefUtils.putInt("export_count", 0);
        PrefUtils.putInt("show_count", showCount + 1);
        PrefUtils.putString("show_time", lastTime);
    }

    /**
     * Matches the title case-insensitively against the same strings that initData uses. Unmatched
     * text leaves dw null, which clears the top drawable of the view.
     */
    public void setShareIcon(String text, TextView tv) {
        Drawable dw = null;
        if (getString(R.string.share_instagram).equalsIgnoreCase(text)) {
            dw = BitmapUtils.createPressedSelector(this, R.mipmap.share_instagram_normal,
                    R.mipmap.share_instagram_pressed);
        } else if (getString(R.string.share_youtube).equalsIgnoreCase(text)) {
            dw = BitmapUtils.createPressedSelector(this, R.mipmap.share_youtube_normal,
                    R.mipmap.share_youtube_pressed);
        } else if (getString(R.string.share_whatsapp).equalsIgnoreCase(text)) {
            dw = BitmapUtils.createPressedSelector(this, R.mipmap.share_whatsapp_normal,
                    R.mipmap.share_whatsapp_pressed);
        } else if (getString(R.string.share_facebook).equalsIgnoreCase(text)) {
            dw = BitmapUtils.createPressedSelector(this, R.mipmap.share_facebook_normal,
                    R.mipmap.share_facebook_pressed);
        } else if (getString(R.string.share_vimeo).equalsIgnoreCase(text)) {
            dw = BitmapUtils.createPressedSelector(this, R.mipmap.share_vimeo_normal,
                    R.mipmap.share_vimeo_pressed);
        } else if (getString(R.string.share_email).equalsIgnoreCase(text)) {
            dw = BitmapUtils.createPressedSelector(this, R.mipmap.share_email_normal,
                    R.mipmap.share_email_pressed);
        } else if (getString(R.string.share_tumblr).equalsIgnoreCase(text)) {
            dw = BitmapUtils.createPressedSelector(this, R.mipmap.share_t_normal,
                    R.mipmap.share_t_pressed);
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Saved before the bounds check, so an out-of-range position still replaces the index that
        // later upload messages use.
        selectedIndex = i;
        if (shareItems.size() > i && i >= 0) {
            String text = shareItems.get(i).getTitle();
            // Dispatch goes by title, not by channel id. setShareId comes first because
            // isAppInstalled and share take no id and act on the one just set.
            if (getString(R.string.share_instagram).equalsIgnoreCase(text)) {
                shareHelper.setShareId(1948);
                if (shareHelper.isAppInstalled()) {
                    shareHelper.share(mediaPath);
                    trackerpro.logEvent("Share", "instagram");
                } else {
                    // The toast is skipped while the activity is finishing so that no window opens
                    // over a closing screen.
                    if (!isFinishing()) {
                        WindowToast.makeTextRes(this, R.string.instagram_notice, 2000).show();
                    }
                }
            } else if (getString(R.string.share_youtube).equalsIgnoreCase(text)) {
                shareHelper.setShareId(1946);
                if (shareHelper.isAppInstalled()) {
                    shareHelper.share(mediaPath);
                    trackerpro.logEvent("Share", "youtube");
                } else {
                    if (!isFinishing()) {
                        WindowToast.makeTextRes(this, R.string.youtube_notice, 2000).show();
                    }
                }
            } else if (getString(R.string.share_whatsapp).equalsIgnoreCase(text)) {
                shareHelper.setShareId(1947);
                if (shareHelper.isAppInstalled()) {
                    shareHelper.share(mediaPath);
                    trackerpro.logEvent("Share", "whatsapp");
                } else {
                    if (!isFinishing()) {
                        WindowToast.makeTextRes(this, R.string.whatsapp_notice, 2000).show();
                    }
                }
            } else if (getString(R.string.share_facebook).equalsIgnoreCase(text)) {
                // Facebook falls back to the login and upload path when its app is missing,
                // instead of showing a toast, and logs the event either way.
                shareHelper.setShareId(1945);
                if (shareHelper.isAppInstalled()) {
                    shareHelper.share(mediaPath);
                } else {
                    checkLoginAndShare(view);
                }
                trackerpro.logEvent("Share", "facebook");
            } else if (getString(R.string.share_vimeo).equalsIgnoreCase(text)) {
                // Vimeo never checks for an app and always goes through login and upload.
                shareHelper.setShareId(1949);
                checkLoginAndShare(view);
                trackerpro.logEvent("Share", "vimeo");
            } else if (getString(R.string.share_email).equalsIgnoreCase(text)) {
                // Email needs no channel id or installed-app check.
                shareHelper.shareByEmail(mediaPath);
                trackerpro.logEvent("Share", "email");
            } else if (getString(R.string.share_tumblr).equalsIgnoreCase(text)) {
                shareHelper.setShareId(1951);
                if (shareHelper.isAppInstalled()) {
                    shareHelper.share(mediaPath);
                    trackerpro.logEvent("Share", "tumblr");
                } else {
                    if (!isFinishing()) {
                        WindowToast.makeTextRes(this, R.string.tumblr_notice, 2000).show();
                    }
                }
            }
        }
    }

    protected void starttaiomegoaugust() {
    }

    protected void starttaiomegodecemberjuly() {
    }

    /**
     * Needs a network connection first. Then, for the current share id, a stored non-empty account
     * name uploads at once; otherwise ShareLoginActivity opens with request code 2048, and
     * onActivityResult resumes the upload. Ids other than 1945, 1949 and 1951 do nothing.
     */
    private void checkLoginAndShare(View view) {
        boolean network = NetworkUtils.isNetworkAvailable(this);
        if (!network) {
            if (!isFinishing()) {
                WindowToast.makeTextRes(this, R.string.common_net_error, 2000).show();
            }
            return;
        }
        switch (shareHelper.getShareId()) {
            case 1945:
                if (!"".equals(PrefUtils.getString("facebookName", ""))) {
                    startUpload(view);
                } else {
                    Intent intent = new Intent(this, ShareLoginActivity.class);
                    intent.putExtra("shareId", shareHelper.getShareId());
                    startActivityForResult(intent, 2048);
                }
                break;
            case 1949:
                if (!"".equals(PrefUtils.getString("vimeoName", ""))) {
                    startUpload(view);
                } else {
                    Intent intent = new Intent(this, ShareLoginActivity.class);
                    intent.putExtra("shareId", shareHelper.getShareId());
                    startActivityForResult(intent, 2048);
                }
                break;
            case 1951:
                if (!"".equals(PrefUtils.getString("tumblrName", ""))) {
                    startUpload(view);
                } else {
                    Intent intent = new Intent(this, ShareLoginActivity.class);
                    intent.putExtra("shareId", shareHelper.getShareId());
                    startActivityForResult(intent, 2048);
                }
                break;
        }
    }


    /**
     * The selected state of the grid item's text marks an upload in progress, so a second tap
     * during an upload only shows the waiting toast. The label is saved before the text turns into
     * percentages.
     */
    private void startUpload(View view) {
        TextView tv = ((TextView) view.findViewById(R.id.grid_item_text));
        uploadingItemText = tv.getText().toString();
        if (!tv.isSelected()) {
            tv.setSelected(true);
            FileService.startUpload(this, shareHelper.getShareId(), "", mediaPath);
        } else {
            if (!isFinishing()) {
                WindowToast.makeTextRes(this, R.string.share_waiting, 2000).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login, the label shows the new account name, and startUpload then
        // saves that name as the label to restore.
        if (requestCode == 2048 && resultCode == Activity.RESULT_OK) {
            // getChildAt takes a visible child index, so the selected item must still be on
            // screen at selectedIndex; otherwise nothing is updated.
            View view = shareGrid.getChildAt(selectedIndex);
            if (view == null) {
                return;
            }
            TextView tvName = (TextView) view.findViewById(R.id.grid_item_text);
            switch (shareHelper.getShareId()) {
                case 1949:
                    tvName.setText(PrefUtils.getString("vimeoName", ""));
                    break;
                case 1945:
                    tvName.setText(PrefUtils.getString("facebookName", ""));
                    break;
                case 1951:
                    tvName.setText(PrefUtils.getString("tumblrName", ""));
                    break;
            }
            startUpload(view);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EXPORT_PROGRESS: {
                long progress = msg.arg1;
                // Percent from CameraCopyListener, shown on the save button while copying.
                saveToCameraButton.setText(progress + "%");
                break;
            }
            case SAVE_TO_CAMERA_FINISHED: {
                // Clearing the flag here is what lets onClick start another copy.
                exporting = false;
                saveToCameraButton.setSelected(false);
                saveToCameraButton.setText(R.string.share_save_to_camera);
                // A failed copy comes without a path: nothing was saved.
                String path = (String) msg.obj;
                if (path != null) {
                    WindowToast.makeText(this, getString(R.string.share_save_to_camera_notice, path), 3000).show();
                    MediaPaths.scanMediaFile(this, path);
                }
                break;
            }
            // Upload progress from FileService for the grid item at selectedIndex: -1 means
            // failure, 100 means success, and any other value is shown as a percent. If that item
            // is not a visible child, the message is dropped.
            case 2049: {
                View view = shareGrid.getChildAt(selectedIndex);
                if (view != null) {
                    TextView tv = ((TextView) view.findViewById(R.id.grid_item_text));
                    // Marked selected on every update, so startUpload treats the item as busy
                    // until the end values clear it.
                    tv.setSelected(true);
                    long progress = msg.arg1;
                    if (progress == -1) {
                        tv.setSelected(false);
                        tv.setText(uploadingItemText);
                        if (!isFinishing()) {
                            WindowToast.makeTextRes(this, R.string.share_upload_fail, 2000).show();
                        }
                    } else {
                        tv.setText(progress + "%");
                        if (progress == 100) {
                            tv.setSelected(false);
                            tv.setText(uploadingItemText);
                            if (!isFinishing()) {
                                WindowToast.makeTextRes(this, R.string.share_upload_succed, 2000).show();
                            }
                        }
                    }
                }
                break;
            }
            case 2052: {
                // Sent only once, from onWindowFocusChanged.
                onFirstWindowFocus();
                break;
            }
        }
        return true;
    }

    /**
     * Finishing after navigating keeps this screen off the back stack; both the top button and the
     * back key end here.
     */
    public void backToProjects() {
        Intent xe = new Intent(this, ProjectActivity.class);
        ActivityNavigator.navigate(this, ProjectActivity.class, xe);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it always goes to the project list instead of default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backToProjects();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private ServiceConnection mServiceConn = new BillingServiceConnection(this);

    static class BillingServiceConnection implements ServiceConnection {

      /**
       * The connection holds the activity directly, through an explicit reference passed to the
       * constructor.
       */
      final ShareProjectActivity activity;

      BillingServiceConnection(ShareProjectActivity shareprojectactivity) {
        activity = shareprojectactivity;
      }

      @Override
      public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      }

      @Override
      public void onServiceDisconnected(ComponentName componentname) {
      }
    }

    /**
     * Runs on the thread started from onClick. It takes the path and the source from the activity,
     * copies the file with a progress listener, and logs the event after copyFile returns.
     */
    static class SaveToCameraTask implements Runnable {

      final ShareProjectActivity activity;

      SaveToCameraTask(ShareProjectActivity shareprojectactivity) {
        activity = shareprojectactivity;
      }

      @Override
      public void run() {
        String path = activity.buildExportPath();
        CameraCopyListener listener = new CameraCopyListener(this, path);
        FileUtils.copyFile(activity.mediaPath, path, true, listener);
        trackerpro.logEvent("Share", "camera roll");
      }

        /**
         * Turns copy callbacks into handler messages. The callbacks arrive on the copying side,
         * and handler.sendMessage delivers them to the handler's thread for UI updates.
         */
        static class CameraCopyListener
              implements TaskListener {

          final SaveToCameraTask outerTask;
          final String path;
          int percent;
          /**
           * Next percent worth reporting: a message goes out only when percent reaches it, and
           * then it moves to percent + 1. Updates at 0, 0, 1, 3, 2 therefore send 0, 1 and 3 only,
           * so each value is sent at most once and the shown progress never goes back.
           */
          int tempPercent;

          CameraCopyListener(SaveToCameraTask task, String str)
          {
              outerTask = task;
              path = str;
              percent = 0;
              tempPercent = 0;
          }

          @Override
          public boolean onTaskUpdate(TaskState taskstate, long max, long current)
          {
              if (taskstate == TaskState.TYPE_DOING) {
                  // A non-positive max or current counts as 0 percent, which also avoids dividing
                  // by zero.
                  if (max <= 0L || current <= 0L) {
                      percent = 0;
                  } else {
                      // Multiplying before dividing keeps the whole percent: 512 of 2048 gives
                      // 51200 / 2048 = 25, where 512 / 2048 first would give 0.
                      percent = (int) (100L * current / max);
                  }
                  if (percent >= tempPercent) {
                      tempPercent = percent + 1;
                      Message message = outerTask.activity.handler.obtainMessage(2050);
                      message.arg1 = percent;
                      outerTask.activity.handler.sendMessage(message);
                  }
              } else if (taskstate == TaskState.TYPE_FINISH) {
                  Message message1 = outerTask.activity.handler.obtainMessage(2051);
                  message1.arg1 = 100;
                  // The path lets handleMessage show the saved location; a non-null obj is how it
                  // tells success from failure.
                  message1.obj = path;
                  outerTask.activity.handler.sendMessage(message1);
              } else if (taskstate == TaskState.TYPE_FAIL) {
                  // A failed copy ends the save too, with no path: the button is free again.
                  outerTask.activity.handler.sendEmptyMessage(2051);
              }
              return true;
          }
        }
    }
}
