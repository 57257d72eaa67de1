package org.sytenia.android.bluetooth2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A {@link Handler} that holds a {@link WeakReference} to the owning
 * {@link SensorLink} to avoid leaking the outer class.
 */
final class WeakMessageHandler extends Handler {

    /** Weak reference to the owning sensor link. */
    private final WeakReference owner;

    /**
     * Creates a handler bound to the given looper and owner.
     */
    WeakMessageHandler(Looper looper, SensorLink owner) {
        super(looper);
        this.owner = new WeakReference(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                RawFrame frame = (RawFrame) msg.obj;
                if (frame != null) {
                    SensorLink link = (SensorLink) owner.get();
                    if (link == null) {
                        return;
                    }
                    try {
                        link.client.onDataChanged(frame.data, frame.timestamp);
                    } catch (Exception e) {
                    }
                    link.recycleFrame(frame);
                }
                return;
        }
    }
}
