package org.sytenia.stub.robot;

/*
 * A stand-in for a robot (Hamster, Turtle, Albert, ...), which these machines lack. It lives on Robolectric's
 * Bluetooth shadows: it advertises as a given robot type (appearance = type code << 8 | firmware, first 16-bit
 * service UUID), and when the app connects to it over GATT it offers the module's service and characteristics,
 * answers each write with a notification frame built from values its caller sets (and goes on notifying every
 * period while connected, as a robot streams its sensors), and keeps the frames written.
 * Test code only; create it inside a Robolectric test, before the app starts (it gives the phone Bluetooth LE).
 */

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

public class StandInRobot {
	private final BluetoothDevice device;
	private final int appearance;
	private final int serviceUuid16;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<byte[]> written = new ArrayList<>();
	private UUID serviceUuid, notifyCharUuid, descriptorUuid, writeServiceUuid, writeCharUuid;
	private Supplier<byte[]> frames = () -> new byte[20];
	private long periodMillis = 20;
	private boolean reachable = true;
	private BluetoothGatt gatt;
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic notifyChar;
	private boolean answerPending;
	private boolean advertising;

	/**
	 * @param address    the robot's Bluetooth address, e.g. "00:11:22:33:44:55"
	 * @param typeCode   the robot type code (appearance high byte), e.g. 0x04 for Hamster
	 * @param firmware   the firmware number (appearance low byte)
	 * @param serviceUuid16 the first 16-bit service UUID of the advert, e.g. 0xF138
	 */
	public StandInRobot(String address, int typeCode, int firmware, int serviceUuid16) {
		// the phone talks Bluetooth LE (BluetoothPowerManager.initialize checks this feature at the app's start)
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
		this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		this.appearance = (typeCode & 0xff) << 8 | (firmware & 0xff);
		this.serviceUuid16 = serviceUuid16 & 0xffff;
		shadowOf(device).setGattConnectionInterceptor(this::onAppConnects);
	}

	/** The UUIDs the module's GattDriver asks for (its getServiceUuid, getNotifyCharUuid, getDescriptorUuid,
	 * getWriteServiceUuid, getWriteCharUuid). */
	public StandInRobot gatt(UUID service, UUID notifyChar, UUID descriptor, UUID writeService, UUID writeChar) {
		serviceUuid = service;
		notifyCharUuid = notifyChar;
		descriptorUuid = descriptor;
		writeServiceUuid = writeService;
		writeCharUuid = writeChar;
		return this;
	}

	/** The Bluetooth name the device reports. */
	public StandInRobot name(String name) {
		shadowOf(device).setName(name);
		return this;
	}

	/** The frame sent in every notification from now on. */
	public void setFrame(byte[] frame) {
		byte[] copy = frame.clone();
		frames = () -> copy;
	}

	/** A supplier asked for each notification frame (sensor values that change). */
	public void setFrames(Supplier<byte[]> supplier) {
		frames = supplier;
	}

	/** Each notification reaches the app once, through the callback Android calls (onCharacteristicChanged with the
	 * value; its default hands on to the two-argument form). That is always so; this call is kept for its callers. */
	public StandInRobot singleDelivery() {
		return this;
	}

	/** Delay of each answer on the main looper (the robot's sensor period); default 20 ms. */
	public void setPeriodMillis(long millis) {
		periodMillis = millis;
	}

