package org.sytenia.android.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragControllerTest {
    private final StringBuilder log = new StringBuilder();

    @Test
    public void aLongPressedViewFollowsTheFingerAndDropsOnTheTargetUnderIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragLayer layer = new DragLayer(activity);
        View item = new View(activity);
        item.setClickable(true);
        Bin bin = new Bin(activity);
        layer.addView(item, sized(0));
        layer.addView(bin, sized(200));
        layer.addView(new DragSpace(activity));
        activity.setContentView(layer);
        shadowOf(Looper.getMainLooper()).idle();

        DragController controller = layer.getDragController();
        controller.enable();
        controller.addDropTarget(bin);
        DropListener source = new DropListener() {
            @Override public void onDrop(DragEvent event, boolean consumed) {
                log.append("source:").append(consumed).append(' ');
                assertSame(bin, event.target);
            }
            @Override public void onDragFinished(DragEvent event) { log.append("finished"); }
        };

        touch(layer, MotionEvent.ACTION_DOWN, 50, 50);
        controller.startDrag(source, item);          // what the long click does
        touch(layer, MotionEvent.ACTION_MOVE, 120, 50);
        touch(layer, MotionEvent.ACTION_MOVE, 250, 60);
        touch(layer, MotionEvent.ACTION_UP, 260, 60);

        assertEquals("enter moved over drop source:true finished", log.toString());
    }

    private static FrameLayout.LayoutParams sized(int left) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = left;
        return params;
    }

    private static void touch(View layer, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        layer.dispatchTouchEvent(event);
        event.recycle();
    }

    private final class Bin extends View implements DropTarget {
        Bin(Context context) { super(context); }

        @Override public void onDragEnter(DragEvent event) { log.append("enter "); }
        @Override public void onDragLeave(DragEvent event) { log.append("moved "); }
        @Override public void onDragExit(DragEvent event) { log.append("exit "); }
        @Override public void onDragOver(DragEvent event) { log.append("over "); }
        @Override public boolean canAcceptDrop(DragEvent event) { return true; }
        @Override public void onDropItem(DragEvent event) { log.append("drop "); }
    }
}
