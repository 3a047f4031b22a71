/*
 * Supplies pages to the resource detail pager from the activity's resourceFiles: the page list is
 * built once in the constructor, the page indicator and navigation are shown or hidden to match,
 * and the indicator library then asks for the count, a tab view and a DetailFragment per position.
 */
package com.dortera.starvideo.small;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.i;
import com.dortera.starvideo.small.mall.MallFile;
import com.dortera.starvideo.small.mall2.DetailFragment;
import com.video.star.moviefx.R;

import java.util.ArrayList;

class DetailPagerAdapter extends i {
    final StoreDetailActivity activity;
    /**
     * Filled only in this constructor, so later changes to the activity's resourceFiles list do
     * not reach the pager.
     */
    ArrayList<MallFile> items;

    public DetailPagerAdapter(StoreDetailActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        // resourceFiles, pageNavigation and pageIndicator are read right away, so the activity
        // must set them before creating this adapter.
        items = new ArrayList<>();
        // more than two entries whose first two share a detail url show as a single page
        if (activity.resourceFiles.size() > 2 && activity.resourceFiles.get(0).getDetailUrl().equals(activity.resourceFiles.get(1).getDetailUrl())) {
            // For example, three files whose first two detail urls match give one page, while two
            // matching files still give two pages because the test needs more than two.
            items.add(activity.resourceFiles.get(0));
        } else {
            items.addAll(activity.resourceFiles);
        }

        // With fewer than two pages there is nothing to page through, so both the indicator and
        // the navigation are hidden.
        if (items.size() < 2) {
            activity.pageNavigation.setVisibility(View.GONE);
            activity.pageIndicator.setVisibility(View.GONE);
        } else {
            activity.pageIndicator.setVisibility(View.VISIBLE);
            activity.pageNavigation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int a() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public View a(int position, View convertView, ViewGroup container) {
        // A recycled tab view is reused as is; every tab uses the same layout with no
        // position-specific content.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(
                    R.layout.store_detail_indicator, container, false);
        }
        return convertView;
    }

    @Override
    public Fragment a(int position) {
        Fragment fragment = new DetailFragment();
        Bundle bd = new Bundle();
        // The fragment receives its MallFile and position only through this arguments bundle.
        bd.putSerializable("intent_detail_resource_info", items.get(position));
        bd.putInt("intent_int_index", position);
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public int a(Object object) {
        return -2;
    }
}
