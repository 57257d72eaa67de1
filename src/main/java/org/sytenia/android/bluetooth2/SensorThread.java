/*
 * HandlerThread named "sensor" that lazily creates a WeakMessageHandler bound to its looper and
 * SensorLink; stopThread clears pending what-0 messages before quitting.
 */
package org.sytenia.android.bluetooth2;

import android.os.HandlerThread;

final class SensorThread extends HandlerThread {
   final SensorLink link;
   private WeakMessageHandler handler;

   SensorThread(final SensorLink link) {
      super("sensor");
      this.link = link;
   }

   WeakMessageHandler getHandler() {
      // getLooper blocks until the started thread has a looper.
      if (this.handler == null) {
         this.handler = new WeakMessageHandler(this.getLooper(), this.link);
      }
      return this.handler;
   }

   void stopThread() {
      final WeakMessageHandler h = this.getHandler();
      if (h != null) {
         h.removeMessages(0);
      }
      this.quit();
   }
}
