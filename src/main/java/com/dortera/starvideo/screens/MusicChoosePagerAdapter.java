/*
 * Supplies the music chooser's pager with the fragments held in the activity's fragments list:
 * each page is the list element at that index, and the page count is the list size.
 */
package com.dortera.starvideo.screens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class MusicChoosePagerAdapter extends FragmentPagerAdapter {

    final MusicChooseActivity activity;

    public MusicChoosePagerAdapter(MusicChooseActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int arg0) {
        // A null list or an index outside 0 to size minus 1 yields null instead of throwing.
        if (activity.fragments == null || activity.fragments.size() <= arg0 || arg0 < 0) {
            return null;
        }
        return activity.fragments.get(arg0);

    }

    @Override
    public int getCount() {
        return activity.fragments != null ? activity.fragments.size() : 0;
    }

}
