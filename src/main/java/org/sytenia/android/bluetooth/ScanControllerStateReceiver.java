/*
 * Receives Bluetooth adapter state broadcasts and starts the controller's scan once the adapter
 * reports STATE_ON.
 */
package org.sytenia.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 블루투스가 켜지기를 기다리던 자동 연결 스캔을 켜진 뒤에 시작한다.
 */
final class ScanControllerStateReceiver extends BroadcastReceiver {
	private final BluetoothScanController controller;

	ScanControllerStateReceiver(BluetoothScanController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing state extra reads as ERROR, which never matches STATE_ON.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		// Only STATE_ON starts the scan, and only while the controller's scanState holds 2; every
		// other state is ignored.
		if (state == BluetoothAdapter.STATE_ON && controller.scanState.get() == 2) {
			controller.beginScan();
		}
	}
}
