/*
 * Vertical LinearLayout that builds its own two TextViews in the constructor, a bold 18sp title
 * above a 14sp body, and forwards text to them through setTitle and setContents. The children's
 * styles are fixed in code, so the AttributeSet only reaches the LinearLayout itself.
 */
package org.sytenia.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A card with a title and a block of text. */
public class CardView extends LinearLayout {
    private final TextView titleView;
    private final TextView contentsView;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentsView = new TextView(context);
        contentsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 8dp gap is converted to pixels for the display density and truncated by the cast,
        // e.g. 8 × 1.5 = 12px at density 1.5.
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        addView(contentsView, params);
    }

    /**
     * Takes a string resource id, which the TextView resolves when setting the text.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setContents(CharSequence contents) {
        contentsView.setText(contents);
    }
}
