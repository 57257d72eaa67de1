/*
 * Holds the service-side data-request callbacks, one ServiceLink per binder, and turns the link
 * count into manager state. Adding the first link calls pause, and removing the last link or its
 * binder dying calls resume. The poll thread calls notifyReady and sendAll, which visit every link
 * under the map lock, so a slow remote call holds up addLink and removeLink until it returns.
 */
package org.sytenia.android.bluetooth2;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.NoSuchElementException;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.ipc.DataRequestCallback;

final class ServiceRegistry {
   final HashMap links;
   final HardwareManager owner;

   ServiceRegistry(final HardwareManager mgr) {
      this.links = new HashMap();
      this.owner = mgr;
   }

   /**
    * Unlinks the death notices and empties the map without calling resume, so the manager keeps
    * whatever pause state it had.
    */
   void clearLinks() {
      synchronized (this.links) {
         for (final ServiceLink link : (Collection<ServiceLink>)this.links.values()) {
            try {
               link.service.asBinder().unlinkToDeath((IBinder.DeathRecipient)link, 0);
            }
            catch (NoSuchElementException ex) {}
         }
         this.links.clear();
      }
   }

   void sendAll(final HardwareList devices) {
      synchronized (this.links) {
         for (final ServiceLink link : (Collection<ServiceLink>)this.links.values()) {
            link.sendAll(devices);
         }
      }
   }

   boolean addLink(final DataRequestCallback cb) {
      if (cb == null) {
         return false;
      }
      synchronized (this.links) {
         final IBinder binder = cb.asBinder();
         // A binder that is already present keeps its link, and a repeat add returns true without
         // calling pause.
         ServiceLink link = (ServiceLink)this.links.get(binder);
         if (link == null) {
            link = new ServiceLink(this, cb);
            try {
               binder.linkToDeath((IBinder.DeathRecipient)link, 0);
               this.links.put(binder, link);
               // pause runs only when this call adds the first link.
               if (this.links.size() == 1) {
                  this.owner.pause();
               }
            }
            catch (RemoteException e) {
               // Nothing is stored when linkToDeath fails, so a dead callback never counts as a
               // link.
               return false;
            }
         }
         return true;
      }
   }

   void notifyReady() {
      synchronized (this.links) {
         for (final ServiceLink link : (Collection<ServiceLink>)this.links.values()) {
            link.notifyReady();
         }
      }
   }

   boolean removeLink(final DataRequestCallback cb) {
      if (cb == null) {
         return false;
      }
      ServiceLink link;
      synchronized (this.links) {
         link = (ServiceLink)this.links.remove(cb.asBinder());
         // resume runs whenever the map is empty after removal, even if cb was not present.
         if (this.links.isEmpty()) {
            this.owner.resume();
         }
      }
      if (link == null) {
         return false;
      }
      // NoSuchElementException means no death registration existed. It is ignored, and the unlink
      // runs outside the map lock.
      try {
         link.service.asBinder().unlinkToDeath((IBinder.DeathRecipient)link, 0);
      }
      catch (NoSuchElementException ex) {}
      return true;
   }
}
