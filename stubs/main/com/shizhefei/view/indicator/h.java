package com.shizhefei.view.indicator;

import android.support.v4.view.ViewPager;

/**
 * A stand-in for the indicator library's indicator-and-pager helper, not that library, under the
 * short name its callers use: a(adapter) gives the pager its pages and the indicator its tabs;
 * a tab's tap switches the pager and the indicator follows the pager as it scrolls.
 */
public class h {
    private final FixedIndicatorView indicator;
    private final ViewPager pager;
    private i adapter;

    public h(FixedIndicatorView indicator, ViewPager pager) {
        this.indicator = indicator;
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                h.this.indicator.setCurrent(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                h.this.indicator.setCurrent(position, 0);
            }
        });
    }

    /** Sets the adapter: its fragments go to the pager, its tab views to the indicator. */
    public void a(i adapter) {
        this.adapter = adapter;
        adapter.owner = this;
        pager.setAdapter(adapter.pagerAdapter);
        showTabs();
    }

    void showTabs() {
        indicator.setTabs(adapter, this);
        indicator.setCurrent(pager.getCurrentItem(), 0);
    }

    void select(int position) {
        pager.setCurrentItem(position);
    }
}
