package org.sytenia.android.bluetooth2;

import android.os.Process;

import java.util.Collection;

final class DispatchThread extends Thread {
   final ListenerRegistry registry;
   private volatile boolean running;

   DispatchThread(final ListenerRegistry reg) {
      this.running = false;
      this.registry = reg;
   }

   void cancel() {
      this.running = true;
      this.interrupt();
   }

   @Override
   public void run() {
      Process.setThreadPriority(-8);
      while (!this.running && !this.isInterrupted()) {
         final DataFrame snapshot = this.registry.queue.poll();
         if (snapshot != null) {
            synchronized (this.registry.clients) {
               for (final ClientLink link : (Collection<ClientLink>)this.registry.clients.values()) {
                  link.deliver(snapshot);
               }
            }
            continue;
         }
         if (this.running) {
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