	/** False: the robot is switched off, a connection attempt stays pending. */
	public void setReachable(boolean reachable) {
		this.reachable = reachable;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** Switches advertising on: one packet now to every LE scan running, then again every 100 ms on the main looper
	 * while the robot is reachable and not connected (until stopAdvertising). */
	public void advertise() {
		advertiseOnce();
		if (!advertising) {
			advertising = true;
			handler.postDelayed(advertiser, 100);
		}
	}

	public void stopAdvertising() {
		advertising = false;
		handler.removeCallbacks(advertiser);
	}

	private final Runnable advertiser = new Runnable() {
		@Override
		public void run() {
			if (advertising) {
				if (reachable && !isConnected()) {
					advertiseOnce();
				}
				handler.postDelayed(this, 100);
			}
		}
	};

	/** Sends one advertising packet to every LE scan running now. */
	public void advertiseOnce() {
		byte[] bytes = advertBytes();
		// Every packet reports a fixed RSSI of -50, whereas a real radio reports the signal
		// strength it measures.
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(bytes), -50, SystemClock.elapsedRealtimeNanos());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -50, bytes);
		}
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		if (scanner != null) {
			shadowOf(scanner).addScanResult(result);
			for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
				callback.onScanResult(1, result);
			}
		}
	}

	/** The advertising data: flags, appearance (type 0x19), 16-bit service UUIDs (type 0x03), name (type 0x09). */
	public byte[] advertBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {2, 0x01, 0x06}, 0, 3);
		out.write(new byte[] {3, 0x19, (byte) appearance, (byte) (appearance >> 8)}, 0, 4);
		out.write(new byte[] {3, 0x03, (byte) serviceUuid16, (byte) (serviceUuid16 >> 8)}, 0, 4);
		String name = device.getName();
		if (name != null) {
			byte[] b = name.getBytes();
			out.write(b.length + 1);
			out.write(0x09);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/** Frames the app wrote to the write characteristic, oldest first. */
	public synchronized List<byte[]> getWrittenFrames() {
		return new ArrayList<>(written);
	}

	/** The last frame the app wrote, or null. */
	public synchronized byte[] getLatestWrittenFrame() {
		return written.isEmpty() ? null : written.get(written.size() - 1);
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
	}

	/** Runs the main looper (and lets the app's threads run) until the app has connected, at most timeoutMs. */
	public boolean waitUntilConnected(long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!isConnected() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(periodMillis));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		return isConnected();
	}

	/** The robot goes out of range: the app's gatt callback hears a disconnection. */
	public void dropConnection() {
		BluetoothGatt g = gatt;
		if (g != null && appCallback != null) {
			gatt = null;
			appCallback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		}
	}

	private void onAppConnects(BluetoothGatt newGatt) {
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		appCallback = shadow.getGattCallback();
		gatt = newGatt;
		BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notifyChar = characteristic(notifyCharUuid);
		notifyChar.addDescriptor(new BluetoothGattDescriptor(descriptorUuid,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifyChar);
		BluetoothGattService writeService = service;
		if (writeServiceUuid != null && !writeServiceUuid.equals(serviceUuid)) {
			writeService = new BluetoothGattService(writeServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			shadow.addDiscoverableService(writeService);
		}
		if (writeCharUuid != null && writeService.getCharacteristic(writeCharUuid) == null) {
			writeService.addCharacteristic(characteristic(writeCharUuid));
		}
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notifyChar);
		shadow.setGattCallback(new Radio(appCallback));
		handler.post(() -> {
			if (reachable && gatt == newGatt && !shadow.isClosed()) {
				newGatt.connect();
			}
		});
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid) {
		return new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
	}

	private synchronized void answerLater(BluetoothGatt g) {
		if (answerPending) {
			return;
		}
		answerPending = true;
		handler.postDelayed(() -> {
			synchronized (StandInRobot.this) {
				answerPending = false;
			}
			if (gatt != g || appCallback == null || shadowOf(g).isClosed()) {
				return;
			}
			byte[] frame = frames.get();
			notifyChar.setValue(frame);
			appCallback.onCharacteristicChanged(g, notifyChar, frame);
			answerLater(g); // the robot keeps streaming, also when the app skips a write
		}, periodMillis);
	}

	/** Sits between the app's gatt callback and the shadow gatt: what the robot hears, it answers. */
	private class Radio extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Radio(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(g, descriptor, status);
			if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				answerLater(g);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			byte[] value = characteristic.getValue();
			synchronized (StandInRobot.this) {
				written.add(value == null ? new byte[0] : value.clone());
			}
			app.onCharacteristicWrite(g, characteristic, status);
			answerLater(g);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicRead(g, characteristic, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			app.onCharacteristicRead(g, characteristic, value, status);
		}
	}
}
