/*
 * Keeps one PollThread running while at least one of two flags is set: clients attached or devices
 * present. Each on-method updates its own flag. The thread starts only on a false-to-true change
 * while the other flag is clear, and it stops only when clearing a flag leaves the other one clear
 * too. Starting and stopping run under one lock. Both pause the manager's sensors, and starting
 * resumes them before the new thread begins.
 */
package org.sytenia.android.bluetooth2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PollScheduler {
   private final Object lock;
   private final AtomicBoolean hasClients;
   private final AtomicBoolean hasDevices;
   private final HardwareManager manager;
   private PollThread thread;

   public PollScheduler(final HardwareManager manager) {
      this.lock = new Object();
      this.hasClients = new AtomicBoolean(false);
      this.hasDevices = new AtomicBoolean(false);
      this.manager = manager;
   }

   private void startThread() {
      synchronized (this.lock) {
         final PollThread old = this.thread;
         this.thread = null;
         if (old != null) {
            old.cancel();
         }
         // Pausing and then resuming means every new thread begins right after a fresh resume of
         // all sensors.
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

   void onClientsAttached() {
      // getAndSet makes a repeated attach do nothing. For example, with devices already present
      // the thread is already running, so nothing starts.
      if (!this.hasClients.getAndSet(true) && !this.hasDevices.get()) {
         this.startThread();
      }
   }

   void onDevicesAdded() {
      if (!this.hasDevices.getAndSet(true) && !this.hasClients.get()) {
         this.startThread();
      }
   }

   void onClientsDetached() {
      // The flag is cleared even if it was already false, and the thread stops only while no
      // devices remain.
      this.hasClients.set(false);
      if (!this.hasDevices.get()) {
         this.stopThread();
      }
   }

   void onDevicesRemoved() {
      this.hasDevices.set(false);
      if (!this.hasClients.get()) {
         this.stopThread();
      }
   }

   /**
    * Both flags are cleared after stopping, so the next attach or device add starts the thread
    * again.
    */
   void shutdown() {
      this.stopThread();
      this.hasDevices.set(false);
      this.hasClients.set(false);
   }
}
