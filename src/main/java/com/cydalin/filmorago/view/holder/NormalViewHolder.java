/*
 * Base holder for the tool buttons. It finds the icon and label by id once, and bind stores the
 * item as the view's tag and sets the click listener, so one listener can serve every row.
 * Subclasses reuse imageView and textView directly.
 */
package com.cydalin.filmorago.view.holder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.star.moviefx.R;

/**
 * A tool button of the side bars: an icon over a label. The bound item rides on the view as its tag for
 * the click listener; a colour other than -1 (unset) fills the icon's background.
 */
public class NormalViewHolder extends RecyclerView.ViewHolder {
    protected final ImageView imageView;
    protected final TextView textView;

    public NormalViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.button_clip_img);
        textView = (TextView) itemView.findViewById(R.id.txt);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }

    public void setIcon(Drawable icon) {
        imageView.setImageDrawable(icon);
    }

    public void setColor(int color) {
        // -1 is also the int of opaque white, so that colour clears the background instead of
        // filling it.
        if (color == -1) {
            imageView.setBackground(null);
        } else {
            imageView.setBackgroundColor(color);
        }
    }

    public void setSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    public void bind(Object item, View.OnClickListener listener) {
        // The listener gets the item back with v.getTag(); rebinding replaces both tag and
        // listener.
        itemView.setTag(item);
        itemView.setOnClickListener(listener);
    }
}
