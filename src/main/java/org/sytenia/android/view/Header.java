/*
 * Lays out a horizontal row, vertically centred and padded 8dp on every side, that holds an image
 * view with a text view beside it. The text view takes whatever width the wrap-sized image leaves
 * over and sits one padding to its right. Both views are filled from resource ids through the two
 * setters.
 */
package org.sytenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The header of a robot page: the robot's icon and a message beside it. */
public class Header extends LinearLayout {
    private final ImageView iconView;
    private final TextView messageView;

    public Header(Context context) {
        this(context, null);
    }

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp is converted to pixels for the screen's density, for example 16 at density 2.0, and
        // the cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = padding;
        addView(messageView, params);
    }

    public void setIconImage(int resId) {
        iconView.setImageResource(resId);
    }

    public void setMessageText(int resId) {
        messageView.setText(resId);
    }
}
