/*
 * Vertical ScrollView that passes itself to ScaleHelper.scaleLayout after XML inflation completes;
 * its constructors add nothing of their own.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScalableScrollView extends ScrollView
        implements Scalable {

    public ScalableScrollView(Context context) {
        super(context);
    }

    public ScalableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalableScrollView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A ScrollView hosts a single direct child, so that child and all its descendants are
        // already inflated when this view is handed on.
        ScaleHelper.scaleLayout(this);
    }

}
