/*
 * Creates one PreviewFragment per entry of the preview activity's mediaList. Each fragment gets
 * the activity's initialIndex, its own page index and maxSize, and is given that entry's
 * MediaData.
 */
package com.dortera.starvideo.screens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dortera.starvideo.fragment.PreviewFragment;
import com.cydalin.filmorago.share.MediaData;

/**
 * 预览界面的界面滑动的适配器
 */
class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    final PreviewActivity activity;

    public PreviewPagerAdapter(PreviewActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int arg0) {
        // A null list or an index outside the list yields null instead of throwing.
        if (activity.mediaList == null || activity.mediaList.size() <= arg0 || arg0 < 0) {
            return null;
        }
        PreviewFragment pFragment = PreviewFragment.newInstance(activity.initialIndex, arg0, activity.maxSize);
        MediaData mediaData = activity.mediaList.get(arg0);
        pFragment.setMediaData(mediaData);
        return pFragment;
    }

    @Override
    public int getItemPosition(Object paramObject) {
        // Returning -2, PagerAdapter.POSITION_NONE, makes the pager drop every page on
        // notifyDataSetChanged, so fragments are rebuilt from the current mediaList.
        return -2;
    }

    @Override
    public int getCount() {
        return activity.mediaList != null ? activity.mediaList.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
