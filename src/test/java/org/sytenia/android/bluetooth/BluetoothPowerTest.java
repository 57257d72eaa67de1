/*
 * Robolectric tests of how the app powers Bluetooth. One path drives a full exit through
 * MainActivity and its confirmation dialog, then polls the shadow adapter's state. The others call
 * BluetoothPowerManager and the scan-failure callback directly.
 */
package org.sytenia.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.stub.robot.StandInRobot;

/**
 * On exit the app switches Bluetooth off when the user asked for it (preference "bluetooth"); the radio is still
 * switched on for a later scan, and a scan that fails for good is not restarted.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPowerTest {

	/**
	 * Returns the adapter state reached after a confirmed exit, with the "bluetooth" preference
	 * set to switchOff.
	 */
	private static int stateAfterExit(boolean switchOff) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		new StandInRobot("00:11:22:33:44:55", 0x0E, 1, 0xF138);
		// Committed before the app starts, so the exit path reads the value asked for.
		PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("bluetooth", switchOff).commit();
		ActivityController<MainActivity> main = AppHost.start();
		main.get().onBackPressed();
		AppHost.idle();
		// The exit asks for confirmation; its positive button is what lets the activity finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		AppHost.idle();
		assertTrue(main.get().isFinishing());
		// Polls at most 40 times, each step moving the main looper's clock by 100 ms and sleeping
		// 100 ms of real time, which lets work outside the main looper progress too; if the radio
		// is still on after about 4 s, STATE_ON is returned and the test fails.
		for (int i = 0; i < 40 && adapter.getState() == BluetoothAdapter.STATE_ON; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return adapter.getState();
	}

	@Test
	public void exitSwitchesBluetoothOffWhenAsked() {
		assertEquals(BluetoothAdapter.STATE_OFF, stateAfterExit(true));
	}

	@Test
	public void radioIsSwitchedOnAgainAfterTheExitTask() {
		AppHost.bluetoothLe();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		BluetoothPowerManager.initialize(AppHost.app());
		// The exit task runs with false before enable(); the radio must end up on again
		// afterwards.
		BluetoothPowerManager.shutdown(false);
		BluetoothPowerManager.enable();
		assertTrue(AppHost.waitFor(() -> adapter.getState() == BluetoothAdapter.STATE_ON));
	}

	@Test
	public void unsupportedScanIsNotRestarted() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// A failure reported as SCAN_FAILED_FEATURE_UNSUPPORTED must not lead to a new scan, so
		// the shadow scanner must have no active scans.
		new ScanCallbackAdapter(new LollipopLeScanner(adapter, null)).onScanFailed(ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED);
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
	}
}
