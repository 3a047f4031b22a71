/*
 * Builds the hint from code: a padded TextView in white on a translucent dark background inside a
 * wrap-content PopupWindow. setText and setBackgroundRes restyle it and showAt places it in the
 * root view's window. The view's own click handler dismisses the popup and then tells the listener
 * with true.
 */
package com.cydalin.filmorago.view.dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A guide hint shown over the root view at a given place; a tap on it closes it and tells the
 * listener, which may go on to the next hint.
 */
public class GuidePopup implements View.OnClickListener {
    private final View rootView;
    private final OnPopupListener listener;
    private final TextView textView;
    private final PopupWindow popupWindow;

    public GuidePopup(View rootView, OnPopupListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        // 12 dp in px, e.g. 24 px at density 2.
        int padding = (int) (12 * rootView.getResources().getDisplayMetrics().density);
        textView = new TextView(rootView.getContext());
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xE0303030);
        textView.setPadding(padding, padding, padding, padding);
        textView.setOnClickListener(this);
        // Wrap-content on both axes, so the popup sizes itself to the text and padding.
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setText(int textRes) {
        textView.setText(textRes);
    }

    public void setBackgroundRes(int drawableRes) {
        // Replaces the colour background set in the constructor.
        textView.setBackgroundResource(drawableRes);
    }

    public void showAt(int gravity, int x, int y) {
        // rootView only gives the window; gravity and the x, y offsets decide where the popup
        // appears.
        popupWindow.showAtLocation(rootView, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener runs, so a listener that shows the next hint never has two
        // on screen.
        dismiss();
        if (listener != null) {
            listener.onPopupClick(true);
        }
    }
}
