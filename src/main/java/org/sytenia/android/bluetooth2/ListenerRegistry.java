/*
 * Tracks remote data-changed callbacks by binder, with one ClientLink each, and runs a
 * DispatchThread that hands queued frames to all of them. The thread starts when a registration
 * leaves exactly one client in the map. It is cancelled when unregister or clear leaves the map
 * empty. enqueue only feeds the three-slot RingBuffer that the thread polls. Each link is
 * registered for binder death, so a dead client removes itself from the map.
 */
package org.sytenia.android.bluetooth2;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.NoSuchElementException;

import org.sytenia.android.ipc.DataChangedCallback;

final class ListenerRegistry {
   /**
    * Maps each binder to its ClientLink. Every access locks this map, and the dispatch thread also
    * holds that lock while delivering.
    */
   final HashMap clients;
   final RingBuffer queue;
   private volatile DispatchThread thread;

   ListenerRegistry() {
      this.clients = new HashMap();
      this.queue = new RingBuffer(3);
   }

   /**
    * Cancels any running dispatcher before starting a new one. cancel does not wait for the old
    * thread to exit.
    */
   private void startThread() {
      final DispatchThread old = this.thread;
      this.thread = null;
      if (old != null) {
         old.cancel();
      }
      (this.thread = new DispatchThread(this)).start();
   }

   private void stopThread() {
      final DispatchThread old = this.thread;
      this.thread = null;
      if (old != null) {
         old.cancel();
      }
   }

   void clear() {
      synchronized (this.clients) {
         for (final ClientLink link : (Collection<ClientLink>)this.clients.values()) {
            try {
               // NoSuchElementException means the link was not registered for death. It is ignored
               // so that every link still shuts down.
               link.client.asBinder().unlinkToDeath((IBinder.DeathRecipient)link, 0);
            }
            catch (NoSuchElementException ex) {}
            link.shutdown();
         }
         this.clients.clear();
         this.stopThread();
      }
   }

   void enqueue(final byte[] data, final long timestamp) {
      this.queue.offer(data, timestamp);
   }

   boolean register(final DataChangedCallback cb) {
      if (cb == null) {
         return false;
      }
      synchronized (this.clients) {
         final IBinder binder = cb.asBinder();
         // A binder that is already present keeps its link, so registering twice adds nothing and
         // still returns true.
         ClientLink link = (ClientLink)this.clients.get(binder);
         if (link == null) {
            link = new ClientLink(this, cb);
            try {
               binder.linkToDeath((IBinder.DeathRecipient)link, 0);
               this.clients.put(binder, link);
            }
            catch (RemoteException e) {
               // linkToDeath throws when the binder is already dead. The new link's thread is then
               // shut down and nothing is stored.
               link.shutdown();
               return false;
            }
         }
         // A size of 1 means this call added the first client or re-registered the only one;
         // either way the dispatcher is restarted.
         if (this.clients.size() == 1) {
            this.startThread();
         }
         return true;
      }
   }

   boolean hasClients() {
      synchronized (this.clients) {
         return !this.clients.isEmpty();
      }
   }

   boolean unregister(final DataChangedCallback cb) {
      if (cb == null) {
         return false;
      }
      ClientLink link;
      synchronized (this.clients) {
         link = (ClientLink)this.clients.remove(cb.asBinder());
         // The thread is cancelled under the lock whenever the map ends up empty, even if cb was
         // not present.
         if (this.clients.isEmpty()) {
            this.stopThread();
         }
      }
      if (link == null) {
         return false;
      }
      // Unlinking and the join inside shutdown run outside the map lock.
      try {
         link.client.asBinder().unlinkToDeath((IBinder.DeathRecipient)link, 0);
      }
      catch (NoSuchElementException ex) {}
      link.shutdown();
      return true;
   }
}
