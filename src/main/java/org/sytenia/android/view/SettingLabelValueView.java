/*
 * Builds a clickable horizontal row, padded 12dp on every side, with a 16sp label followed by a
 * 14sp value that is sized to its own text. The label takes all the width left over, so the value
 * ends up at the right edge. The value can be set from a resource id or from any character
 * sequence, so a computed value needs no resource.
 */
package org.sytenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A clickable setting row: a label on the left, its value on the right. */
public class SettingLabelValueView extends LinearLayout {
    private final TextView labelView;
    private final TextView valueView;

    public SettingLabelValueView(Context context) {
        this(context, null);
    }

    public SettingLabelValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A zero width with weight 1 makes the label fill the space the value leaves, which keeps
        // the value at the right edge whatever the label's length.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setGravity(Gravity.END);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabelText(int resId) {
        labelView.setText(resId);
    }

    public void setValueText(int resId) {
        valueView.setText(resId);
    }

    public void setValueText(CharSequence text) {
        valueView.setText(text);
    }
}
