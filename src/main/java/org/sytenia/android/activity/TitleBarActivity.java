/*
 * Activity base that gives subclasses setters for a title bar found in their layout. Each
 * setContentView variant re-runs findTitleViews once the layout is set, so the setters act on the
 * current views. A layout without the titlebar or title ids leaves the fields null, and the
 * setters then do nothing.
 */
package org.sytenia.android.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.sytenia.android.compat.VersionUtils;
import org.smartrobot.sytenia.launcher.R;

public abstract class TitleBarActivity extends DialogActivity {
    private TextView titleView;
    private View titleBar;

    protected void findTitleViews() {
        this.titleBar = findViewById(R.id.titlebar);
        this.titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findTitleViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findTitleViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        findTitleViews();
    }

    protected void setTitleResource(int textId) {
        if (this.titleView != null) {
            try {
                // A missing string resource is ignored, leaving the previous title text in place.
                this.titleView.setText(textId);
            } catch (Resources.NotFoundException e) {
            }
        }
    }

    protected void setTitleText(CharSequence text) {
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    protected void setTitleBarBackground(int backgroundId) {
        if (this.titleBar != null) {
            this.titleBar.setBackgroundResource(backgroundId);
        }
    }

    protected void setTitleBarColor(int color) {
        if (this.titleBar != null) {
            this.titleBar.setBackgroundColor(color);
        }
    }

    @SuppressLint({"NewApi"})
    protected void setStatusBarColor(int color) {
        // Before Lollipop the call does nothing. The translucent-status flag is cleared and
        // system-bar background drawing is enabled because the window paints the status bar color
        // only under those flags.
        if (VersionUtils.isLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
