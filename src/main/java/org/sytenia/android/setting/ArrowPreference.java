/*
 * A clickable settings row that adds no behaviour of its own: it inherits the title binding from
 * BasePreference, and its four constructors only forward to the matching superclass constructors
 * for code or XML inflation.
 */
package org.sytenia.android.setting;

import android.content.Context;
import android.util.AttributeSet;

public final class ArrowPreference extends BasePreference {
    public ArrowPreference(Context context) {
        super(context);
    }

    public ArrowPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArrowPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
