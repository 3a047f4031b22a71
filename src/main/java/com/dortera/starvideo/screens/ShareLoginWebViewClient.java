/*
 * Drives the share screen's login web view: it shows the activity's loading view while a page
 * loads and hides it when loading finishes. When a page begins that starts with the share
 * manager's redirect URL, the redirect is parsed and handed to the share manager on a background
 * thread. The outcome is posted to the activity's handler, and the web view switches to a local
 * processing page.
 */
package com.dortera.starvideo.screens;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydalin.filmorago.share.util.UrlUtils;

class ShareLoginWebViewClient extends WebViewClient {
    final ShareLoginActivity activity;

    ShareLoginWebViewClient(ShareLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (error.getPrimaryError() == -1) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        this.activity.loadingView.setVisibility(View.VISIBLE);
        // Pages outside the redirect take the normal WebViewClient path; the redirect page itself
        // is never passed to super.
        if (!url.startsWith(this.activity.shareManager.getRedirectUrl())) {
            super.onPageStarted(view, url, favicon);
        } else {
            // Handle the login redirect off the UI thread and report the result
            new Thread() {
                @Override
                public void run() {
                    boolean result = activity.shareManager.handleAuthResult(UrlUtils.parseUrl(url));
                    Message msg = activity.handler.obtainMessage();
                    // Message code 2050 carries the login outcome in arg1: 1 when handleAuthResult
                    // returned true, otherwise 0.
                    msg.what = 2050;
                    msg.arg1 = result ? 1 : 0;
                    activity.handler.sendMessage(msg);
                }
            }.start();
            // The processing page loads at once on the UI thread while the auth result is still
            // being worked out, and only if the activity still holds a web view.
            if (activity.webView != null) {
                activity.webView.loadUrl("file:///android_asset/html/processing.html");
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.activity.loadingView.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
}
