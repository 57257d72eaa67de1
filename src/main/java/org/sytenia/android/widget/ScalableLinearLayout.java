/*
 * Linear layout that multiplies its XML minimum width and height by the shared scale factor during
 * construction. Once inflation finishes, ScaleHelper scales its own padding and its direct
 * children's margins, sizes, padding and text. Because it is marked Scalable, a scaling parent
 * leaves its padding alone, so that padding is scaled only once.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.smartrobot.sytenia.launcher.R;

public class ScalableLinearLayout extends LinearLayout
        implements Scalable {

    public ScalableLinearLayout(Context context) {
        super(context);
        this.applyAttributes(context, null);
    }

    public ScalableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(context, attrs);
    }

    public ScalableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(context, attrs);
    }

    public ScalableLinearLayout(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle);
        this.applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        final float scale = ScaleHelper.getScale();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScalableLinearLayout);

        // A missing minimum defaults to 0 and is still applied. For example, 48px at scale 0.75
        // becomes (int)(36 + 0.5) = 36.
        int minWidth = a.getDimensionPixelSize(R.styleable.ScalableLinearLayout_android_minWidth, 0);
        this.setMinimumWidth((int) (minWidth * scale + 0.5f));
        int minHeight = a.getDimensionPixelSize(R.styleable.ScalableLinearLayout_android_minHeight, 0);
        this.setMinimumHeight((int) (minHeight * scale + 0.5f));

        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ScaleHelper.scaleLayout(this);
    }
}
