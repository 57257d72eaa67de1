package org.sytenia.android.bluetooth2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PollScheduler {
   private final Object lock;
   private final AtomicBoolean wantsStart;
   private final AtomicBoolean wantsStop;
   private final HardwareManager manager;
   private PollThread thread;

   public PollScheduler(final HardwareManager manager) {
      this.lock = new Object();
      this.wantsStart = new AtomicBoolean(false);
      this.wantsStop = new AtomicBoolean(false);
      this.manager = manager;
   }

   private void startThread() {
      synchronized (this.lock) {
         final PollThread old = this.thread;
         this.thread = null;
         if (old != null) {
            old.cancel();
         }
         this.manager.pauseSensors();
         this.manager.updateSensors();
         (this.thread = new PollThread(this.manager)).start();
      }
   }

   private void stopThread() {
      synchronized (this.lock) {
         final PollThread old = this.thread;
         this.thread = null;
         if (old != null) {
            old.cancel();
         }
         this.manager.pauseSensors();
      }
   }

   void requestStart() {
      if (!this.wantsStart.getAndSet(true) && !this.wantsStop.get()) {
         this.startThread();
      }
   }

   void requestResume() {
      if (!this.wantsStop.getAndSet(true) && !this.wantsStart.get()) {
         this.startThread();
      }
   }

   void releaseStart() {
      this.wantsStart.set(false);
      if (!this.wantsStop.get()) {
         this.stopThread();
      }
   }

   void releaseResume() {
      this.wantsStop.set(false);
      if (!this.wantsStart.get()) {
         this.stopThread();
      }
   }

   void shutdown() {
      this.stopThread();
      this.wantsStop.set(false);
      this.wantsStart.set(false);
   }
}
