package org.sytenia.android.dnd;

/**
 * Where a drag comes from: told how its drag ended.
 *
 * @see DragController#startDrag(DropListener, android.view.View)
 */
public interface DropListener {
    /**
     * The drag was released.
     *
     * @param event the drag
     * @param consumed true when a drop target took the dragged item
     */
    void onDrop(DragEvent event, boolean consumed);

    /** The drag is over and every listener has been told. */
    void onDragFinished(DragEvent event);
}
