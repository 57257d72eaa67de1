/*
 * Hides the progress view passed in by PrivacyActivity when the WebView reports that a page
 * finished loading; nothing here makes it visible again.
 */
package org.sytenia.android.setting;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PrivacyWebViewClient extends WebViewClient {
    final PrivacyActivity activity;
    private final View progressView;

    PrivacyWebViewClient(PrivacyActivity activity, View progressView) {
        this.activity = activity;
        this.progressView = progressView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressView.setVisibility(View.GONE);
    }
}
