/*
 * Holds an optional HardwareIconDrawable and paints it in onDraw. setIdentity swaps the drawable
 * and invalidates, so the new one appears on the next draw. The view asks for a square of
 * ScaleHelper.toPixels(64.0f) unless the parent's measure specs impose a different size.
 */
package org.sytenia.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

/** Draws a robot's identity marker (its LED pattern) over its icon in the hardware list. */
public class HardwareIdentityView extends View {
    private HardwareIconDrawable identity;

    public HardwareIdentityView(Context context) {
        this(context, null);
    }

    public HardwareIdentityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIdentity(HardwareIconDrawable identity) {
        this.identity = identity;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = ScaleHelper.toPixels(64.0f);
        // resolveSize keeps the wanted size when unspecified, takes the parent's size when exact,
        // and takes the smaller of the two under an at-most limit.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no identity set, nothing is drawn beyond what View.onDraw paints.
        if (identity != null) {
            identity.draw(canvas);
        }
    }
}
