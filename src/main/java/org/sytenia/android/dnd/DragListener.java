package org.sytenia.android.dnd;

/**
 * Follows every drag of a {@link DragController}.
 *
 * @see DragController#addDragListener(DragListener)
 */
public interface DragListener {
    /** A drag started. */
    void onDragBegin(DragEvent event);

    /** The pointer moved during the drag. */
    void onDragMove(DragEvent event);

    /** The drag ended, dropped or cancelled. */
    void onDragEnd(DragEvent event);
}
