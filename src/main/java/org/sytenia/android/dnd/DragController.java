package org.sytenia.android.dnd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * Drag and drop over a {@link DragLayer}.
 *
 * A drag starts with {@link #startDrag(DropListener, View)}, typically from a long click while the finger is
 * down. From then on the drag layer takes the touches: the drag image on the {@link DragSpace} follows the
 * finger, the {@link DragListener}s follow the moves, and the {@link DropTarget} under the finger is found by
 * hit-testing. On release the target under the finger gets the drop if it accepts it, then the source is told.
 *
 * Coordinates are in the frame of the drag layer.
 */
public final class DragController {
    private final DragLayer layer;
    private final ArrayList listeners = new ArrayList();
    private final ArrayList targets = new ArrayList();
    /**
     * Reused by contains so that no Rect is allocated on each move; only touch-thread calls use
     * it.
     */
    private final Rect rect = new Rect();

    private DragSpace dragSpace;
    private View scrollView;
    private boolean enabled;

    /** The drag in progress, or null. */
    private DragEvent event;
    /** The drop target under the pointer. */
    private DropTarget lastTarget;
    /** The last pointer position seen by the layer. */
    private int motionX;
    private int motionY;
    /** Pointer position within the dragged view. */
    private int offsetX;
    private int offsetY;

    DragController(DragLayer layer) {
        this.layer = layer;
    }

    public void setDragSpace(DragSpace space) {
        dragSpace = space;
    }

    /**
     * The scrolling view that holds drop targets: a target inside it is hit only where the view shows it.
     */
    public void setScrollView(View view) {
        scrollView = view;
    }

    public void addDragListener(DragListener listener) {
        // Duplicates are ignored so that each listener hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts taking drags for a new set of views: a drag in progress is cancelled, earlier drop targets forgotten. */
    public void start() {
        // reset runs before the targets are cleared so that the current target still gets
        // onDragDone.
        reset();
        targets.clear();
    }

    /** Lets drags start. */
    public void enable() {
        enabled = true;
    }

    public void addDropTarget(DropTarget target) {
        if (target != null && !targets.contains(target)) {
            targets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        targets.remove(target);
    }

    /**
     * The position of a view in the drag layer's frame, the frame of {@link DragEvent#x} and {@link DragEvent#y}.
     *
     * @return x and y of the view's top left corner
     */
    public int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        int[] origin = new int[2];
        view.getLocationOnScreen(location);
        layer.getLocationOnScreen(origin);
        // Example: a view at (120, 300) on screen with the layer at (0, 80) gives (120, 220).
        location[0] -= origin[0];
        location[1] -= origin[1];
        return location;
    }

    /**
     * Starts dragging a view from where the pointer is.
     *
     * @param source told how the drag ends
     * @param view the dragged view; its tag is the dragged item
     */
    public void startDrag(DropListener source, View view) {
        // Only one drag at a time. Requests while disabled, while dragging, or with a null source
        // or view are dropped without notice.
        if (!enabled || event != null || source == null || view == null) {
            return;
        }

        // The drag starts at the last position seen by onInterceptTouchEvent, so it must be called
        // while the pointer is down over the layer.
        DragEvent ev = new DragEvent(source, view, motionX, motionY);
        int[] location = getLocationOnScreen(view);
        // The grab point stays under the finger: a pointer at (150, 240) on a view at (120, 220)
        // gives an offset of (30, 20).
        offsetX = motionX - location[0];
        offsetY = motionY - location[1];

        // Set before the listeners are told, so a startDrag made from onDragBegin is refused.
        event = ev;
        lastTarget = null;

        if (dragSpace != null) {
            int[] space = getLocationOnScreen(dragSpace);
            dragSpace.show(createImage(view), location[0] - space[0], location[1] - space[1]);
        }

        // The list is copied so a listener may add listeners while being told.
        for (Object listener : new ArrayList(listeners)) {
            ((DragListener) listener).onDragBegin(ev);
        }
    }

    /** Cancels the drag in progress, if any. */
    public void reset() {
        DragEvent ev = event;
        if (ev != null) {
            // A cancel tells the current target onDragDone, as a release does, but never drops on
            // it.
            if (lastTarget != null) {
                lastTarget.onDragDone(ev);
            }
            endDrag(ev, false);
        }
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (event == null) {
            // Tracked while no drag is running so that startDrag knows the touch-down position.
            motionX = x;
            motionY = y;
            return false;
        }

        handleTouch(ev.getActionMasked(), x, y);
        // During a drag the layer takes every touch from its children.
        return true;
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (event == null) {
            return false;
        }
        handleTouch(ev.getActionMasked(), (int) ev.getX(), (int) ev.getY());
        return true;
    }

    private void handleTouch(int action, int x, int y) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                move(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The move comes first so the target is the one under the release point.
                move(x, y);
                drop();
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
    }

    private void move(int x, int y) {
        DragEvent ev = event;
        ev.x = x;
        ev.y = y;

        if (dragSpace != null) {
            int[] space = getLocationOnScreen(dragSpace);
            // The image's top left is the pointer minus the grab offset, in the frame of the drag
            // space.
            dragSpace.moveTo(x - offsetX - space[0], y - offsetY - space[1]);
        }

        for (Object listener : new ArrayList(listeners)) {
            ((DragListener) listener).onDragMove(ev);
        }

        DropTarget target = findTarget(x, y);
        // On a target change the old target gets exit and then the new one gets enter; on the same
        // target it gets over.
        if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(ev);
            }
            lastTarget = target;
            if (target != null) {
                target.onDragEnter(ev);
            }
        } else if (target != null) {
            target.onDragOver(ev);
        }
    }

    private void drop() {
        DragEvent ev = event;
        DropTarget target = lastTarget;
        boolean consumed = false;

        if (target != null) {
            // onDragDone always comes first, even when the target then refuses the drop.
            target.onDragDone(ev);
            if (target.canAcceptDrop(ev)) {
                ev.target = target;
                target.onDropItem(ev);
                consumed = true;
            }
        }

        endDrag(ev, consumed);
    }

    private void endDrag(DragEvent ev, boolean consumed) {
        // Cleared before any callback, so callbacks may start a new drag and a reset from them
        // does nothing.
        event = null;
        lastTarget = null;

        if (dragSpace != null) {
            dragSpace.clear();
        }

        // Order: the source gets onDrop, then the listeners get onDragEnd, then the source gets
        // onDragFinished last.
        ev.source.onDrop(ev, consumed);
        for (Object listener : new ArrayList(listeners)) {
            ((DragListener) listener).onDragEnd(ev);
        }
        ev.source.onDragFinished(ev);
    }

    /** The innermost shown drop target under the point, other than the dragged view. */
    private DropTarget findTarget(int x, int y) {
        DropTarget found = null;
        View foundView = null;

        for (Object o : targets) {
            if (!(o instanceof View)) {
                continue;
            }
            View view = (View) o;
            // The dragged view is never its own target.
            if (view == event.view || !view.isShown() || !contains(view, x, y)) {
                continue;
            }
            // A target inside the scroll view counts only where the scroll view also covers the
            // point, so a target scrolled out of sight is not hit.
            if (scrollView != null && scrollView != view && isDescendant(view, scrollView)
                    && !contains(scrollView, x, y)) {
                continue;
            }
            // A later target wins only when it lies inside the current find; among siblings the
            // first one registered stays.
            if (foundView == null || isDescendant(view, foundView)) {
                found = (DropTarget) o;
                foundView = view;
            }
        }
        return found;
    }

    private boolean contains(View view, int x, int y) {
        int[] location = getLocationOnScreen(view);
        rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains(x, y);
    }

    private static boolean isDescendant(View view, View ancestor) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == ancestor) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    /** Draws the view as it should look while dragged. */
    private static Bitmap createImage(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out gets no image, and the drag space is shown with null.
        if (width <= 0 || height <= 0) {
            return null;
        }

        DragViewListener styled = view instanceof DragViewListener ? (DragViewListener) view : null;
        if (styled != null) {
            // The feedback is taken off for the drawing and put back after it, so the image does
            // not carry the pressed look.
            styled.onDragEnd();
        }

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(image));

        if (styled != null) {
            styled.onDragStart();
        }
        return image;
    }
}
