/*
 * Adds a download ring, a waiting view and a child-count label, looked up by id, to the base
 * button, each toggled by its own setter. Flags map to the activated state: 1 gives not activated,
 * and 0, 2 or any other value gives activated.
 */
package com.cydalin.filmorago.view.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.CircleProgressView;

/**
 * A filter, overlay or element: its thumbnail and name, the download ring (in percent) or the
 * waiting spinner while it is fetched, and for a group the number of its items. Flags other than
 * 1 mark the item as a group (the activated state).
 */
public class FilterViewHolder extends NormalViewHolder {
    private final CircleProgressView progressView;
    private final View waitingView;
    private final TextView countText;

    public FilterViewHolder(View itemView) {
        super(itemView);
        progressView = (CircleProgressView) itemView.findViewById(R.id.download_progress);
        waitingView = itemView.findViewById(R.id.waiting_view);
        countText = (TextView) itemView.findViewById(R.id.child_count);
    }

    public void setThumbnail(Bitmap thumbnail) {
        imageView.setImageBitmap(thumbnail);
    }

    public void setDownloadVisible(boolean visible) {
        // GONE takes the ring out of the layout instead of only hiding it.
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setWaiting(boolean waiting) {
        waitingView.setVisibility(waiting ? View.VISIBLE : View.GONE);
    }

    public void setProgress(int percent) {
        // The value goes straight to the ring as a percentage, with no clamping here.
        progressView.setProgress(percent);
    }

    public void setChildCount(int count) {
        // The text is always updated, even when the count hides the label.
        countText.setText(String.valueOf(count));
        // Zero or a negative count hides the label.
        countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setFlags(int flags) {
        // Example: flags 1 clears activated; flags 0 or 2 sets it, which the item's state-list
        // drawables can show.
        itemView.setActivated(flags != 1);
    }
}
