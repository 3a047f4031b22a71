/*
 * Holds the views of one music grid cell so MusicListAdapter looks them up once per inflated view
 * and reuses them through the view's tag.
 */
package com.dortera.starvideo.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.filmorago.view.CircleImageView;
import com.cydalin.filmorago.view.CircleProgressView;

class MusicItemHolder {
    public CircleImageView cover;
    public ImageView flagIcon;
    public ImageView backgroundIcon;
    public TextView nameText;
    public TextView subtitleText1;
    public TextView subtitleText2;
    public CircleProgressView progressView;
    final MusicChooseFragment owner;

    MusicItemHolder(MusicChooseFragment this$0) {
        this.owner = this$0;
    }
}
