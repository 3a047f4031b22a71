/*
 * Holds one font row: a title text and a hint text that both show the font name in that font, over
 * a root view that serves as background and click target. On each bind the adapter calls
 * setTextHeight, setSelectedStyle, bindTitle and setOnItemClickListener. The row's colors swap
 * between a blue-on-white and a white-on-blue style.
 */
package com.dortera.starvideo.screens;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.jni.CaptionClip;

class TitleViewHolder extends RecyclerView.ViewHolder {
    TextView hintText;
    View rootView;
    TextView titleText;
    final InputTitleProActivity activity;

    public TitleViewHolder(InputTitleProActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        this.rootView = itemView;
        this.titleText = (TextView) itemView.findViewById(R.id.txt);
        this.hintText = (TextView) itemView.findViewById(R.id.txt_hint);
    }

    public void bindTitle(String path, String title) {
        this.titleText.setText(title);
        // Title and hint get the same text and font, each loaded by its own GetFont call from the
        // same path.
        this.titleText.setTypeface(CaptionClip.GetFont(this.activity.getApplicationContext(), path));
        this.hintText.setText(title);
        this.hintText.setTypeface(CaptionClip.GetFont(this.activity.getApplicationContext(), path));
    }

    /**
     * The height arrives as a double and is truncated to int, so 40.7 becomes 40. A text view with
     * no layout parameters yet is left alone, and the cast needs each text view's parent to be a
     * RelativeLayout.
     */
    public void setTextHeight(double height) {
        RelativeLayout.LayoutParams titleTextParam = (RelativeLayout.LayoutParams) this.titleText.getLayoutParams();
        if (titleTextParam != null) {
            titleTextParam.height = (int) height;
            this.titleText.setLayoutParams(titleTextParam);
        }
        RelativeLayout.LayoutParams hintTextParam = (RelativeLayout.LayoutParams) this.hintText.getLayoutParams();
        if (hintTextParam != null) {
            hintTextParam.height = (int) height;
            this.hintText.setLayoutParams(hintTextParam);
        }
    }

    public void setSelectedStyle(boolean selected) {
        // Selected rows get white text, the white alpha hint color and a blue background. Others
        // get blue text, the blue alpha hint color and a white background.
        if (selected) {
            this.titleText.setTextColor(this.activity.getResources().getColor(R.color.commom_maincolor_white));
            this.hintText.setTextColor(this.activity.getResources().getColor(R.color.commom_maincolor_white_alpha));
            this.rootView.setBackgroundColor(this.activity.getResources().getColor(R.color.commom_maincolor_blue));
            return;
        }
        this.titleText.setTextColor(this.activity.getResources().getColor(R.color.commom_maincolor_blue));
        this.hintText.setTextColor(this.activity.getResources().getColor(R.color.commom_maincolor_blue_alpha));
        this.rootView.setBackgroundColor(this.activity.getResources().getColor(R.color.commom_maincolor_white));
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        // The title text gets the same listener as the root, so a tap on either runs it; the hint
        // text is not given one.
        this.rootView.setOnClickListener(listener);
        this.titleText.setOnClickListener(listener);
    }
}
