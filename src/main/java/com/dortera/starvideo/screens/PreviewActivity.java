/*
 * Shows media items full screen in a pager, with a horizontal thumbnail strip and a checkbox that
 * marks the item on screen. Items normally come from the application's shared list: its first
 * element is taken off while previewing and put back in front on exit. If that list is empty, a
 * list passed in the intent is shown instead, without checkbox, counter or strip. currentIndex
 * follows the pager and drives the checkbox, the counter text and each item's current flag.
 * finishWithResult writes the list back, detaches the adapters and clears the preview cache before
 * closing.
 */
package com.dortera.starvideo.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortera.starvideo.base.BaseActivity2;
import com.dortera.starvideo.base.WSApplication;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.imagecache.ImageRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PreviewActivity extends BaseActivity2 implements
        Handler.Callback, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Either the shared list without its first element or the list from the intent extra; the
     * pager position indexes into it directly.
     */
    ArrayList<MediaData> mediaList;//"mediaListOne"
    Handler handler;
    /**
     * The longer screen side, reduced by 80 dp when the shared list is used.
     */
    int maxSize = 0;
    private TextView cancelView;
    private CheckBox selectCheckBox;
    ViewPager pager;
    int currentIndex;
    /**
     * onPageSelected shows a failure toast for any position held in this list.
     */
    ArrayList<Integer> selectedIndexes;
    private TextView countView;
    private PreviewRecyclerAdapter thumbnailAdapter;
    private PreviewPagerAdapter pageAdapter;
    private RecyclerView thumbnailList;
    int initialIndex;
    private MediaData firstMedia;

    @Override
    protected void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_preview);

        cancelView = (TextView) findViewById(R.id.top_button_cancel);
        selectCheckBox = (CheckBox) findViewById(R.id.top_button_check);

        pager = (ViewPager) findViewById(R.id.show_image);
        countView = (TextView) findViewById(R.id.preview_text);
        thumbnailList = (RecyclerView) findViewById(R.id.horizontal_recylerview);
    }

    @Override
    protected void initData() {
        handler = new Handler(this);
        Intent intent = getIntent();
        selectedIndexes = new ArrayList<>();
        mediaList = WSApplication.getInstance().getMediaList();
        Point size = ScreenUtils.getScreenSize(PreviewActivity.this);
        // Takes the larger of the two dimensions, so the value does not depend on orientation.
        maxSize = size.y > size.x ? size.y : size.x;
        if (mediaList != null && mediaList.size() > 0) {
            maxSize -= ScreenUtils.dpToPx(PreviewActivity.this, 80);
            firstMedia = mediaList.remove(0);
            // The requested position is reduced by one because the first element was removed;
            // position 3 becomes index 2. The default 0 becomes -1, which the bounds checks below
            // skip.
            initialIndex = intent.getIntExtra("position", 0) - 1;
            currentIndex = initialIndex;
            pageAdapter = new PreviewPagerAdapter(this, fragmentManager);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(currentIndex);
            // The counter shows a 1-based index over the shortened list's size.
            countView.setText(getString(R.string.preview_selected_count, currentIndex + 1, mediaList.size()));
            if (currentIndex >= 0 && mediaList.size() > currentIndex) {
                selectCheckBox.setChecked(mediaList.get(currentIndex).isChecked());
            }

            updateSelectionFlags();

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            // Size the thumbnail strip to fit all items
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnailList.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // Gives 50 dp per item, so 6 items make the strip 300 dp wide in pixels.
            params.width = ScreenUtils.dpToPx(PreviewActivity.this, mediaList.size() * 50);
            thumbnailList.setLayoutParams(params);

            thumbnailList.setHasFixedSize(true);
            thumbnailList.setLayoutManager(layoutManager);

            thumbnailAdapter = new PreviewRecyclerAdapter(
                    PreviewActivity.this);
            thumbnailList.setAdapter(thumbnailAdapter);
            // When the current index is above 1, the strip scrolls to the item just before it.
            if (currentIndex > 1) {
                thumbnailList.scrollToPosition(currentIndex - 1);
            }
        } else {
            // Fallback path: the intent list is shown on its own, and its controls are hidden.
            mediaList = intent.getParcelableArrayListExtra("mediaListOne");
            selectCheckBox.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            thumbnailList.setVisibility(View.GONE);
            if (mediaList != null && mediaList.size() > 0) {
                initialIndex = 0;
                currentIndex = initialIndex;
                pageAdapter = new PreviewPagerAdapter(this, fragmentManager);
                pager.setAdapter(pageAdapter);
                pager.setCurrentItem(currentIndex);
                countView.setText(getString(R.string.preview_selected_count, currentIndex + 1, mediaList.size()));
                if (currentIndex >= 0 && mediaList.size() > currentIndex) {
                    selectCheckBox.setChecked(mediaList.get(currentIndex).isChecked());
                }
            }
        }
    }


    @Override
    protected void bindListeners() {
        cancelView.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
        selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The bounds check keeps an index of -1 or one past the list from reaching get().
                if (currentIndex >= 0 && mediaList.size() > currentIndex) {
                    mediaList.get(currentIndex).setChecked(isChecked);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_button_cancel:
                finishWithResult();
                break;


            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishWithResult, so the removed first item is restored to the
        // shared list.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        ArrayList<MediaData> newList = new ArrayList<>();
        // With the intent fallback firstMedia stays null, so nothing is put back at the front of
        // the shared list.
        if (firstMedia != null) {
            newList.add(firstMedia);
        }
        if (mediaList != null) {
            newList.addAll(mediaList);
        }
        // The shared list is replaced by the rebuilt one; the result intent itself carries no
        // extras.
        WSApplication.getInstance().setMediaList(newList);

        setResult(RESULT_OK, data);
        // Detaching both adapters comes before the preview cache is cleared.
        if(thumbnailList != null){
            thumbnailList.setAdapter(null);
        }
        if(pager != null){
            pager.setAdapter(null);
        }
        WSApplication.getInstance().clearPreviewCache();
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager position maps straight onto mediaList, since the removed first item has no
        // page.
        currentIndex = position;
        if (currentIndex >= 0 && mediaList.size() > currentIndex) {
            selectCheckBox.setChecked(mediaList.get(position).isChecked());
        }
        countView.setText(getString(R.string.preview_selected_count, currentIndex + 1, mediaList.size()));

        updateSelectionFlags();
        if (thumbnailList != null)
            thumbnailList.scrollToPosition(currentIndex);
        if (thumbnailAdapter != null)
            thumbnailAdapter.notifyDataSetChanged();
        // Shows the toast for two seconds, unless the activity is already closing.
        if (selectedIndexes.contains(position) && !isFinishing()) {
            WindowToast.makeTextRes(PreviewActivity.this,
                    R.string.preview_picture_fail, 2000).show();
        }
    }

    /**
     * Flags only the item at currentIndex as current. It is skipped when the index is past the
     * list end, and an index of -1 clears the flag on every item.
     */
    private void updateSelectionFlags() {
        if (mediaList != null && mediaList.size() > currentIndex) {
            for (int index = 0; index < mediaList.size(); index++) {
                if (index == currentIndex) {
                    mediaList.get(index).setCurrent(true);
                } else {
                    mediaList.get(index).setCurrent(false);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // A thumbnail finished loading: the strip view tagged with the request URL gets the
            // cached bitmap, or the default image if that bitmap is missing or recycled.
            case 0x5001:
                ImageRequest request = (ImageRequest) msg.obj;
                if (thumbnailList != null) {
                    ImageView imageView = (ImageView) thumbnailList
                            .findViewWithTag(request.getUrl());

                    if (imageView != null) {
                        WeakReference<Bitmap> currentBitmap = new WeakReference<>((Bitmap) WSApplication.getInstance()
                                .getBitmapCache().get(request.getCacheKey()));
                        if (currentBitmap.get() != null
                                && !currentBitmap.get().isRecycled()) {
                            imageView.setImageBitmap(currentBitmap.get());
                        } else {
                            imageView
                                    .setImageResource(R.mipmap.main_clip_img_default);
                        }
                    }
                }
                break;

            // A thumbnail failed to load, so its tagged view shows the default image.
            case 0x5002:
                request = (ImageRequest) msg.obj;
                if (thumbnailList != null) {
                    ImageView imageView = (ImageView) thumbnailList
                            .findViewWithTag(request.getUrl());

                    if (imageView != null) {
                        imageView
                                .setImageResource(R.mipmap.main_clip_img_default);
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Exposes the index of the item on screen, which follows the pager through onPageSelected.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

}
