/*
 * Remembers paging in the collection detail pager: on page selection it stores the page index for
 * the current category and refreshes the page; scroll callbacks are ignored.
 */
package com.dortera.starvideo.small;

import android.support.v4.view.ViewPager;

class CollectionPageChangeListener implements ViewPager.OnPageChangeListener {
    final StoreCollectionDetailActivity activity;

    CollectionPageChangeListener(StoreCollectionDetailActivity activity) {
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
        // Keyed by category, so each category keeps its own last page, e.g. selecting page 2 while
        // category 1 is chosen stores 1 -> 2.
        activity.pagePositions.put(activity.selectedCategory, arg0);
        activity.refreshCurrentPage();
    }
}
