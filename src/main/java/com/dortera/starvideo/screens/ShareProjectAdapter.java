/*
 * Lists the activity's share channels in a grid, one text cell per ShareItem. Each cell shows the
 * account name, or the channel title when the account name is empty, plus an icon the activity
 * picks from the title. For the channel whose id matches FileService's current upload id, the cell
 * shows the upload percentage, and the activity keeps the label it replaced.
 */
package com.dortera.starvideo.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortera.starvideo.services.FileService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.ShareItem;

class ShareProjectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    final ShareProjectActivity activity;

    public ShareProjectAdapter(ShareProjectActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null shareItems list counts as empty.
        return this.activity.shareItems != null ? this.activity.shareItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        return (this.activity.shareItems == null || this.activity.shareItems.size() <= position || position < 0) ? null : this.activity.shareItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareProjectViewHolder holder;
        if (convertView == null) {
            holder = new ShareProjectViewHolder(this);
            convertView = this.inflater.inflate(R.layout.grid_item_common, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.grid_item_text);
            // The text size is applied only when a cell is inflated; recycled cells keep it.
            holder.titleView.setTextSize(this.activity.textSize);
            convertView.setTag(holder);
        } else {
            holder = (ShareProjectViewHolder)convertView.getTag();
        }
        // A position outside the list returns the cell without rebinding it.
        if (this.activity.shareItems.size() > position && position >= 0) {
            ShareItem item = (ShareItem) this.activity.shareItems.get(position);
            if (!"".equals(item.getAccountName())) {
                holder.titleView.setText(item.getAccountName());
            } else {
                holder.titleView.setText(item.getTitle());
            }
            this.activity.setShareIcon(item.getTitle(), holder.titleView);
            // uploadingItemText takes the label before it is replaced, so the activity keeps the
            // channel name. Below 100 the cell is selected and shows the percentage, for example
            // 42 as "42%"; at 100 the name stays.
            if (FileService.getUploadId() == item.getChannelId()) {
                this.activity.uploadingItemText = holder.titleView.getText().toString();
                if (FileService.getProgress() != 100) {
                    holder.titleView.setSelected(true);
                    holder.titleView.setText(FileService.getProgress() + "%");
                }
            } else if (FileService.getUploadId() == item.getChannelId()) {
                this.activity.uploadingItemText = holder.titleView.getText().toString();
                if (FileService.getProgress() != 100) {
                    holder.titleView.setSelected(true);
                    holder.titleView.setText(FileService.getProgress() + "%");
                }
            }
        }
        return convertView;
    }
}
