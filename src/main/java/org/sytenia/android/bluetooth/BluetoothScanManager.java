/*
 * Front end for discovery scans. It creates a DeviceDiscoveryController on first use, collects the
 * items the controller reports into a list without duplicates, and maps its status codes to values
 * written to the IntCounter. While a listener is set, each status report also posts a RefreshTask
 * to the TaskQueue. startScan and stopScan always clear the list, and they reach the controller
 * only when BluetoothPowerManager is available.
 */
package org.sytenia.android.bluetooth;

import android.content.Context;

import org.sytenia.android.application.IntCounter;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.compat.TaskQueue;

import java.util.ArrayList;

public final class BluetoothScanManager {
	private final Context context;
	private final IntCounter statusReporter;
	private final HardwareManager hardwareSet;
	private final TaskQueue dispatcher = new TaskQueue();
	private final ArrayList devices = new ArrayList();
	private DeviceDiscoveryController controller;
	UpdateListener listener;
	
	public BluetoothScanManager(Context context, IntCounter statusReporter, HardwareManager hardwareSet) {
		this.context = context;
		this.statusReporter = statusReporter;
		this.hardwareSet = hardwareSet;
	}
	
	private DeviceDiscoveryController getController() {
		if (controller == null) {
			controller = new DeviceDiscoveryController(context, this, hardwareSet);
		}
		return controller;
	}
	
	/**
	 * Queued refreshes and the listener are dropped before the controller is reset; a later
	 * startScan builds a new controller.
	 */
	public void release() {
		dispatcher.clear();
		listener = null;
		devices.clear();
		if (controller != null) {
			controller.reset();
		}
		controller = null;
	}
	
	void reportStatus(int status) {
		// Controller codes 1 to 4 become 5, 6, 7 and 9; any other code writes nothing but still
		// posts a refresh.
		switch (status) {
		case 1:
			statusReporter.set(5);
			break;
		case 2:
			statusReporter.set(6);
			break;
		case 3:
			statusReporter.set(7);
			break;
		case 4:
			statusReporter.set(9);
			break;
		}
		if (listener != null) {
			dispatcher.post(new RefreshTask(this));
		}
	}
	
	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}
	
	void addDevice(HardwareItem device) {
		// Duplicates are detected through HardwareItem equality; null is ignored.
		if (device != null && !devices.contains(device)) {
			devices.add(device);
		}
	}

	/**
	 * Returns the live list, so callers see later additions and clears.
	 */
	public ArrayList getDevices() {
		return devices;
	}

	public void startScan() {
		devices.clear();
		if (BluetoothPowerManager.isAvailable()) {
			getController().startScanning();
		}
	}
	
	public void stopScan() {
		devices.clear();
		if (BluetoothPowerManager.isAvailable()) {
			getController().stopScanning();	
		}
	}
}
