/*
 * Passes each page selection in the resource detail pager to the activity's handlePageSelected
 * with the new page index; scroll state and offset callbacks are ignored.
 */
package com.dortera.starvideo.small;

import android.support.v4.view.ViewPager;

class DetailPageChangeListener implements ViewPager.OnPageChangeListener {
    final StoreDetailActivity activity;

    DetailPageChangeListener(StoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        activity.handlePageSelected(arg0);
    }
}
