/*
 * Keeps the list of drivers and ties them to remote clients. addDevice looks up hardware, creates
 * a driver and attaches any listener pair that was parked for that device before it existed; pairs
 * are keyed by "version_primaryValue" strings, the same form that addListener and removeListener
 * build. PollScheduler is told when the list goes from empty to one device or back to empty.
 * ServiceRegistry holds data-request callbacks, and the scheduler, registry and poll thread call
 * back into the package-private methods to push data, time stamps and timeout checks to every
 * driver. A single ResponseCallback receives config bundles for command 1 and for sendState.
 */
package org.sytenia.android.bluetooth2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.ipc.DataChangedCallback;
import org.sytenia.android.ipc.DataRequestCallback;
import org.sytenia.android.ipc.ResponseCallback;
import org.sytenia.android.service.HardwareService;

public final class HardwareManager {
   /**
    * Supplies hardware lookups and per-mode configuration bundles.
    */
   private final org.sytenia.android.manager.HardwareManager dataSource;
   private final HardwareList devices;
   /**
    * Parks value callbacks by "version_primaryValue" key. pendingCallbacks holds the matching
    * event callbacks under the same key.
    */
   private final ConcurrentHashMap pendingListeners;
   private final ConcurrentHashMap pendingCallbacks;
   private final org.sytenia.android.hardware.HardwareManager hardwareProvider;
   private final PollScheduler pollScheduler;
   private final ServiceRegistry serviceRegistry;
   private HardwareService service;
   /**
    * Set by registerService and cleared by unregisterService or stopAll. Each method reads it into
    * a local first, because it can be cleared while that method is running.
    */
   private ResponseCallback listener;

   public HardwareManager(final org.sytenia.android.manager.HardwareManager provider, final org.sytenia.android.hardware.HardwareManager hardwareProvider) {
      this.devices = new HardwareList(new ArrayList());
      this.pendingListeners = new ConcurrentHashMap();
      this.pendingCallbacks = new ConcurrentHashMap();
      this.pollScheduler = new PollScheduler(this);
      this.serviceRegistry = new ServiceRegistry(this);
      this.dataSource = provider;
      this.hardwareProvider = hardwareProvider;
   }

