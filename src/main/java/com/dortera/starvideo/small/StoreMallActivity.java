/*
 * Store mall screen with a tab indicator above a view pager: initViews builds the localized tab
 * titles, styles the indicator, joins it to the pager through MallPagerAdapter and opens the tab
 * named by the intent's fromType, initData sets a background bitmap, and bindListeners makes the
 * cancel button close the screen. bindListeners relies on cancelButton having been found in
 * initViews.
 */
package com.dortera.starvideo.small;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.h;
import com.dortera.starvideo.base.BaseActivity2;
import com.dortera.starvideo.base.WSApplication;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.utils.device.ScreenUtils;

public class StoreMallActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Tab keys in page order; each key is handed to its page's MallFragment and must line up with
     * tabTitles at the same index.
     */
    String[] tabKeys = new String[]{"featured", "collection", "filter", "overlay", "element", "content"};
    String[] tabTitles;
    LayoutInflater inflater;

    private FixedIndicatorView indicatorView;
    private h indicatorHelper;
    private RecyclingImageView backgroundImage;
    private View cancelButton;

    /**
     * The starting value 1 is replaced in initViews by the intent extra, which falls back to 0
     * when absent.
     */
    public int fromType = 1;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_store_mall);

        // Titles follow the order of tabKeys: featured, collections, filters, overlays, elements,
        // others.
        tabTitles = new String[]{getString(R.string.store_featured),
                getString(R.string.store_collections), getString(R.string.main_btn_filters), getString(R.string.main_btn_overlays),
                getString(R.string.main_btn_elements), getString(R.string.store_others)};
        ViewPager MviewPager = (ViewPager) findViewById(R.id.mall_view_pager);
        indicatorView = (FixedIndicatorView) findViewById(R.id.mall_indicator);
        backgroundImage = (RecyclingImageView) findViewById(R.id.background_img);
        indicatorView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        com.shizhefei.view.indicator.a.a_2 sBar = new com.shizhefei.view.indicator.a.a_2(this,
                getResources().getColor(R.color.commom_maincolor_blue), ScreenUtils.dpToPx(this, 2));
        sBar.b(ScreenUtils.dpToPx(this, 40));
        indicatorView.setScrollBar(sBar);
        cancelButton = (View) findViewById(R.id.button_cancel);
        indicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.b.a_2().a(this, R.color.commom_maincolor_blue, R.color.commom_maincolor_white));

        // A limit of tabKeys.length - 1, which is 5, keeps all six pages alive once created, so
        // switching tabs does not recreate their fragments.
        MviewPager.setOffscreenPageLimit(tabKeys.length - 1);
        indicatorHelper = new h(indicatorView, MviewPager);
        inflater = LayoutInflater.from(this.getApplicationContext());
        MallPagerAdapter adapter = new MallPagerAdapter(StoreMallActivity.this, getSupportFragmentManager());
        // The adapter reads tabTitles, tabKeys and inflater, so all three are set before it is
        // attached here.
        indicatorHelper.a(adapter);

        Intent intent = getIntent();
        // fromType is the starting tab index, e.g. 2 opens the filter tab and a missing extra
        // opens featured at 0.
        fromType = intent.getIntExtra("fromType", 0);
        MviewPager.setCurrentItem(fromType);
    }

    @Override
    protected void initData() {
        super.initData();

        // The image is set only for a non-null, unrecycled bitmap; otherwise the image view keeps
        // whatever it showed before.
        Bitmap bitmap = WSApplication.getInstance().getBitmap(R.mipmap.connect_screen_video_first, 4);
        if (bitmap != null && !bitmap.isRecycled())
            backgroundImage.setImageBitmap(bitmap);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is handled, and it simply finishes the activity.
        switch (view.getId()) {
            case R.id.button_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
