package com.cydalin.filmorago.view.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.CircleImageView;

class TitleViewHolder extends RecyclerView.ViewHolder {
    final TitleAdapter adapter;
    private View rootView;
    private CircleImageView thumbnailView;
    TextView titleView;

    public TitleViewHolder(TitleAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.rootView = itemView;
        this.titleView = (TextView) itemView.findViewById(R.id.txt);
        this.thumbnailView = (CircleImageView) itemView.findViewById(R.id.button_clip_img);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
        // A new listener is added on every call and removes itself once the text fits in three
        // lines, so rebinding a recycled holder does not pile up listeners.
        this.titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Cut the text after the third line and end it with an ellipsis.
                if (TitleViewHolder.this.titleView.getLineCount() > 3) {
                    // The text is cut 2 characters before the end of line index 2, the third line,
                    // to leave room for the three-dot ellipsis.
                    TitleViewHolder.this.titleView.setText(TitleViewHolder.this.titleView.getText().subSequence(0, TitleViewHolder.this.titleView.getLayout().getLineEnd(2) - 2) + "...");
                } else {
                    TitleViewHolder.this.titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnailView.setImageBitmap(thumbnail);
    }

    public void setSelected(boolean bSelected) {
        this.thumbnailView.setSelected(bSelected);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        // Both the text and the thumbnail react to taps with the same listener.
        this.titleView.setOnClickListener(listener);
        this.thumbnailView.setOnClickListener(listener);
    }
}
