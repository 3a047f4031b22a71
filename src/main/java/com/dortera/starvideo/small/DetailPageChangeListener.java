package com.dortera.starvideo.small;

import android.support.v4.view.dp;

/**
 * Scroll and state callbacks are left empty.
 */
class DetailPageChangeListener implements dp {
    final StoreDetailActivity activity;

    DetailPageChangeListener(StoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(int arg0) {
    }

    @Override
    public void a(int arg0, float arg1, int arg2) {
    }

    /**
     * Page selection is passed on whole to the activity.
     */
    @Override
    public void a(int arg0) {
        activity.handlePageSelected(arg0);
    }
}
