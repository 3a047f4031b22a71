/*
 * Shows a file path, a notice and a single action button, and reports actions to a
 * FileFindListener with the dialog itself. The button reports 3 while its text is the
 * common_cancel string, and 2 otherwise. Cancelling the dialog also reports 3 while cancelEnabled
 * is true.
 */
package com.cydalin.filmorago.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.video.star.moviefx.R;

public class FileFindDialog extends Dialog implements View.OnClickListener {
    private TextView actionButton;
    /**
     * Set to true in the constructor and in setListener, and nothing in this class clears it.
     */
    private boolean cancelEnabled;
    private Context context;
    private View divider;
    private TextView filePathText;
    private String hint;
    private FileFindListener listener;
    private TextView noticeText;
    private View rootLayout;

    public FileFindDialog(Context context) {
        super(context, R.style.DialogProgressStyle);
        this.hint = "";
        this.cancelEnabled = true;
        this.context = context;
        initViews();
    }

    public void setListener(FileFindListener listener) {
        this.listener = listener;
        this.cancelEnabled = true;
    }

    /**
     * The button's text also decides which action a tap reports. For example, passing
     * R.string.common_cancel makes a tap report 3.
     */
    public void setButtonText(int strId) {
        this.actionButton.setText(strId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progress_ok:
                if (this.listener == null) {
                    return;
                }
                // The button acts as cancel while it shows the cancel text.
                if (this.actionButton.getText().toString().equals(this.context.getResources().getString(R.string.common_cancel))) {
                    this.listener.onFindAction(3, this);
                    return;
                } else {
                    this.listener.onFindAction(2, this);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void cancel() {
        // The dialog is cancelled first, and the listener is told afterwards.
        super.cancel();
        if (this.listener != null && this.cancelEnabled) {
            this.listener.onFindAction(3, this);
        }
    }

    /**
     * Called from the constructor, so every view field is set before any setter can run.
     */
    protected void initViews() {
        setContentView(R.layout.dialog_find);
        this.rootLayout = findViewById(R.id.dialog_root_layout);
        this.filePathText = (TextView) findViewById(R.id.file_path);
        this.actionButton = (TextView) findViewById(R.id.progress_ok);
        this.noticeText = (TextView) findViewById(R.id.progress_notice);
        this.divider = findViewById(R.id.dialog_split);
        this.actionButton.setOnClickListener(this);
    }

    public void setFilePath(String filePath) {
        this.filePathText.setText(filePath);
    }
}
