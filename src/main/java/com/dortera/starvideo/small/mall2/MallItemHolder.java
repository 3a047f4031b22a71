/*
 * Holds the views of one store grid cell and exposes setters that MallAdapter calls on every bind;
 * apart from view references it keeps no data. The state icon and state text always show one at a
 * time, as do the bottom flag and the progress ring, so each of those setters switches a pair
 * together.
 */
package com.dortera.starvideo.small.mall2;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.starvideo.small.download.CircularProgressBar;
import com.video.star.moviefx.R;

class MallItemHolder extends RecyclerView.ViewHolder {
    final MallFragment fragment;

    private View rootView;
    private ImageView imageView;
    private View bottomFlagLayout;
    private CircularProgressBar progressBar;
    private View stateIcon;
    private TextView stateText;
    private ImageView lockIcon;
    private TextView titleText;
    private TextView titleDescText;

    public MallItemHolder(MallFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.rootView = itemView;

        imageView = (ImageView) rootView.findViewById(R.id.item_image_view);
        bottomFlagLayout = rootView.findViewById(R.id.bottom_flag_layout);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.download_progress);
        stateIcon = rootView.findViewById(R.id.image_state);
        stateText = (TextView) rootView.findViewById(R.id.text_state);
        lockIcon = (ImageView) rootView.findViewById(R.id.lock_state);
        titleText = (TextView) rootView.findViewById(R.id.title);
        titleDescText = (TextView) rootView.findViewById(R.id.title_desc);

        // The ring's text size comes from a dimension resource, so the fragment's activity must be
        // attached when holders are created.
        progressBar.setTextSize(fragment.activity.getResources().getDimension(R.dimen.mall_fragment_download_progress));
    }

    public void setLockVisible(boolean visible) {
        if (visible) {
            lockIcon.setVisibility(View.VISIBLE);
        } else {
            lockIcon.setVisibility(View.GONE);
        }
    }

    public void setTitles(String title, String intro) {
        titleText.setText(title);
        titleDescText.setText(intro);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setProgress(float progress) {
        // Exactly -1 or 1 shows the bottom flag and hides the ring; any other value, e.g. 0.4,
        // hides the flag and draws that value on the ring.
        if (progress == -1 || progress == 1) {
            bottomFlagLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }else{
            bottomFlagLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Same split as setProgress, with the two counts handed to the ring; MallAdapter passes the
     * resource's width and height here.
     */
    public void setProgressDetailed(float progress, int recordCount, int totalCount) {
        if (progress == -1 || progress == 1) {
            bottomFlagLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }else{
            bottomFlagLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress, recordCount, totalCount);
        }
    }

    /**
     * True shows the icon and hides the text; false does the reverse.
     */
    public void setStateVisible(boolean visible) {
        if (visible) {
            stateIcon.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.GONE);
        } else {
            stateIcon.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
        }
    }

    public void setStateText(String state) {
        stateText.setText(state);
    }

    /**
     * The int is a string resource id, resolved by TextView.setText(int).
     */
    public void setStateTextRes(int state) {
        stateText.setText(state);
    }
}
