/*
 * Brings known hardware items online by splitting them into ones whose connection is already
 * ready, which are reported at once, and pending ones that need a BLE scan to find their
 * BluetoothDevice. startAll sorts the list and, when any item is pending, sets scanning and posts
 * a ScanStarter to the background worker. beginScan starts the scanner if the adapter is on, or
 * asks BluetoothPowerManager to switch it on and leaves scanState at 2. Scan records are parsed
 * for a hardware class and matched by address against the pending list; each match gets its device
 * and is reported, and the scan stops when the pending list empties.
 */
package org.sytenia.android.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import org.sytenia.android.application.BackgroundWorker;
import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.manager.HardwareConnector;
import org.sytenia.android.manager.HardwareManagerBase;
import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.compat.VersionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class BluetoothScanController extends HardwareManagerBase implements ScanResultListener {
	private final Context context;
	private final HardwareManager hardwareSet;
	
	private BluetoothAdapter adapter;
	private BluetoothStateWaiter stateWaiter;
	private BroadcastReceiver stateReceiver;
	private final AtomicBoolean scanning = new AtomicBoolean(false);
	private final AtomicBoolean scanStarted = new AtomicBoolean(false);
	/**
	 * 0 idle, 1 starting, 2 adapter being switched on, 3 scanning; results are handled only at 3.
	 */
	final AtomicInteger scanState = new AtomicInteger(0);
	private final HardwareList readyDevices = new HardwareList(new ArrayList<HardwareItem>());
	/**
	 * Items still waiting for a matching scan record; the scan stops once this list is empty.
	 */
	private final HardwareList pendingDevices = new HardwareList(new ArrayList<HardwareItem>());
	/**
	 * Scratch list reused by sortDevices for the items that are not ready.
	 */
	private final ArrayList foundDevices = new ArrayList();

	private LeScanner leScanner;

	public BluetoothScanController(Context context, org.sytenia.android.manager.HardwareManager hardwareManager, HardwareConnector hardwareConnector, HardwareManager hardwareSet) {
		super(hardwareManager, hardwareConnector);
		this.context = context;
		this.hardwareSet = hardwareSet;
	}

	private BluetoothStateWaiter getStateWaiter(BluetoothAdapter adapter) {
		if (stateWaiter == null) {
			stateWaiter = new BluetoothStateWaiter(this, adapter);
		}
		return stateWaiter;
	}

	private HardwareItem findDeviceByAddress(String address) {
		if (address != null) {
			HardwareList devices = pendingDevices;
			// Searched from the end, so with duplicate addresses the most recently added item is
			// returned.
			for (int i = devices.size() - 1; i >= 0; --i) {
				HardwareItem device = (HardwareItem) devices.get(i);
				String deviceAddress = device.getAddress();
				if (address.equals(deviceAddress)) {
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when a batch should stop reading, because the scan is no longer active or the
	 * last pending item was just matched, and false to keep going.
	 */
	private boolean handleScanRecord(BluetoothDevice device,
	                                 int rssi,
	                                 byte[] data,
	                                 HardwareManager hardwareSet, AtomicInteger scanState) {
		if (!scanning.get()) {
			return true;
		}
		if (scanState.get() != 3) {
			return true;
		}
		if (device == null || data == null) {
			return false;
		}
		int serviceUuid = 0;
		int deviceClass = 0;
		int dataLength = data.length;
		// Advertising data is a sequence of [length][type][payload] structures.
		for (int i = 0; i < dataLength; ) {
			int fieldLength = data[i++] & 0xff;
			if (fieldLength == 0 || fieldLength > dataLength - i) {
				break;
			}
			byte classType = data[i];
			if (classType == 0) {
				break;
			}
			if (classType == 25 && fieldLength >= 3) {
				// The two payload bytes after the type are read low byte first: 0x34 then 0x12
				// give 0x1234.
				deviceClass = (data[i + 2] & 0xff) << 8 | data[i + 1] & 0xff;
			} else if (classType == 3 && fieldLength >= 3) {
				serviceUuid = (data[i + 2] & 0xff) << 8 | data[i + 1] & 0xff;
			}
			i += fieldLength;
		}
		// Records without a class field, or with class 0, are skipped.
		if (deviceClass == 0) {
			return false;
		}
		if (!HardwareTypeRegistry.checkDevice(device, deviceClass, serviceUuid)) {
			return false;
		}
		// Rechecked because another thread may have stopped the scan while the record was parsed.
		if (!scanning.get()) {
			return true;
		}
		if (scanState.get() != 3) {
			return true;
		}
		// Only pending items are matched; a valid device that is not pending changes nothing.
		HardwareItem foundItem = findDeviceByAddress(device.getAddress());
		if (foundItem != null) {
			ConnectionSettings connection = foundItem.getConnection();
			if (connection instanceof BluetoothHardwareDevice) {
				((BluetoothHardwareDevice) connection).setDevice(device);
				hardwareSet.rememberDevice(device);
			}
		}
		if (foundItem != null) {
			pendingDevices.remove(foundItem);
			super.notifyChanged(foundItem);
		}
		// The scan ends only when no pending item is left; two pending items need two matching
		// records.
		if (!pendingDevices.isEmpty()) {
			return false;
		}

		stopScanning();
		return true;
	}

	private void sortDevices(HardwareList devices) {
		if (!devices.isEmpty()) {
			scheduleStateWaiter();
			HardwareList ready = this.readyDevices;
			ArrayList found = foundDevices;
			ready.clear();
			found.clear();
			// Both lists are rebuilt from scratch on each call, and every item gets secondary
			// value 1 before it is sorted.
			for (HardwareItem item : (Iterable<HardwareItem>) devices) {
				item.setSecondaryValue(1);
				if (item.getConnection().isReady()) {
					ready.add(item);
				} else {
					found.add(item);
				}
			}
			// The pending list is replaced, not merged, so items pending from an earlier call that
			// are missing from this list drop out.
			pendingDevices.clear();
			pendingDevices.addAll(found);
			if (ready.size() > 0) {
				super.notifyChangedList(ready);
			}
			if (found.size() > 0) {
				scanning.set(true);
				BackgroundWorker.post(new ScanStarter(this));
			}
		}
	}

	private BluetoothAdapter getAdapter() {
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return adapter;
	}

	private void scheduleStateWaiter() {
		BluetoothAdapter adapter = getAdapter();
		// A null adapter, or one already on, needs no waiter; getStateWaiter reuses one instance,
		// so repeated calls post that same runnable again.
		if (adapter != null && adapter.getState() != BluetoothAdapter.STATE_ON) {
			BackgroundWorker.post(getStateWaiter(adapter));
		}
	}

	private void registerStateReceiver() {
		if (stateReceiver == null) {
			stateReceiver = new ScanControllerStateReceiver(this);
			context.registerReceiver(stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
		}
	}

	private void unregisterStateReceiver() {
		BroadcastReceiver receiver = stateReceiver;
		if (receiver != null) {
			// A failed unregister, such as one for a receiver already removed, is ignored so that
			// stopScanning can be called repeatedly.
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception ignored) {
			}
			stateReceiver = null;
		}
	}

	private void stopScanning() {
		scanning.set(false);
		scanState.set(0);
		unregisterStateReceiver();
		// getAndSet makes stopScan run only when a startScan has happened since the last stop,
		// whichever path calls this.
		if (scanStarted.getAndSet(false)) {
			getScanner().stopScan();
		}
	}

	@Override
	public void reset() {
		super.reset();
		scanState.set(0);
		// stopScanning also clears scanning. The waiter is cancelled and dropped so the next sort
		// creates a fresh one with the current adapter.
		stopScanning();
		pendingDevices.clear();
		readyDevices.clear();
		foundDevices.clear();
		if (stateWaiter != null) {
			stateWaiter.cancel();
		}
		stateWaiter = null;
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
		if (!this.scanning.get()) {
			return;
		}
		if (this.scanState.get() != 3) {
			return;
		}
		handleScanRecord(device, rssi, record, hardwareSet, scanState);
	}

	@Override
	@SuppressLint("NewApi")
	public void onBatchResults(List results) {
		if (!scanning.get()) {
			return;
		}
		AtomicInteger scanState = this.scanState;
		if (scanState.get() != 3) {
			return;
		}
		HardwareManager hardwareSet = this.hardwareSet;
		for (Object resultObj : results) {
			if (resultObj != null) {
				ScanResult result = (ScanResult) resultObj;
				ScanRecord record = result.getScanRecord();
				if (record != null) {
					// A true result ends the batch, since the scan was stopped or the pending list
					// is now empty.
					if (handleScanRecord(result.getDevice(), result.getRssi(), record.getBytes(), hardwareSet, scanState)) {
						break;
					}
				}
			}
		}

	}

	@Override
	protected void notifyChanged(HardwareItem hardwareItem) {
		scheduleStateWaiter();
		// A ready item is reported at once; otherwise it joins the pending list and a scan is
		// requested.
		if (!hardwareItem.getConnection().isReady()) {
			pendingDevices.add(hardwareItem);
			scanning.set(true);
			BackgroundWorker.post(new ScanStarter(this));
		} else {
			super.notifyChanged(hardwareItem);
		}
	}

	@Override
	protected int getCapability() {
		return 0;
	}

	@Override
	public void stopHardware(HardwareItem hardwareItem) {
		if (hardwareItem != null) {
			super.stopHardware(hardwareItem);
			HardwareList pending = pendingDevices;
			pending.remove(hardwareItem);
			// Removing the last pending item this way also stops the scan.
			if (pending.isEmpty()) {
				stopScanning();
			}
		}
	}

	LeScanner getScanner() {
		if (leScanner == null) {
			// The scanner is created once, with whatever getAdapter returns at that moment;
			// Lollipop and later get the newer scanning API.
			if (VersionUtils.isLollipop()) {
				leScanner = new LollipopLeScanner(getAdapter(), this);
			} else {
				leScanner = new LegacyLeScanner(getAdapter(), this);
			}
		}
		return leScanner;
	}

	void beginScan() {
		// If stopScanning ran since the scan was requested, scanning is false and nothing starts.
		if (!scanning.get())
			return;

		scanState.set(1);
		registerStateReceiver();
		// With the adapter already on, scanState goes straight from 1 to 3. Otherwise it stays at
		// 2 while power is requested, with the receiver registered for adapter state changes.
		if (getAdapter().getState() == BluetoothAdapter.STATE_ON) {
			scanState.set(3);
			if (!scanStarted.getAndSet(true)) {
				getScanner().startScan();
			}
			return;
		}

		scanState.set(2);
		BluetoothPowerManager.enable();
	}

	@Override
	public void stopAll() {
		super.stopAll();
		stopScanning();
	}

	@Override
	public void startAll() {
		// Starting is driven entirely by sorting the base class's hardware list; an empty list
		// does nothing.
		sortDevices(getHardwareList());
	}
}
