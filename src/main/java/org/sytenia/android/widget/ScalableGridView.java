/*
 * Grid view whose spacing and column width from XML are multiplied by the shared scale factor
 * during construction. Once inflation ends, ScaleHelper scales its own padding and any direct
 * children it has at that point. ScaleHelper.init must run first, because the scale is 0 until
 * then and would zero the spacing.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import org.smartrobot.sytenia.launcher.R;

public class ScalableGridView extends GridView
        implements Scalable {

    private int horizontalSpacing;
    private int verticalSpacing;

    public ScalableGridView(Context context) {
        super(context);
        this.applyAttributes(context, null);
    }

    public ScalableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(context, attrs);
    }

    public ScalableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(context, attrs);
    }

    public ScalableGridView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle);
        this.applyAttributes(context, attrs);
    }

    /**
     * Both spacings default to 0 when absent and are applied either way. For example, 10px at
     * scale 1.5 gives (int)(15 + 0.5) = 15.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        final float scale = ScaleHelper.getScale();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScalableGridView);

        this.horizontalSpacing = (int) (a.getDimensionPixelOffset(R.styleable.ScalableGridView_android_horizontalSpacing, 0) * scale + 0.5f);
        this.setHorizontalSpacing(this.horizontalSpacing);

        this.verticalSpacing = (int) (a.getDimensionPixelOffset(R.styleable.ScalableGridView_android_verticalSpacing, 0) * scale + 0.5f);
        this.setVerticalSpacing(this.verticalSpacing);

        // -1 marks an absent columnWidth, so the view keeps its own value and only a given width
        // is scaled.
        int columnWidth = a.getDimensionPixelOffset(R.styleable.ScalableGridView_android_columnWidth, -1);
        if (columnWidth >= 0) {
            this.setColumnWidth((int) (columnWidth * scale + 0.5f));
        }

        a.recycle();
    }

    /**
     * Returns the already scaled spacing stored during construction, not a value read back from
     * the grid.
     */
    public int getCustomRequestedHorizontalSpacing() {
        return this.horizontalSpacing;
    }

    public int getCustomRequestedVerticalSpacing() {
        return this.verticalSpacing;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ScaleHelper.scaleLayout(this);
    }
}
