/*
 * Shows a message with OK and cancel buttons and reports taps to a ConfirmCallback: 1 for OK and 0
 * for cancel. Neither button closes the dialog in this class, so the callback decides what happens
 * next. Each time the window gains focus, the window height is recomputed from the message's line
 * count, so the dialog fits the text.
 */
package com.cydalin.filmorago.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.star.moviefx.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private View divider;
    private ConfirmCallback listener;
    private RelativeLayout layout;
    private TextView messageText;
    private TextView okButton;

    public ConfirmDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public ConfirmDialog(Context context, int style) {
        super(context, style);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    public void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    private void initViews() {
        setContentView(R.layout.dialog_alert);
        this.layout = (RelativeLayout) findViewById(R.id.dialog_layout);
        this.okButton = (TextView) this.layout.findViewById(R.id.dialog_ok);
        this.cancelButton = (TextView) this.layout.findViewById(R.id.dialog_cancel);
        this.messageText = (TextView) this.layout.findViewById(R.id.dialog_text);
        this.divider = this.layout.findViewById(R.id.dialog_split);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    public void setMessage(int text) {
        this.messageText.setText(text);
    }

    public void setMessage(String text) {
        this.messageText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id. A tap while no listener is set does nothing.
        switch (v.getId()) {
            case R.id.dialog_cancel:
                if (this.listener != null) {
                    this.listener.onButtonClick(0);
                    return;
                }
                return;
            case R.id.dialog_ok:
                if (this.listener != null) {
                    this.listener.onButtonClick(1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            adjustWindowSize();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Hides only the divider and the cancel button, and the OK button stays.
     */
    public void hideButtons() {
        this.divider.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
    }

    /**
     * buttonHeight is everything in the layout except the message view. textHeight is the space
     * the message's lines need. For example, a layout 400 high with a 250-high message gives 150;
     * 3 lines of 40 plus 20 top and 20 bottom padding give 160; the window becomes 310 high.
     */
    private void adjustWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        int buttonHeight = this.layout.getHeight() - this.messageText.getHeight();
        int textHeight = (this.messageText.getLineCount() * this.messageText.getLineHeight()) + (this.messageText.getPaddingTop() + this.messageText.getPaddingBottom());
        // The message switches to left gravity every time the window gains focus.
        this.messageText.setGravity(Gravity.LEFT);
        layout.width = this.layout.getWidth();
        layout.height = buttonHeight + textHeight;
        window.setAttributes(layout);
    }
}
