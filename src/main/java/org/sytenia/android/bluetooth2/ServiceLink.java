/*
 * Wraps one remote data-request callback. notifyReady forwards a ready signal. sendAll asks the
 * callback for data for each device, by version and primary value, and writes the answer to that
 * driver. Both methods swallow every exception, so a failing remote never throws into the poll
 * cycle. On binder death the link removes itself from the registry, and if no links remain it
 * calls the manager's resume.
 */
package org.sytenia.android.bluetooth2;

import android.os.IBinder;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.ipc.DataRequestCallback;

final class ServiceLink implements IBinder.DeathRecipient {
   final DataRequestCallback service;
   final ServiceRegistry registry;

   ServiceLink(final ServiceRegistry reg, final DataRequestCallback svc) {
      this.registry = reg;
      this.service = svc;
   }

   void notifyReady() {
      try {
         this.service.notifyReady();
      }
      catch (Exception ex) {}
   }

   void sendAll(final HardwareList devices) {
      try {
         final DataRequestCallback lService = this.service;
         // One try wraps the whole loop, so an exception skips the remaining devices for this
         // cycle.
         for (final BaseDriver device : (Iterable<BaseDriver>) devices) {
            final HardwareItem hardware = device.getHardware();
            // Devices with no hardware item are skipped, and no request is made for them.
            if (hardware != null) {
               device.write(lService.requestData(hardware.getVersion(), hardware.getPrimaryValue()));
            }
         }
      }
      catch (Exception ex) {}
   }

   @Override
   public void binderDied() {
      // Uses the registry's map lock, so removal here cannot interleave with addLink or
      // removeLink.
      synchronized (this.registry.links) {
         this.registry.links.remove(this.service.asBinder());
         if (this.registry.links.isEmpty()) {
            this.registry.owner.resume();
         }
      }
   }
}
