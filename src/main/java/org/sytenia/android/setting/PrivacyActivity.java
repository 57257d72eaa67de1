/*
 * Full-screen page that shows the privacy policy from a remote web page, styles the status and
 * title bars, and finishes itself when the close control is pressed.
 */
package org.sytenia.android.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.sytenia.android.activity.ClosableActivity;
import org.smartrobot.sytenia.launcher.R;

public final class PrivacyActivity extends ClosableActivity {
    @Override
    protected void onCloseClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_page);

        WebView webView = (WebView) findViewById(R.id.webview);
        View progressView = findViewById(R.id.progress);

        setStatusBarColor(0xFF3D4F58);
        setTitleBarColor(0xFF607D8B);
        setTitleResource(R.string.title_privacy_policy);
        // The client hides the progress view once loading finishes, so it has to be attached
        // before loadUrl starts the load.
        webView.setWebViewClient(new PrivacyWebViewClient(this, progressView));
        webView.loadUrl("http://site.example/privacy/org.smartrobot.sytenia.launcher");
    }
}
