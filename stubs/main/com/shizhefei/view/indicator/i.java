package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A stand-in for the indicator library's fragment pager adapter, not that library, under the
 * short name its callers use. Subclasses give the count (a()), each tab's view
 * (a(int, View, ViewGroup)), each page's fragment (a(int)) and, optionally, a page's position
 * after a change (a(Object), as PagerAdapter.getItemPosition: -2 rebuilds the page).
 */
public abstract class i {
    final PagerAdapter pagerAdapter;
    h owner;

    public i(FragmentManager fragmentManager) {
        pagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return a(position);
            }

            @Override
            public int getCount() {
                return a();
            }

            @Override
            public int getItemPosition(Object object) {
                return a(object);
            }
        };
    }

    public abstract int a();

    public abstract View a(int position, View convertView, ViewGroup container);

    public abstract Fragment a(int position);

    public int a(Object object) {
        return PagerAdapter.POSITION_UNCHANGED;
    }

    /** Tells the pager and the tabs that the pages changed. */
    public void notifyDataSetChanged() {
        pagerAdapter.notifyDataSetChanged();
        if (owner != null) owner.showTabs();
    }
}
