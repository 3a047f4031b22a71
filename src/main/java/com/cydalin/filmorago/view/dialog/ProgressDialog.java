/*
 * Shows a horizontal progress bar, a text line and a cancel button, and reports cancellation to a
 * ProgressListener as action 3. The text takes one of two forms: a count, as prefix plus
 * "n/total", or a percent, as prefix plus "p%". Cancelling the dialog reports 3 only while
 * cancelable is true, and setCancelButtonVisible keeps that flag in step with the button.
 */
package com.cydalin.filmorago.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.utils.device.ScreenUtils;

public class ProgressDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    /**
     * True after construction and after setListener, and false after
     * setCancelButtonVisible(false).
     */
    private boolean cancelable;
    private Context context;
    private View divider;
    private String prefix;
    private ProgressListener progressListener;
    private ProgressBar progressView;
    private TextView progressText;
    private View rootLayout;

    public ProgressDialog(Context context) {
        super(context, R.style.DialogProgressStyle);
        this.prefix = "";
        this.cancelable = true;
        this.context = context;
        initViews();
    }

    public void setListener(ProgressListener listener) {
        this.progressListener = listener;
        this.cancelable = true;
    }

    /**
     * After this call, taps on the cancel button no longer reach onClick. cancel() still notifies
     * the listener, which is kept.
     */
    public void releaseListener() {
        this.cancelButton.setOnClickListener(null);
        this.context = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progress_cancel:
                if (this.progressListener != null) {
                    this.progressListener.onProgressAction(3, this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (this.progressListener != null && this.cancelable) {
            this.progressListener.onProgressAction(3, this);
        }
    }

    protected void initViews() {
        setContentView(R.layout.dialog_progress);
        this.rootLayout = findViewById(R.id.dialog_root_layout);
        this.progressView = (ProgressBar) findViewById(R.id.progress_horizontal);
        this.cancelButton = (TextView) findViewById(R.id.progress_cancel);
        this.progressText = (TextView) findViewById(R.id.progress_notice);
        this.divider = findViewById(R.id.dialog_split);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Hides the cancel row and sets the root to 70 dp high. The root's layout params must be
     * FrameLayout.LayoutParams, or the cast fails.
     */
    public void compactLayout() {
        this.divider.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.rootLayout.getLayoutParams();
        params.height = ScreenUtils.dpToPx(this.context, 70);
        this.rootLayout.setLayoutParams(params);
    }

    /**
     * For example, updateProgress(0, 5, 20) shows the prefix followed by "1/5" and fills the bar
     * to 20.
     */
    public void updateProgress(int soFarProgress, int totalProgress, int percent) {
        // soFarProgress is zero-based, the text shows it one-based.
        this.progressText.setText(this.prefix + (soFarProgress + 1) + "/" + totalProgress);
        this.progressView.setProgress(percent);
    }

    public void setPrefix(int resId) {
        // The prefix is resolved once and reused by later updates, and until the next update the
        // text shows the prefix alone.
        this.prefix = getContext().getResources().getString(resId);
        this.progressText.setText(resId);
    }

    public void setProgressPercent(int percent) {
        this.progressText.setText(this.prefix + percent + "%");
        this.progressView.setProgress(percent);
        // Only exactly 100 closes the dialog, so values above 100 leave it open. updatePercent
        // below never closes it.
        if (percent == 100) {
            dismiss();
        }
    }

    public void updatePercent(int percent) {
        this.progressText.setText(this.prefix + percent + "%");
        this.progressView.setProgress(percent);
    }

    public void setCancelButtonVisible(boolean visibility) {
        // The flag follows the button, so a hidden cancel button also stops cancel() from
        // notifying the listener.
        this.cancelable = visibility;
        if (this.cancelButton != null && !visibility) {
            this.cancelButton.setVisibility(View.GONE);
        } else if (this.cancelButton != null && visibility) {
            this.cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
