package org.sytenia.android.bluetooth2;

import android.os.Process;

final class PollThread extends Thread {
   private final HardwareManager manager;
   private volatile boolean running;

   PollThread(final HardwareManager manager) {
      this.running = false;
      this.manager = manager;
   }

   void cancel() {
      this.running = true;
      this.interrupt();
   }

   @Override
   public void run() {
      Process.setThreadPriority(-8);
      try {
         sleep(1000L);
      }
      catch (InterruptedException ex) {}
      if (this.running) {
         return;
      }
      // one cycle every 20 ms, checked every 5 ms
      long nextReport = System.currentTimeMillis();
      while (!this.running && !this.isInterrupted()) {
         final long currentTime = System.currentTimeMillis();
         if (currentTime > nextReport) {
            this.manager.stopServices();
            if (this.running) {
               return;
            }
            this.manager.startServices();
            if (this.running) {
               return;
            }
            final long n = System.nanoTime();
            this.manager.updateAll(n);
            if (this.running) {
               return;
            }
            this.manager.flushAll();
            if (this.running) {
               return;
            }
            nextReport += 20L;
         }
         if (this.running) {
            return;
         }
         try {
            sleep(5L);
         }
         catch (InterruptedException ex2) {
            return;
         }
      }
   }
}
