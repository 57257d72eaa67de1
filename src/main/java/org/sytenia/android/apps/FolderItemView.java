/*
 * Folder entry view that keeps all AppItemView behavior, adding only pass-through versions of the
 * four standard View constructor forms.
 */
package org.sytenia.android.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

@SuppressLint("ClickableViewAccessibility")
public final class FolderItemView extends AppItemView {

    public FolderItemView(Context context) {
        super(context);
    }

    public FolderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument View constructor exists only from API 21 on.
     */
    public FolderItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
