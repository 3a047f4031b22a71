package com.dortera.starvideo.screens;

import android.support.v4.app.Fragment;
import android.support.v4.app.ad;
import android.support.v4.app.y;

/**
 * Pager adapter over the activity's tabFragments; an index outside the list or a null list gives
 * null.
 */
class AlbumPagerAdapter extends ad {

    final AlbumDeviceActivity activity;

    public AlbumPagerAdapter(AlbumDeviceActivity activity, y fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment a(int arg0) {
        if (activity.tabFragments == null || activity.tabFragments.size() <= arg0 || arg0 < 0) {
            return null;
        }
        return activity.tabFragments.get(arg0);
    }

    @Override
    public int b() {
        // A null list counts as zero pages.
        return activity.tabFragments != null ? activity.tabFragments.size() : 0;
    }
}
