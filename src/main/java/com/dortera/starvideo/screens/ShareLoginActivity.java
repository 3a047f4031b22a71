/*
 * Hosts the share service's login page in a WebView with JavaScript enabled and waits for a
 * LoginSuccess message on its Handler to end the screen. startLoading builds a ShareHelper for the
 * requested share id, whose login URL is loaded, and installs the custom WebViewClient that
 * receives page events.
 */
package com.dortera.starvideo.screens;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortera.starvideo.base.BaseActivity;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.ShareHelper;
import com.cydalin.filmorago.view.ProgressView;

/**
 * Shows the share service's login page in a WebView and, once LoginSuccess is handled, returns
 * RESULT_OK when the sign-in was kept (arg1 1), else RESULT_CANCELED.
 */
public class ShareLoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    private static final int LoginSuccess = 2050;

    WebView webView;
    private TextView cancelButton;
    Handler handler;
    ProgressView loadingView;
    ShareHelper shareManager;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_share_login);
        webView = findViewById(R.id.login_web);
        cancelButton = findViewById(R.id.top_cancel_button);
        loadingView = findViewById(R.id.progress_loading);
    }

    @Override
    protected void bindListeners() {
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void startLoading() {
        shareManager = new ShareHelper(this);
        // When the intent carries no shareId, 1945 is used.
        shareManager.setShareId(getIntent().getIntExtra("shareId", 1945));
        handler = new Handler(this);
        // The client is given this activity so page events can reach it.
        webView.setWebViewClient(new ShareLoginWebViewClient(this));
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        loadingView.setVisibility(View.VISIBLE);
        webView.loadUrl(shareManager.getLoginUrl());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case LoginSuccess:
                // Clearing history and loading an empty page leaves nothing of the login page in
                // the WebView before finishing.
                webView.clearHistory();
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
                        null);
                setResult(msg.arg1 == 1 ? RESULT_OK : RESULT_CANCELED);
                ShareLoginActivity.this.finish();
                break;
        }
        return true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_cancel_button:
                // The cancel button closes the screen without calling setResult here.
                finish();
                break;
        }
    }

    protected void starttaiomegoadinomoto() {}

    protected void starttaiomegoeopro() {}

    protected void starttaiomegojanuary() {}

    protected void starttaiomegopro() {}
}
