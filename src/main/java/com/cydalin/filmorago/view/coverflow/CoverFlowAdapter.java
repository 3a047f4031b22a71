/*
 * Passes getView straight to getCoverFlowItem, so subclasses write only that method and the
 * recycled view and parent reach it unchanged.
 */
package com.cydalin.filmorago.view.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a FancyCoverFlow: each item view comes from getCoverFlowItem and is given
 * CoverFlowLayoutParams there.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    public abstract View getCoverFlowItem(int position, View convertView, ViewGroup parent);
}
