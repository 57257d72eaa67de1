/*
 * Tracks SensorLinks by binder for one driver and runs a SensorDispatchThread. The thread starts
 * when a registration leaves exactly one client and is cancelled when the map empties. enqueue
 * drops samples while no client is registered; otherwise samples go into a three-slot FrameBuffer.
 * The dispatcher polls that buffer and encodes each frame through the owning driver. Each link is
 * registered for binder death, so a dead client removes itself from the map.
 */
package org.sytenia.android.bluetooth2;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.NoSuchElementException;

import org.sytenia.android.ipc.DataChangedCallback;

final class SensorRegistry {
   /**
    * Maps each binder to its SensorLink. Every access locks this map, including delivery on the
    * dispatch thread.
    */
   final HashMap clients;
   final FrameBuffer queue;
   final BaseDriver owner;
   /**
    * Volatile because register, unregister and clear swap it, and they may run on different
    * callers' threads.
    */
   private volatile SensorDispatchThread thread;

   SensorRegistry(final BaseDriver driver) {
      this.clients = new HashMap();
      this.queue = new FrameBuffer(3);
      this.owner = driver;
   }

   private void startThread() {
      final SensorDispatchThread old = this.thread;
      this.thread = null;
      if (old != null) {
         old.cancel();
      }
      (this.thread = new SensorDispatchThread(this)).start();
   }

   private void stopThread() {
      final SensorDispatchThread old = this.thread;
      this.thread = null;
      if (old != null) {
         old.cancel();
      }
   }

   void clear() {
      synchronized (this.clients) {
         for (final SensorLink client : (Collection<SensorLink>)this.clients.values()) {
            try {
               // NoSuchElementException means the link had no death registration. It is ignored so
               // that every link still shuts down.
               client.client.asBinder().unlinkToDeath((IBinder.DeathRecipient)client, 0);
            }
            catch (NoSuchElementException ex) {}
            client.shutdown();
         }
         this.clients.clear();
         this.stopThread();
      }
   }

   void enqueue(final byte[] buffer, final int size, final long timestamp) {
      synchronized (this.clients) {
         // The lock is released before the offer, so a frame can still be queued just as the last
         // client leaves.
         if (this.clients.isEmpty()) {
            return;
         }
      }
      this.queue.offer(buffer, size, timestamp);
   }

   boolean register(final DataChangedCallback cb) {
      if (cb == null) {
         return false;
      }
      synchronized (this.clients) {
         final IBinder binder = cb.asBinder();
         // An already-registered binder keeps its link, so a repeat register stores nothing new
         // and returns true.
         SensorLink client = (SensorLink)this.clients.get(binder);
         if (client == null) {
            client = new SensorLink(this, cb);
            try {
               binder.linkToDeath((IBinder.DeathRecipient)client, 0);
               this.clients.put(binder, client);
            }
            catch (RemoteException e) {
               // linkToDeath throws when the binder is already dead. The new link's thread is shut
               // down and nothing is stored.
               client.shutdown();
               return false;
            }
         }
         // A size of 1 means the first client was added or the only one re-registered; either way
         // the dispatcher is restarted.
         if (this.clients.size() == 1) {
            this.startThread();
         }
         return true;
      }
   }

   boolean unregister(final DataChangedCallback cb) {
      if (cb == null) {
         return false;
      }
      SensorLink client;
      synchronized (this.clients) {
         client = (SensorLink)this.clients.remove(cb.asBinder());
         // The dispatcher is cancelled under the lock whenever the map ends up empty, even if cb
         // was not present.
         if (this.clients.isEmpty()) {
            this.stopThread();
         }
      }
      if (client == null) {
         return false;
      }
      try {
         // Unlinking and the thread join in shutdown happen outside the map lock.
         client.client.asBinder().unlinkToDeath((IBinder.DeathRecipient)client, 0);
      }
      catch (NoSuchElementException ex) {}
      client.shutdown();
      return true;
   }
}
