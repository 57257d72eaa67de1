/*
 * Gives one remote callback its own SensorThread. deliver copies values into a RawFrame, taken
 * from a one-slot spare or newly made, sets the timestamp and posts it as message 0 to the
 * thread's handler if one exists. recycleFrame refills the slot. shutdown stops the thread and
 * waits for it to end, and binderDied removes the link from the owner's map before shutting down.
 */
package org.sytenia.android.bluetooth2;

import android.os.IBinder;
import android.os.Message;

import org.sytenia.android.ipc.DataChangedCallback;

final class SensorLink implements IBinder.DeathRecipient {
   private SensorThread thread;
   /**
    * At most one spare frame, read and written only under this object's monitor.
    */
   private RawFrame frame;
   final DataChangedCallback client;
   final SensorRegistry owner;

   SensorLink(final SensorRegistry owner, final DataChangedCallback client) {
      this.owner = owner;
      this.client = client;
      if (this.thread == null) {
         (this.thread = new SensorThread(this)).start();
      }
   }

   RawFrame obtainFrame(final int size) {
      return new RawFrame(size);
   }

   void shutdown() {
      if (this.thread != null) {
         this.thread.stopThread();
         try {
            this.thread.join();
         }
         catch (InterruptedException ex) {}
         this.thread = null;
      }
   }

   void recycleFrame(final RawFrame f) {
      synchronized (this) {
         if (this.frame == null) {
            this.frame = f;
         }
      }
   }

   void deliver(final byte[] values, final long timestamp) {
      // Once a link is shut down it has no thread, so every delivery is dropped.
      if (this.thread == null || values == null) {
         return;
      }
      final int size = values.length;
      final RawFrame snapshot = this.takeFrame(size);
      if (snapshot == null) {
         return;
      }
      // Copying lets the dispatcher hand the same encoded array to every link.
      System.arraycopy(values, 0, snapshot.data, 0, size);
      snapshot.timestamp = timestamp;
      final Message m = Message.obtain();
      m.what = 0;
      m.obj = snapshot;
      // Read once into a local, so a shutdown running at the same time cannot null it between the
      // check and the use.
      final SensorThread t = this.thread;
      if (t != null) {
         final WeakMessageHandler h = t.getHandler();
         if (h != null) {
            h.sendMessage(m);
         }
      }
   }

   RawFrame takeFrame(final int size) {
      RawFrame frame = null;
      synchronized (this) {
         // Emptying the slot under the lock means one spare frame is never handed out twice. A
         // recycled frame is returned whatever size is asked for.
         frame = this.frame;
         this.frame = null;
      }
      if (frame == null) {
         frame = this.obtainFrame(size);
      }
      return frame;
   }

   @Override
   public void binderDied() {
      // Uses the owner's map lock, as register, unregister and the dispatcher do.
      synchronized (this.owner.clients) {
         this.owner.clients.remove(this.client.asBinder());
      }
      this.shutdown();
   }
}