   /**
    * Linear scan that returns the first driver whose version and primary value both match, or
    * null.
    */
   private BaseDriver findDevice(final int modelCode, final int index) {
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         final HardwareItem hardware = driver.getHardware();
         if (modelCode == hardware.getVersion() && index == hardware.getPrimaryValue()) {
            return driver;
         }
      }
      return null;
   }

   /**
    * Both arguments must be non-null because equals is called on them; the public callers check
    * this first.
    */
   private BaseDriver findDevice(final String componentId, final String address) {
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         final HardwareItem hardware = driver.getHardware();
         if (componentId.equals(hardware.getComponentId()) && address.equals(hardware.getAddress())) {
            return driver;
         }
      }
      return null;
   }

   /**
    * Only command 1 is handled. It returns -2 when no listener is set; otherwise it sends the
    * config for the provider's current mode as response 1 and returns 0, even when there is no
    * config or the callback throws. Any other command returns -1.
    */
   public int handleCommand(final int command, final int arg1, final int arg2, final Bundle data) {
      switch (command) {
         case 1:
            final ResponseCallback cb = this.listener;
            if (cb == null) {
               return -2;
            }
            final Bundle config = this.dataSource.getHardwareConfig(this.hardwareProvider.getMode());
            if (config != null) {
               try {
                  cb.onResponse(1, 0, 0, config);
               }
               catch (Exception ex) {}
            }
            return 0;
         default:
            return -1;
      }
   }

   /**
    * The scheduler's shutdown clears both of its flags, so afterwards polling starts again on the
    * next device added or client attached.
    */
   public void stopAll() {
      final Iterator<BaseDriver> iterator = this.devices.iterator();
      while (iterator.hasNext()) {
         iterator.next().onDisconnectRequest();
      }
      this.devices.clear();
      this.pollScheduler.shutdown();
      this.pendingListeners.clear();
      this.pendingCallbacks.clear();
      this.listener = null;
   }

   /**
    * The config is sent as response 2 only when state equals the provider's current mode. For
    * example, state 3 with mode 3 sends; state 2 with mode 3 does nothing.
    */
   public void sendState(final int state) {
      final ResponseCallback cb = this.listener;
      if (cb == null) {
         return;
      }
      if (state == this.hardwareProvider.getMode()) {
         final Bundle config = this.dataSource.getHardwareConfig(state);
         if (config != null) {
            try {
               cb.onResponse(2, 0, 0, config);
            }
            catch (Exception ex) {}
         }
      }
   }

   /**
    * Both callbacks are required. A pair for a device not yet added is parked, and a later pair
    * with the same key replaces it.
    */
   public void addListener(final int modelCode, final int index, final DataChangedCallback valueCallback, final DataChangedCallback eventCallback) {
      if (valueCallback == null || eventCallback == null) {
         return;
      }
      final BaseDriver driver = this.findDevice(modelCode, index);
      if (driver == null) {
         // no such device yet: keep the callbacks until it is added
         final String key = new StringBuilder(String.valueOf(modelCode)).append("_").append(index).toString();
         this.pendingListeners.put(key, valueCallback);
         this.pendingCallbacks.put(key, eventCallback);
      }
      else {
         driver.addListeners(valueCallback, eventCallback);
      }
   }

   /**
    * One time stamp is passed to every driver, so all drivers share the same time within a cycle.
    */
   void updateAll(final long timestamp) {
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         driver.sendAt(timestamp);
      }
   }

   /**
    * Only the driver that matches both strings is disconnected. The scheduler hears of it only
    * when this removes the last device.
    */
   public void removeDevice(final String componentId, final String address) {
      if (componentId == null || address == null) {
         return;
      }
      final BaseDriver driver = this.findDevice(componentId, address);
      if (driver != null) {
         driver.disconnect();
         this.devices.remove(driver);
         if (this.devices.isEmpty()) {
            this.pollScheduler.onDevicesRemoved();
         }
      }
   }

   /**
    * Replaces any earlier response callback. Adding the first data link makes the registry call
    * pause.
    */
   public void registerService(final DataRequestCallback dataCallback, final ResponseCallback responseCallback) {
      if (dataCallback == null || responseCallback == null) {
         return;
      }
      this.serviceRegistry.addLink(dataCallback);
      this.listener = responseCallback;
   }

   public void setService(final HardwareService service) {
      this.service = service;
   }

   /**
    * Returns false when either string is null, the hardware is unknown or no driver is created;
    * otherwise it returns the result of connect. The driver stays in the list even when connect
    * returns false.
    */
   public boolean addDevice(final String componentId, final String address, final int capability) {
      if (componentId == null || address == null) {
         return false;
      }
      final HardwareItem hardware = this.dataSource.findHardware(componentId, address, capability);
      if (hardware == null) {
         return false;
      }
      final BaseDriver driver = DriverRegistry.create(componentId, this.service, hardware);
      if (driver == null) {
         return false;
      }
      this.devices.add(driver);
      // Only the change from empty to one device is reported, and the scheduler also ignores
      // repeats.
      if (this.devices.size() == 1) {
         this.pollScheduler.onDevicesAdded();
      }
      final String key = new StringBuilder(String.valueOf(hardware.getVersion())).append("_").append(hardware.getPrimaryValue()).toString();
      final DataChangedCallback pendingListener = (DataChangedCallback)this.pendingListeners.get(key);
      final DataChangedCallback pendingCallback = (DataChangedCallback)this.pendingCallbacks.get(key);
      // Parked pairs are attached only when both halves are present, and they stay in the maps
      // afterward, so adding the same device again attaches them again.
      if (pendingListener != null && pendingCallback != null) {
         driver.addListeners(pendingListener, pendingCallback);
      }
      return driver.connect();
   }

   /**
    * Clears the service links and resets the drivers before calling onReady on each one.
    */
   public void startAll() {
      this.reset();
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         driver.onReady();
      }
   }

   public void removeListener(final int modelCode, final int index, final DataChangedCallback valueCallback, final DataChangedCallback eventCallback) {
      if (valueCallback == null || eventCallback == null) {
         return;
      }
      // The parked pair under this key is dropped whatever callbacks were passed, and a present
      // driver removes the given pair.
      final String key = new StringBuilder(String.valueOf(modelCode)).append("_").append(index).toString();
      this.pendingListeners.remove(key);
      this.pendingCallbacks.remove(key);
      final BaseDriver driver = this.findDevice(modelCode, index);
      if (driver != null) {
         driver.removeListeners(valueCallback, eventCallback);
      }
   }

   /**
    * Clears the response callback even if the data callback was never registered.
    */
   public void unregisterService(final DataRequestCallback dataCallback, final ResponseCallback responseCallback) {
      if (dataCallback == null || responseCallback == null) {
         return;
      }
      this.serviceRegistry.removeLink(dataCallback);
      this.listener = null;
   }

   public void reset() {
      this.serviceRegistry.clearLinks();
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         driver.reset();
      }
   }

   /**
    * Called by ServiceRegistry when its first link is added. Each driver gets onStart, and the
    * scheduler marks clients as attached.
    */
   void pause() {
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         driver.onStart();
      }
      this.pollScheduler.onClientsAttached();
   }

   /**
    * Called when the last service link goes, whether it is removed or its binder dies.
    */
   void resume() {
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         driver.onStop();
      }
      this.pollScheduler.onClientsDetached();
   }

   /**
    * Runs on the poll thread each cycle. Each link requests data for every device and writes the
    * answer to that driver.
    */
   void writeClientData() {
      this.serviceRegistry.sendAll(this.devices);
   }

   void notifyClientsReady() {
      this.serviceRegistry.notifyReady();
   }

   /**
    * Runs last in each poll cycle, after the writes and time stamps.
    */
   void flushAll() {
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         driver.checkTimeout();
      }
   }

   void updateSensors() {
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         driver.onResume();
      }
   }

   void pauseSensors() {
      for (final BaseDriver driver : (Iterable<BaseDriver>) this.devices) {
         driver.onSuspend();
      }
   }
}
