/*
 * ListView that scales its divider height by ScaleHelper.getScale() in every constructor, then
 * passes itself to ScaleHelper.scaleLayout after XML inflation.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScalableListView extends ListView
        implements Scalable {

    public ScalableListView(Context context) {
        super(context);
        this.applyDividerHeight();
    }

    public ScalableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyDividerHeight();
    }

    public ScalableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyDividerHeight();
    }

    public ScalableListView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle);
        this.applyDividerHeight();
    }

    /**
     * This runs after the super constructor, so any divider height read from attributes is already
     * set. Adding 0.5 before the int cast rounds to the nearest pixel: for example, 3 px at scale
     * 1.5 gives 4.5 + 0.5 = 5.0, which is stored as 5.
     */
    private void applyDividerHeight() {
        this.setDividerHeight((int) (this.getDividerHeight() * ScaleHelper.getScale() + 0.5f));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ScaleHelper.scaleLayout(this);
    }
}
