/*
 * Gives one remote data-changed callback its own looper thread, so frames from the shared dispatch
 * loop reach the client as messages and the callback never runs on the dispatcher. deliver copies
 * each input into a frame, taken from a single spare slot or newly made, stamps it with the
 * input's timestamp and posts it as message 0. recycleFrame refills the spare slot. shutdown posts
 * message -1 and joins the thread, and binderDied removes this link from the owning registry's
 * client map before shutting down.
 */
package org.sytenia.android.bluetooth2;

import android.os.IBinder;
import android.os.Message;

import org.sytenia.android.ipc.DataChangedCallback;

final class ClientLink implements IBinder.DeathRecipient {
   /**
    * Holds at most one frame for reuse. It is read and written only under this object's monitor.
    */
   private DataFrame spareFrame;
   private LooperThread looperThread;
   final DataChangedCallback client;
   final ListenerRegistry owner;

   ClientLink(final ListenerRegistry owner, final DataChangedCallback client) {
      this.owner = owner;
      this.client = client;
      if (this.looperThread == null) {
         (this.looperThread = new LooperThread(this)).start();
      }
   }

   DataFrame obtainFrame(final int size) {
      return new DataFrame(size);
   }

   void shutdown() {
      if (this.looperThread != null) {
         final ClientHandler h = this.looperThread.awaitHandler();
         if (h != null) {
            // The -1 message is queued to the looper thread before join blocks until that thread
            // ends; if there is no handler, nothing is posted.
            Message.obtain(h, -1).sendToTarget();
         }
         try {
            this.looperThread.join();
         }
         catch (InterruptedException ex) {}
         this.looperThread = null;
      }
   }

   void recycleFrame(final DataFrame frame) {
      synchronized (this) {
         if (this.spareFrame == null) {
            this.spareFrame = frame;
         }
      }
   }

   DataFrame takeFrame(final int size) {
      DataFrame frame = null;
      synchronized (this) {
         // The slot is emptied under the lock, so two callers never receive the same spare frame.
         // A recycled frame is returned whatever size is asked for.
         frame = this.spareFrame;
         this.spareFrame = null;
      }
      if (frame == null) {
         frame = this.obtainFrame(size);
      }
      return frame;
   }

   void deliver(final DataFrame input) {
      if (this.looperThread == null || input == null) {
         return;
      }
      final byte[] sourceValues = input.data;
      final int size = sourceValues.length;
      final DataFrame frame = this.takeFrame(size);
      if (frame == null) {
         return;
      }
      // The link keeps its own copy, so the caller's frame can be reused while the message waits
      // in the queue.
      System.arraycopy(sourceValues, 0, frame.data, 0, size);
      frame.timestamp = input.timestamp;
      final Message message = Message.obtain();
      message.what = 0;
      message.obj = frame;
      // The field is read once into a local, so a shutdown running at the same time cannot null it
      // between the check and the use.
      final LooperThread thread = this.looperThread;
      if (thread != null) {
         final ClientHandler h = thread.awaitHandler();
         if (h != null) {
            h.sendMessage(message);
         }
      }
   }

   @Override
   public void binderDied() {
      synchronized (this.owner.clients) {
         this.owner.clients.remove(this.client.asBinder());
      }
      this.shutdown();
   }
}
