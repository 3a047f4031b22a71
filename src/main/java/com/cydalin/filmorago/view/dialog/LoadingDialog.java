/*
 * Shows a progress view with a notice text, and show and dismiss are skipped once the owning
 * activity is finishing. The constructor casts the context to Activity, so it must be given an
 * Activity.
 */
package com.cydalin.filmorago.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.ProgressView;
import com.cydalin.utils.device.ScreenUtils;

public class LoadingDialog extends Dialog {
    private Activity activity;
    private TextView noticeText;
    private ProgressView progressView;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogProgressStyle);
        this.activity = (Activity) context;
        initViews();
    }

    protected void initViews() {
        setContentView(R.layout.dialog_loading);
        this.progressView = (ProgressView) findViewById(R.id.progress_loading);
        this.noticeText = (TextView) findViewById(R.id.progress_notice);
    }

    public void setNoticeText(int strId) {
        this.noticeText.setText(strId);
    }

    @Override
    public void show() {
        // After showing, ScreenUtils.setFullscreen is applied to the progress view.
        if (this.activity != null && !this.activity.isFinishing()) {
            super.show();
            ScreenUtils.setFullscreen(this.progressView);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Dismissing is skipped when the dialog is not showing. Any exception from dismissing
            // is caught and printed, so callers never see it.
            if (this.activity != null && !this.activity.isFinishing() && isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
