package com.dortera.starvideo.small;

import android.support.v4.view.dp;

/**
 * Only page selection matters; scroll and state callbacks do nothing.
 */
class CollectionPageChangeListener implements dp {
    final StoreCollectionDetailActivity activity;

    CollectionPageChangeListener(StoreCollectionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(int arg0) {
    }

    @Override
    public void a(int arg0, float arg1, int arg2) {
    }

    /**
     * Remembers the page picked for the current category, then redraws that page.
     */
    @Override
    public void a(int arg0) {
        activity.pagePositions.put(activity.selectedCategory, arg0);
        activity.refreshCurrentPage();
    }
}
