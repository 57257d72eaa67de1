/*
 * A settings row holding a boolean and showing it as an on or off checkbox image; SettingsFragment
 * seeds it with setChecked and flips it with toggle on each click.
 */
package org.sytenia.android.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.smartrobot.sytenia.launcher.R;

public final class CheckBoxPreference extends BasePreference {
    private ImageView checkBox;
    /**
     * Source of truth for isChecked; only setChecked redraws the image, so the picture matches
     * this flag once setChecked has run after onFinishInflate found the checkbox.
     */
    private boolean checked;

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (ImageView) findViewById(R.id.checkbox);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checkBox != null) {
            // Example: toggle on an unchecked row stores true here and swaps in btn_checkbox_on.
            checkBox.setImageResource(checked ? R.drawable.btn_checkbox_on : R.drawable.btn_checkbox_off);
        }
    }
}
