/*
 * A settings row that adds a version text to the inherited title; SettingsFragment passes it the
 * name from VersionUtils.getVersionName through the CharSequence setter.
 */
package org.sytenia.android.setting;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import org.smartrobot.sytenia.launcher.R;

public final class VersionPreference extends BasePreference {
    /**
     * Looked up from the child with id version_text after super has bound the title; while null,
     * both setVersionText overloads do nothing.
     */
    private TextView versionView;

    public VersionPreference(Context context) {
        super(context);
    }

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VersionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VersionPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        versionView = (TextView) findViewById(R.id.version_text);
    }

    public void setVersionText(int resId) {
        if (versionView != null) {
            // An id that does not resolve to a string resource is caught, and the current version
            // text is kept.
            try {
                versionView.setText(resId);
            } catch (Resources.NotFoundException ignored) {
            }
        }
    }

    public void setVersionText(CharSequence version) {
        if (versionView != null) {
            versionView.setText(version);
        }
    }
}
