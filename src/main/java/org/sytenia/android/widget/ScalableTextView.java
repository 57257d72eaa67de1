/*
 * Text view that scales its XML maximum width and extra line spacing by the shared scale factor
 * during construction. It is not marked Scalable, so a parent scaled by ScaleHelper also scales
 * its padding, text size and compound drawable padding.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import org.smartrobot.sytenia.launcher.R;

public class ScalableTextView extends TextView {

    public ScalableTextView(Context context) {
        super(context);
        this.applyAttributes(context, null);
    }

    public ScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(context, attrs);
    }

    public ScalableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(context, attrs);
    }

    public ScalableTextView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle);
        this.applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        final float scale = ScaleHelper.getScale();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScalableTextView);

        // -1 marks an absent maxWidth, which leaves the default limit in place.
        int maxWidth = a.getDimensionPixelSize(R.styleable.ScalableTextView_android_maxWidth, -1);
        if (maxWidth >= 0) {
            this.setMaxWidth((int) (maxWidth * scale + 0.5f));
        }

        // Only the extra spacing is scaled, and it is not rounded; the multiplier defaults to 1
        // and passes through unchanged.
        this.setLineSpacing(a.getDimensionPixelSize(R.styleable.ScalableTextView_android_lineSpacingExtra, 0) * scale, a.getFloat(R.styleable.ScalableTextView_android_lineSpacingMultiplier, 1));

        a.recycle();
    }
}
