/*
 * Feeds the store mall's tabbed pager: the page count and tab labels come from the activity's
 * tabTitles, and each page is a MallFragment told through its arguments which tab key it shows.
 */
package com.dortera.starvideo.small;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.i;
import com.dortera.starvideo.small.mall2.MallFragment;
import com.video.star.moviefx.R;

class MallPagerAdapter extends i {
    final StoreMallActivity activity;

    public MallPagerAdapter(StoreMallActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public int a() {
        // The count follows tabTitles while pages index tabKeys, so both arrays must stay the same
        // length and order.
        return activity.tabTitles.length;
    }

    @Override
    public View a(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            // The root of store_mall_tab_top is cast to TextView below, so that layout's root must
            // be a TextView.
            convertView = activity.inflater.inflate(R.layout.store_mall_tab_top, container, false);
        }
        TextView textView = (TextView) convertView;
        // The modulo keeps the index in range, e.g. position 7 with six titles would use title 1.
        textView.setText(activity.tabTitles[position % activity.tabTitles.length]);
        return convertView;
    }

    @Override
    public Fragment a(int position) {
        MallFragment fragment = new MallFragment();
        Bundle bundle = new Bundle();
        // Position picks the tab key, e.g. position 2 gives "filter".
        bundle.putString("intent_type", activity.tabKeys[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int a(Object object) {
        return -2;
    }
}
