/*
 * Keeps track of the one attached USB dongle and the robot reached through it. start registers for
 * attach and detach broadcasts and checks once. Each check reopens the dongle, detaches the old
 * link if it changed and attaches the new one. A dongle already known on the same link brings back
 * its remembered robot at once. Otherwise the service listens on the link and asks for robot info
 * until a discovery line arrives, then creates, remembers and connects the robot.
 */
package org.sytenia.android.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import dongle.serial.link.Connection;
import dongle.serial.link.ReceiveListener;

import java.util.HashMap;

import org.sytenia.android.compat.HexUtils;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.manager.HardwareManager;

/**
 * USB 동글 연결 서비스.
 * 꽂힌 동글을 찾아 그 동글의 로봇을 USB 목록에 올리고 연결한다. 처음 보는 동글이면 로봇 정보를 물어본다.
 * 동글의 줄 형식: 데이터 "40자리 HEX" + "-" + "12자리 로봇 ID" + CR, 탐색 "FF,이름,형식 코드,번호,로봇 ID".
 */
public final class UsbDongleService implements ReceiveListener {
	/** 동글에게 로봇 정보(탐색 줄)를 묻는 줄. */
	public static byte[] defaultReply = new byte[] { 'F', 'F', '\r' };

	private final Context context;
	private final HardwareManager deviceScanner;
	private final org.sytenia.android.hardware.HardwareManager hardwareSet;
	/**
	 * Raw map from dongle id to robot, kept across dongle changes and guarded by its own lock
	 * because the public saveDevice does not hold the service's lock.
	 */
	private final HashMap devices = new HashMap();
	private BroadcastReceiver usbReceiver;
	private Connection connection;
	/**
	 * The robot now listed for the attached dongle, or null.
	 */
	private HardwareItem device;

	public UsbDongleService(Context context, HardwareManager deviceScanner, org.sytenia.android.hardware.HardwareManager hardwareSet) {
		this.context = context;
		this.deviceScanner = deviceScanner;
		this.hardwareSet = hardwareSet;
	}

	public void start() {
		if (usbReceiver == null) {
			usbReceiver = new UsbStateReceiver(this);
			IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED");
			filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
			context.registerReceiver(usbReceiver, filter);
		}
		checkDongle();
	}

	public void release() {
		// Any failure in unregistering is ignored, and the field is still cleared.
		BroadcastReceiver receiver = usbReceiver;
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception ignored) {
			}
			usbReceiver = null;
		}
		// Only listeners and memory are dropped here; the hardware list and the robot's connection
		// are left as they are.
		if (connection != null) {
			connection.setReceiveListener(null);
			connection = null;
		}
		device = null;
		devices.clear();
	}

	/**
	 * 동글에서 찾은 로봇을 그 동글의 로봇으로 기억한다.
	 *
	 * @param dongleId 동글 ID
	 * @param item     로봇
	 */
	public void saveDevice(String dongleId, HardwareItem item) {
		synchronized (devices) {
			devices.put(dongleId, item);
			device = item;
		}
	}

	/**
	 * Synchronized so that start and the broadcast receiver cannot attach or detach at the same
	 * time.
	 */
	synchronized void checkDongle() {
		Connection found = Connection.open(context);
		// An unchanged result, including null when no dongle was attached before or now, leaves
		// everything as it is.
		if (found == connection) {
			return;
		}
		if (connection != null) {
			detachDongle();
		}
		if (found != null) {
			attachDongle(found);
		}
	}

	private void attachDongle(Connection found) {
		connection = found;
		hardwareSet.setUsbAttached(true);
		HardwareItem item;
		synchronized (devices) {
			item = (HardwareItem) devices.get(found.getId());
		}
		// A remembered robot is reused only when its settings hold this very link object; a new
		// link for the same id asks again.
		if (item != null && ((DeviceSettings) item.getConnection()).getConnection() == found) {
			addDevice(item, null);
		} else {
			found.setReceiveListener(this);
			// The listener is set before the query is written, so the reply reaches onReceive.
			found.write(defaultReply);
		}
	}

	private void detachDongle() {
		connection.setReceiveListener(null);
		connection = null;
		HardwareItem item = device;
		if (item != null) {
			// The robot is stopped before it leaves the list, and device is then cleared so a
			// later detach skips it.
			deviceScanner.stopHardware(item);
			hardwareSet.removeHardware(item);
			device = null;
		}
		hardwareSet.setUsbAttached(false);
	}

	private void addDevice(HardwareItem item, String name) {
		device = item;
		// name is the name the dongle reported, or null when a remembered robot is reused.
		hardwareSet.replaceHardware(1, null, item, name);
		deviceScanner.connectHardware(item);
	}

	/**
	 * 처음 보는 동글의 답: 탐색 줄이면 로봇을 만들어 연결하고, 다른 줄이면 다시 묻는다.
	 */
	@Override
	public void onReceive(Connection link, byte[] data) {
		try {
			String message = new String(data, "US-ASCII");

			if (message.startsWith("FF")) {
				// Example: "FF,name,11,2,<12-character id>" trims and splits into five fields:
				// name, type code 11, index 2 and the robot id.
				String parts[] = message.trim().split(",");

				// A line needs five fields, an id of at least 12 characters and a type whose
				// registered checker accepts it.
				if (parts.length >= 5 && parts[4].length() >= 12 && HardwareTypeRegistry.isSupported(parts[2])) {
					int index;

					try {
						index = Integer.parseInt(parts[3]);
					} catch (NumberFormatException e) {
						// A non-numeric index falls back to 0.
						index = 0;
					}
					// Only the first 12 characters of the id are passed to reverseMacBytes to form
					// the robot address.
					String address = HexUtils.reverseMacBytes(parts[4].substring(0, 12));
					HardwareItem item = HardwareTypeRegistry.createDevice(link, parts[2], address, index);

					if (item != null) {
						// The service stops listening once a robot exists, so later data lines are
						// not parsed as replies.
						link.setReceiveListener(null);
						saveDevice(link.getId(), item);
						addDevice(item, parts[1]);
					}
				}
				// Every FF line ends here, so an unusable discovery line does not lead to another
				// query.
				return;
			}
		} catch (Exception e) {
		}

		// Non-FF lines and any exception in decoding, parsing, creating or adding end up here and
		// send the query again.
		link.write(defaultReply);
	}
}
