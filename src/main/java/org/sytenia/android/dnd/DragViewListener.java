package org.sytenia.android.dnd;

/**
 * A view that can be dragged and restyles itself for its drag image.
 *
 * When a drag of this view starts, the {@link DragController} calls {@link #onDragEnd()}, draws the view into
 * the drag image, then calls {@link #onDragStart()}.
 */
public interface DragViewListener {
    /** The view drops its touch feedback and extras before its drag image is drawn. */
    void onDragEnd();

    /** The drag image is taken and the drag has started; the view takes its dragging look. */
    void onDragStart();
}
