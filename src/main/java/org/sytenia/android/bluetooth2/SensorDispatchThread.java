/*
 * Drains a SensorRegistry's frame queue on an urgent-display-priority thread. Each frame's data is
 * encoded once by the owning driver, and the same encoded bytes and timestamp go to every
 * SensorLink while the client map's lock is held. When the queue is empty it sleeps 10 ms. A
 * cancel or an interrupt ends the loop.
 */
package org.sytenia.android.bluetooth2;

import android.os.Process;

import java.util.Collection;

final class SensorDispatchThread extends Thread {
   private volatile boolean cancelled;
   final SensorRegistry registry;

   SensorDispatchThread(final SensorRegistry reg) {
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
         final Frame frame = this.registry.queue.poll();
         if (frame != null) {
            // Encoding happens once per frame before the lock is taken, not once per client. Each
            // link copies the array, so sharing it is fine.
            final byte[] encoded = this.registry.owner.encode(frame.data);
            final long ts = frame.timestamp;
            synchronized (this.registry.clients) {
               for (final SensorLink client : (Collection<SensorLink>)this.registry.clients.values()) {
                  client.deliver(encoded, ts);
               }
            }
            continue;
         }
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
