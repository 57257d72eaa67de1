package org.sytenia.android.dnd;

import android.view.View;

/**
 * One drag in progress, handed to every listener and drop target of the {@link DragController}.
 *
 * The coordinates are in the frame of the {@link DragLayer}, the same frame as
 * {@link DragController#getLocationOnScreen(View)}.
 */
public final class DragEvent {
    /** The dragged view; its tag is the dragged item. */
    public final View view;
    /** The listener that started the drag. */
    public final DropListener source;
    /** The drop target that accepted the drop, or null. */
    public DropTarget target;
    /** Pointer position. */
    public int x;
    public int y;

    DragEvent(DropListener source, View view, int x, int y) {
        this.source = source;
        this.view = view;
        this.x = x;
        this.y = y;
    }
}
