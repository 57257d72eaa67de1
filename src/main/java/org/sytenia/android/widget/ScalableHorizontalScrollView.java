/*
 * Horizontally scrolling container that adds one step to the framework class: after its XML
 * children are inflated, it hands itself to ScaleHelper.scaleLayout.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScalableHorizontalScrollView extends HorizontalScrollView
        implements Scalable {

    public ScalableHorizontalScrollView(Context context) {
        super(context);
    }

    public ScalableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This runs only from onFinishInflate, so a view built in code without inflation never
        // reaches this call; when it does run, the child list is complete.
        ScaleHelper.scaleLayout(this);
    }
}
