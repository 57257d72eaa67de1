/*
 * Draws one drag bitmap at 80% opacity (alpha 204 of 255) wherever the drag controller last placed
 * it. show takes over the bitmap, moveTo repositions it, and clear recycles it.
 */
package org.sytenia.android.dnd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay on which the drag image follows the pointer. It lies over the pages and takes no touches.
 *
 * @see DragController#setDragSpace(DragSpace)
 */
public final class DragSpace extends View {
    /**
     * Bitmap filtering smooths the image while it is drawn.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap image;
    private int left;
    private int top;

    public DragSpace(Context context) {
        super(context);
        init();
    }

    public DragSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setAlpha(204);
        // Makes sure onDraw runs for this view.
        setWillNotDraw(false);
    }

    /**
     * The previous image is recycled first; the new bitmap is recycled later by clear, so the
     * caller must not use it afterwards.
     */
    void show(Bitmap image, int left, int top) {
        clear();
        this.image = image;
        moveTo(left, top);
    }

    void moveTo(int left, int top) {
        this.left = left;
        this.top = top;
        // Requests a redraw so the image appears at the new position.
        invalidate();
    }

    void clear() {
        // Redraws only when an image was showing; calling it again does nothing.
        if (image != null) {
            image.recycle();
            image = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            canvas.drawBitmap(image, left, top, paint);
        }
    }
}
