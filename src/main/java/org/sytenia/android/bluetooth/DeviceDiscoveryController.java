/*
 * Finds new BLE hardware for BluetoothScanManager. startScanning either asks BluetoothPowerManager
 * to turn the adapter on and reports status 2, or starts the scanner and reports 3. While
 * scanState is 3, each advertising record is parsed for a hardware class. Addresses already known
 * to hardwareSet only get their BluetoothDevice refreshed; unknown ones that HardwareTypeRegistry
 * can build an item for are remembered, added to the manager's list and reported with status 4.
 * discoveredDevices limits each address to one report per scan.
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

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.compat.VersionUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class DeviceDiscoveryController implements ScanResultListener {
	final BluetoothScanManager manager;
	private final Context context;
	private BroadcastReceiver stateReceiver;
	
	private final HardwareManager hardwareSet;
	private final AtomicBoolean scanStarted = new AtomicBoolean(false);
	/**
	 * Maps each address to its created item; cleared on each start and on reset, so a device can
	 * be reported again in a new scan.
	 */
	private final ConcurrentHashMap discoveredDevices = new ConcurrentHashMap();
	/**
	 * 0 stopped, 1 starting, 2 waiting for the adapter to turn on, 3 scanning; only 3 lets results
	 * through.
	 */
	final AtomicInteger scanState = new AtomicInteger(0);

    private BluetoothAdapter adapter;
    private LeScanner scanner;

	DeviceDiscoveryController(Context context, BluetoothScanManager manager, HardwareManager hardwareManager) {
		this.context = context;
		this.manager = manager;
		this.hardwareSet = hardwareManager;
	}
	
	private void notifyDeviceAdded(HardwareItem device) {
		manager.addDevice(device);
		manager.reportStatus(4);
	}
	
	/**
	 * Returns true only when the scan is no longer at state 3, so only a stop cuts a batch short.
	 */
	private boolean processScanRecord(final BluetoothDevice device,
	                                  int rssi,
	                                  byte[] scanRecord,
	                                  HardwareManager hardwareManager, AtomicInteger scanState) {
		if (scanState.get() != 3) {
			return true;
		}
		if (device == null || scanRecord == null) {
			return false;
		}
		String address = device.getAddress();
		// A repeat advertisement from an address already reported in this scan is skipped before
		// any parsing.
		if (discoveredDevices.get(address) != null) {
			return false;
		}
		int hardwareType = 0;
		int serviceUuid = 0;
		int recordLength = scanRecord.length;
		// Advertising data is a sequence of [length][type][payload] structures.
		for (int i = 0; i < recordLength;) {
			int len = scanRecord[i++] & 0xff;
			if (len == 0 || len > recordLength - i) {
				break;
			}
			byte type = scanRecord[i];
			if (type == 0) {
				break;
			}
			if (type == 25 && len >= 3) {
				// Low byte first: payload bytes 0x02 then 0x01 give 0x0102.
				hardwareType = (scanRecord[i + 2] & 0xff) << 8 | scanRecord[i + 1] & 0xff;
			} else if (type == 3 && len >= 3) {
				serviceUuid = (scanRecord[i + 2] & 0xff) << 8 | scanRecord[i + 1] & 0xff;
			}
			i += len;
		}
		if (hardwareType == 0) {
			return false;
		}
		if (!HardwareTypeRegistry.checkDevice(device, hardwareType, serviceUuid)) {
			return false;
		}
		// Checked again in case stopScanning ran on another thread while the record was parsed.
		if (scanState.get() != 3) {
			return true;
		}

		HardwareItem hardwareItem = hardwareManager.findHardware(address);
		// A known device is refreshed but not added or stored in discoveredDevices, so each later
		// record from it repeats this refresh.
		if (hardwareItem != null) {
			ConnectionSettings connection = hardwareItem.getConnection();
			if (connection instanceof BluetoothHardwareDevice) {
				((BluetoothHardwareDevice) connection).setDevice(device);
				hardwareManager.rememberDevice(device);
				return false;
			}
		}
		HardwareItem item = HardwareTypeRegistry.createDevice(device, hardwareType);
		// A class the registry cannot build is not stored, so later records from that address are
		// parsed again.
		if (item == null) {
			return false;
		}
		hardwareManager.rememberDevice(device);
		// The item is stored before it is reported, so a record that arrives during the report is
		// skipped as a repeat.
		discoveredDevices.put(address, item);
		notifyDeviceAdded(item);
		return false;
	}

    private BluetoothAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return this.adapter;
    }

    private LeScanner getScanner() {
        if (this.scanner == null) {
            if (VersionUtils.isLollipop()) {
                this.scanner = new LollipopLeScanner(this.getAdapter(), this);
            } else {
                this.scanner = new LegacyLeScanner(this.getAdapter(), this);
            }
        }
        return this.scanner;
    }

    private void registerStateReceiver() {
		if (this.stateReceiver != null) {
			return;
		}
		this.stateReceiver = new DiscoveryStateReceiver(this);
		this.context.registerReceiver(this.stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
	}

	private void unregisterStateReceiver() {
		BroadcastReceiver receiver = this.stateReceiver;
		if (receiver != null) {
			try {
				this.context.unregisterReceiver(receiver);
			} catch (Exception ignored) { }
			this.stateReceiver = null;
		}
	}

	/**
	 * Dropping adapter and scanner after the stop lets the next start fetch a fresh default
	 * adapter and build a new scanner.
	 */
	void reset() {
		this.scanState.set(0);
		this.discoveredDevices.clear();
		this.stopScanning();
		this.adapter = null;
		this.scanner = null;
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (this.scanState.get() != 3) {
			return;
		}
		HardwareManager hardwareSet = this.hardwareSet;
		processScanRecord(device, rssi, scanRecord, hardwareSet, this.scanState);
	}

	@Override
	@SuppressLint("NewApi")
	public void onBatchResults(List results) {
		AtomicInteger scanState = this.scanState;
		if (scanState.get() != 3) {
			return;
		}
		HardwareManager hardwareSet = this.hardwareSet;
		for (ScanResult result : (List<ScanResult>) results) {
			if (result != null) {
				ScanRecord record = result.getScanRecord();
				if (record == null) {
					continue;
				}
				if (this.processScanRecord(result.getDevice(), result.getRssi(), record.getBytes(), hardwareSet, scanState)) {
					break;
				}
			}
		}
	}

    public void startScanning() {
        this.scanState.set(1);
        // Clearing here lets devices found in an earlier scan be reported again.
        this.discoveredDevices.clear();
        this.registerStateReceiver();
        BluetoothAdapter adapter = this.getAdapter();
        // BluetoothScanManager calls this only when BluetoothPowerManager reports availability,
        // and availability requires a default adapter.
        if (adapter.getState() != BluetoothAdapter.STATE_ON) {
            this.scanState.set(2);
            this.manager.reportStatus(2);
            BluetoothPowerManager.enable();
        } else {
            this.scanState.set(3);
            this.manager.reportStatus(3);
            // A scanner already started is not started twice, but status 3 is still reported.
            if (this.scanStarted.getAndSet(true)) {
                return;
            }
            this.getScanner().startScan();
        }
    }

    public void stopScanning() {
		this.scanState.set(0);
		this.unregisterStateReceiver();
		// stopScan runs only if a startScan has run since the last stop.
		if (this.scanStarted.getAndSet(false)) {
			this.getScanner().stopScan();
		}
	}
}
