/*
 * FrameLayout whose constructors pass straight to the framework, and which passes itself to
 * ScaleHelper.scaleLayout once XML inflation has finished.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScalableFrameLayout extends FrameLayout
        implements Scalable {

    public ScalableFrameLayout(Context context) {
        super(context);
    }

    public ScalableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalableFrameLayout(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Running after super.onFinishInflate means every child declared in XML already exists, so
        // the whole inflated subtree is present when this view is handed over.
        ScaleHelper.scaleLayout(this);
    }
}
