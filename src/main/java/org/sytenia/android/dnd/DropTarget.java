package org.sytenia.android.dnd;

/**
 * A view that a dragged item can be dropped on. The {@link DragController} finds it by hit-testing its bounds.
 *
 * @see DragController#addDropTarget(DropTarget)
 */
public interface DropTarget {
    /** The pointer came onto this target. */
    void onDragEnter(DragEvent event);

    /** The pointer moved and stays on this target. */
    void onDragOver(DragEvent event);

    /** The pointer went off this target. */
    void onDragExit(DragEvent event);

    /** The drag is over while on this target (released or cancelled); called before the drop. */
    void onDragDone(DragEvent event);

    /** Whether this target takes the dragged item. */
    boolean canAcceptDrop(DragEvent event);

    /** The dragged item was dropped on this target, which accepted it. */
    void onDropItem(DragEvent event);
}
