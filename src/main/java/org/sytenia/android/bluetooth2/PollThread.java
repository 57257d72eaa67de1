/*
 * Drives the manager's periodic cycle on an urgent-display-priority thread. After a 1 s start
 * delay, each cycle runs the notify, write, time-stamp and timeout steps in that order. The
 * cancelled flag is checked between steps, so a cancel can stop a cycle partway.
 */
package org.sytenia.android.bluetooth2;

import android.os.Process;

final class PollThread extends Thread {
   private final HardwareManager manager;
   private volatile boolean cancelled;

   PollThread(final HardwareManager manager) {
      this.cancelled = false;
      this.manager = manager;
   }

   void cancel() {
      this.cancelled = true;
      this.interrupt();
   }

   @Override
   public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
      try {
         sleep(1000L);
      }
      catch (InterruptedException ex) {}
      if (this.cancelled) {
         return;
      }
      // one cycle every 20 ms, checked every 5 ms
      long nextReport = System.currentTimeMillis();
      while (!this.cancelled && !this.isInterrupted()) {
         final long currentTime = System.currentTimeMillis();
         if (currentTime > nextReport) {
            this.manager.notifyClientsReady();
            if (this.cancelled) {
               return;
            }
            this.manager.writeClientData();
            if (this.cancelled) {
               return;
            }
            // nanoTime, not the wall clock, gives the single time stamp that every driver receives
            // this cycle.
            final long n = System.nanoTime();
            this.manager.updateAll(n);
            if (this.cancelled) {
               return;
            }
            this.manager.flushAll();
            if (this.cancelled) {
               return;
            }
            // The target moves on from the previous target, not from now. After a stall, cycles
            // therefore run one per 5 ms sleep until it catches up; for example, a 100 ms stall
            // gives about five quick cycles.
            nextReport += 20L;
         }
         if (this.cancelled) {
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
