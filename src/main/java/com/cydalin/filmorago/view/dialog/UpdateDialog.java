/*
 * Builds its whole layout in code: a title from info.name, a scrolling text area that fills the
 * space left, and a row of cancel and OK buttons of equal width. The constructor ends with show(),
 * so setContent fills a dialog already on screen. Both buttons share one click handler, which
 * opens info.path only for OK and always dismisses.
 */
package com.cydalin.filmorago.view.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydalin.filmorago.caption.ExportInfo;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.log.AppLog;

/**
 * Tells of a new version: its name, the change log given to setContent, and OK, which opens the
 * update link, beside cancel. It shows itself when made; both buttons close it.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private final ExportInfo info;
    private final TextView contentText;
    private final Button okButton;

    public UpdateDialog(Context context, int style, ExportInfo info) {
        super(context, style);
        this.info = info;
        // 16 dp in px, e.g. 32 px at density 2.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF303030);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        titleText.setText(info.name);
        layout.addView(titleText);

        ScrollView scroll = new ScrollView(context);
        contentText = new TextView(context);
        contentText.setTextColor(Color.LTGRAY);
        scroll.addView(contentText);
        // Height 0 with weight 1 lets the change log take whatever height the title and buttons
        // leave, scrolling when longer.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        setContentView(layout);
        // A touch outside cancels the dialog without going through onClick, so no link is opened.
        setCanceledOnTouchOutside(true);
        // Shown at construction, so callers do not call show() themselves.
        show();
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        // With no path, OK just closes like cancel.
        if (v == okButton && info.path != null) {
            try {
                ScreenUtils.openUrl(getContext(), info.path);
            } catch (ActivityNotFoundException e) {
                AppLog.error("UpdateDialog", "no app opens " + info.path);
            }
        }
        dismiss();
    }
}
