/*
 * Shared base for settings rows built on a scalable relative layout: after XML inflation it looks
 * up the child with id title, and the two setTitleText overloads write into that view.
 */
package org.sytenia.android.setting;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import org.sytenia.android.widget.ScalableRelativeLayout;
import org.smartrobot.sytenia.launcher.R;

public abstract class BasePreference extends ScalableRelativeLayout {
    protected BasePreference(Context context) {
        super(context);
    }

    protected BasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected BasePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected BasePreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Stays null until onFinishInflate runs, or for good if the inflated layout has no R.id.title
     * child; both setters then do nothing.
     */
    private TextView titleView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setTitleText(int resId) {
        if (titleView != null) {
            // A resource id that does not resolve is swallowed here, so the previous title text
            // stays in place instead of the row crashing.
            try {
                titleView.setText(resId);
            } catch (Resources.NotFoundException ignored) {
            }
        }
    }

    public void setTitleText(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
