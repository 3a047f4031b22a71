/*
 * Supplies pages to the collection detail pager: updateItems rebuilds the page list from MallFile
 * entries and shows or hides the activity's page indicator and navigation to match, after which
 * the indicator library asks for the page count, a tab view and a DetailFragment per position.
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

class CollectionPagerAdapter extends i {
    final StoreCollectionDetailActivity activity;
    /**
     * Null until updateItems first runs; the count method reports 0 pages in that case.
     */
    private ArrayList<MallFile> items;

    public CollectionPagerAdapter(StoreCollectionDetailActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    public void updateItems(ArrayList<MallFile> sources) {
        // A new list is built on every call, so pages from the previous category are dropped;
        // sources must not be null.
        items = new ArrayList<>();

        // more than two entries whose first two share a detail url show as a single page
        if (sources.size() > 2 && sources.get(0).getDetailUrl().equals(sources.get(1).getDetailUrl())) {
            // For example, three entries whose first two detail urls match give one page, while
            // two matching entries still give two pages because the test needs more than two.
            items.add(sources.get(0));
        } else {
            items.addAll(sources);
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
        // The fragment learns its position and the MallFile for its page only through this
        // arguments bundle.
        bd.putInt("intent_int_index", position);
        bd.putSerializable("intent_detail_resource_info", items.get(position));
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public int a(Object object) {
        return -2;
    }
}
