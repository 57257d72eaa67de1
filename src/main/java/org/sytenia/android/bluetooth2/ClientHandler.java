/*
 * Delivers queued data frames to a ClientLink's client on a looper thread, holding the link only
 * weakly; message 0 carries a frame, and message -1 clears pending frames and stops the loop.
 */
package org.sytenia.android.bluetooth2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ClientHandler extends Handler {
   private final WeakReference link;

   ClientHandler(final ClientLink ref) {
      this.link = new WeakReference(ref);
   }

   @Override
   public void handleMessage(final Message msg) {
      switch (msg.what) {
         case -1: {
            // shutdown: drop pending frames and end the looper
            this.removeMessages(0);
            Looper.myLooper().quit();
            break;
         }
         case 0: {
            final DataFrame payload = (DataFrame)msg.obj;
            if (payload == null) {
               break;
            }
            final ClientLink outer = (ClientLink)this.link.get();
            if (outer == null) {
               break;
            }
            // A client exception is swallowed so the frame is still recycled, but frames dropped
            // because the link was already collected are never recycled.
            try {
               outer.client.onDataChanged(payload.data, payload.timestamp);
            }
            catch (Exception ex) {}
            outer.recycleFrame(payload);
            break;
         }
         default: {}
      }
   }
}
