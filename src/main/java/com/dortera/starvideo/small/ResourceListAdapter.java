/*
 * Backs the category list on the collection detail screen: each row is a MallItem from the
 * activity's categories, shown with a localized title for known category names, its resource count
 * from categoryResources, and a selected style when its position equals the activity's
 * selectedCategory. Rows keep their child views in a ResourceViewHolder stored as the view's tag.
 */
package com.dortera.starvideo.small;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.small.mall.MallItem;
import com.video.star.moviefx.R;

class ResourceListAdapter extends BaseAdapter {
    final StoreCollectionDetailActivity activity;

    ResourceListAdapter(StoreCollectionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.categories.size();
    }

    @Override
    public Object getItem(int arg0) {
        return activity.categories.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids shift whenever the categories list changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResourceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(WSApplication.getContext()).inflate(R.layout.list_resource_item, null);
            // The holder caches the three child views once so recycled rows skip findViewById.
            holder = new ResourceViewHolder(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.resource_title);
            holder.countView = (TextView) convertView.findViewById(R.id.resource_count);
            holder.flagView = (ImageView) convertView.findViewById(R.id.selected_flag);

            convertView.setTag(holder);
        } else {
            holder = (ResourceViewHolder) convertView.getTag();
        }

        MallItem category = activity.categories.get(position);
        String item = category.getCategory();

        // Known category keys get a localized label and any other name is shown as it is, e.g.
        // "overlay" shows the overlays string.
        String titleStr = item;
        if ("filter".equals(item)) {
            titleStr = activity.getString(R.string.main_btn_filters);
        } else if ("overlay".equals(item)) {
            titleStr = activity.getString(R.string.main_btn_overlays);
        } else if ("element".equals(item)) {
            titleStr = activity.getString(R.string.main_btn_elements);
        }

        holder.titleView.setText(titleStr);
        // The count is written in parentheses, e.g. 5 resources gives "(5)", and only when
        // categoryResources holds an entry for this category.
        if (activity.categoryResources.get(item) != null) {
            int count = activity.categoryResources.get(item).size();
            holder.countView.setText("(" + count + ")");
        }

        // Both branches set all three views, so a recycled row never keeps a previous row's
        // selection look.
        if (position == activity.selectedCategory) {
            holder.titleView.setSelected(true);
            holder.countView.setSelected(true);
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            holder.flagView.setVisibility(View.GONE);
            holder.countView.setSelected(false);
            holder.titleView.setSelected(false);
        }


        return convertView;
    }

}
