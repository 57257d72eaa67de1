/*
 * RelativeLayout whose constructors pass straight through; its only addition is handing itself to
 * ScaleHelper.scaleLayout once inflation from XML is done.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScalableRelativeLayout extends RelativeLayout
        implements Scalable {

    public ScalableRelativeLayout(Context context) {
        super(context);
    }

    public ScalableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalableRelativeLayout(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Placed after super.onFinishInflate, so the framework finishes its own inflation handling
        // first and all XML children are attached.
        ScaleHelper.scaleLayout(this);
    }
}
