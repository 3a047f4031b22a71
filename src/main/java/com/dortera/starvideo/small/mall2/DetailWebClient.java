/*
 * WebViewClient for the detail page that reloads each URL passed to shouldOverrideUrlLoading
 * inside the same WebView. On a load error it hides the view, blanks it, and shows the fragment's
 * retry layout. It hides the progress layout whenever a page finishes.
 */
package com.dortera.starvideo.small.mall2;

import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DetailWebClient extends WebViewClient {
    final DetailFragment fragment;
    /**
     * Set on the first load error and never reset in this class, so every later onPageFinished
     * skips the superclass call.
     */
    private boolean errorOccurred = false;

    DetailWebClient(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        Log.d("MallDebug", "error.getPrimaryError()===>" + error.getPrimaryError());
        // Only a primary error of -1 lets loading continue; every other SSL error cancels the
        // request.
        if (error.getPrimaryError() == -1) {
            handler.proceed(); // Ignore errors and continue loading pages, generally not recommended
        } else {
            handler.cancel(); // Cancel the load request
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d("MallDebug", "url===>" + url);
        super.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL keeps the navigation in this WebView rather than
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        view.setVisibility(View.GONE);
        errorOccurred = true;

        //Reset webkit, but still prompt link error
        view.loadData("", "text/html", "utf-8");
        // Clearing history after the blank load means back navigation does not lead to the failing
        // URL.
        view.clearHistory();
        view.clearCache(true);

        if (fragment.retryLayout != null) {
            fragment.retryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after failed loads too, so the progress layout hides whether or not the page
        // loaded.
        if (fragment.progressLayout != null) {
            fragment.progressLayout.setVisibility(View.GONE);
        }
        Log.d("MallDebug", "onPageFinished");
        if (!errorOccurred) {
            super.onPageFinished(view, url);
        }
    }


}
