/*
 * Section header for the settings list, built on a scalable linear layout rather than
 * BasePreference, so it repeats the title lookup and the two guarded setTitleText overloads
 * instead of inheriting them; SettingsFragment only sets its title and attaches no click listener.
 */
package org.sytenia.android.setting;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import org.sytenia.android.widget.ScalableLinearLayout;
import org.smartrobot.sytenia.launcher.R;

public final class CategoryPreference extends ScalableLinearLayout {
    /**
     * Filled in onFinishInflate from the child with id title; it is null before that or when no
     * such child exists, and then both setters are no-ops.
     */
    private TextView titleView;

    public CategoryPreference(Context context) {
        super(context);
    }

    public CategoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CategoryPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setTitleText(int resId) {
        if (titleView != null) {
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
