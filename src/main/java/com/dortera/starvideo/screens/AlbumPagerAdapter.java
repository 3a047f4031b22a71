/*
 * Supplies the album screen's pager with the fragments held in the activity's tabFragments list:
 * each page is the list element at that index, and the page count is the list size.
 */
package com.dortera.starvideo.screens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class AlbumPagerAdapter extends FragmentPagerAdapter {

    final AlbumDeviceActivity activity;

    public AlbumPagerAdapter(AlbumDeviceActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int arg0) {
        // A null list or an index outside 0 to size minus 1 yields null instead of throwing.
        if (activity.tabFragments == null || activity.tabFragments.size() <= arg0 || arg0 < 0) {
            return null;
        }
        return activity.tabFragments.get(arg0);
    }

    @Override
    public int getCount() {
        return activity.tabFragments != null ? activity.tabFragments.size() : 0;
    }
}
