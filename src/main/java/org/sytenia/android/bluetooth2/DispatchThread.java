/*
 * Drains the listener registry's queue on an urgent-display-priority thread and hands each frame
 * to every registered ClientLink while holding the client map's lock. When the queue is empty it
 * sleeps 10 ms. A cancel or an interrupt ends the loop.
 */
package org.sytenia.android.bluetooth2;

import android.os.Process;

import java.util.Collection;

final class DispatchThread extends Thread {
   final ListenerRegistry registry;
   private volatile boolean cancelled;

   DispatchThread(final ListenerRegistry reg) {
      this.cancelled = false;
      this.registry = reg;
   }

   void cancel() {
      this.cancelled = true;
      this.interrupt();
   }

   @Override
   public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
      while (!this.cancelled && !this.isInterrupted()) {
         final DataFrame snapshot = this.registry.queue.poll();
         if (snapshot != null) {
            synchronized (this.registry.clients) {
               // Delivery only copies and posts, so the map lock is held briefly per frame;
               // register and unregister wait on this same lock.
               for (final ClientLink link : (Collection<ClientLink>)this.registry.clients.values()) {
                  link.deliver(snapshot);
               }
            }
            continue;
         }
         // Checked again so that a cancel arriving during delivery exits without one more sleep.
         if (this.cancelled) {
            break;
         }
         try {
            Thread.sleep(10L);
            continue;
         }
         catch (InterruptedException ex) {
            break;
         }
      }
   }
}
