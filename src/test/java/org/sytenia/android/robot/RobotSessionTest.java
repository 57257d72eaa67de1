/*
 * The hardware item is loaded into the application's scanner, and a registry factory builds the
 * test Driver around the Codec. The Robolectric-built HardwareService is set as the bind target
 * for the hardware intent, and the device is stored under KEY and ADDRESS. Then a RobotSession
 * starts, one frame pushed into the driver reaches the model, and a write made in onExecute leaves
 * through the codec's writeRaw. The driver and codec are captured so the test can feed and inspect
 * them.
 */
package org.sytenia.android.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.bluetooth.BluetoothHardwareDevice;
import org.sytenia.android.bluetooth2.BaseDriver;
import org.sytenia.android.bluetooth2.DeviceProtocol;
import org.sytenia.android.bluetooth2.DriverFactory;
import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.bluetooth2.ValueListener;
import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.service.HardwareService;
import org.sytenia.core.Robot;

/**
 * A session against the real HardwareService: a robot's sensor frame reaches the model and makes the robot ready,
 * and the value written on a tick goes back to the robot's codec in the model's packet.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotSessionTest {
	/**
	 * KEY is used as the model id, the component id, the registry key and the stored device key,
	 * which ties those pieces together.
	 */
	private static final String KEY = "test.robot";
	/**
	 * The same address is given to the Bluetooth hardware device and to the stored device entry.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	@Test
	public void oneFrameEachWay() throws Exception {
		SyteniaApplication app = (SyteniaApplication) RuntimeEnvironment.getApplication();
		// drawAll is left empty so the icon never draws anything.
		HardwareItem item = new HardwareItem(new Info(), new HardwareIconDrawable(1) {
			@Override
			public void drawAll() {
			}
		}, new BluetoothHardwareDevice(ADDRESS), 0);
		ArrayList<HardwareItem> list = new ArrayList<HardwareItem>();
		list.add(item);
		app.getDeviceScanner().loadHardware(list);
		// The value 3 matches the second argument given to the RobotSession below.
		item.setPrimaryValue(3);
		final Codec codec = new Codec();
		// A one-element array lets the factory hand the driver it creates back to the test.
		final Driver[] driver = new Driver[1];
		DriverRegistry.register(KEY, new DriverFactory() {
			@Override
			public BaseDriver createDriver(HardwareService service, HardwareItem hardware) {
				return driver[0] = new Driver(service, hardware, codec);
			}
		});

		HardwareService service = Robolectric.buildService(HardwareService.class).create().get();
		Intent intent = new Intent("org.sytenia.intent.action.HARDWARE");
		intent.addCategory("org.sytenia.intent.category.HARDWARE");
		intent.setPackage(app.getPackageName());
		// A bindService call with an intent equal to this one is answered with this service's
		// binder.
		shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, HardwareService.class), service.onBind(intent));
		// Storing the device must succeed, or the session would have nothing to connect to.
		assertTrue(app.getDataStore().addDevice(KEY, ADDRESS, 0));

		final TestModel model = new TestModel();
		final Robot[] ready = new Robot[1];
		RobotSession session = new RobotSession(app, 3, model) {
			@Override
			public int getId() {
				return 900;
			}
		};
		session.setListener(new RobotSessionListener() {
			@Override
			public void onRobotReady(Robot robot) {
				ready[0] = robot;
			}

			@Override
			public void onSessionStarted() {
			}

			@Override
			public void onSessionStopped() {
			}

			@Override
			public void onExecute() {
				// onExecute may run before the robot is ready, so the write waits until
				// onRobotReady has set the robot.
				if (ready[0] != null) {
					ready[0].findDevice(TestModel.WHEEL).write(30);
				}
			}
		});
		session.start();
		// Runs everything that start posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		// The single byte 42 is the whole sensor frame and is expected to show up in
		// model.light[0].
		driver[0].receive(new byte[] { 42 });
		// Polls for up to 250 rounds of 20 ms, about five seconds, until the codec records a
		// packet whose first byte is 30; if it never does, the assertions below fail.
		for (int i = 0; i < 250 && (codec.written == null || codec.written[0] != 30); i++) {
			Thread.sleep(20);
		}
		assertSame(session, ready[0]);
		assertEquals(42, model.light[0]);
		assertEquals(30, codec.written[0]);
		// Stops the session so it ends its work before the next test.
		session.stop();
	}

	/**
	 * Version 900 and KEY as both model and component id; the name resources are 0 and the URLs
	 * null.
	 */
	static final class Info extends RequirementItem {
		@Override public int getVersion() { return 900; }
		@Override public String getModelId() { return KEY; }
		@Override public String getComponentId() { return KEY; }
		@Override public int getProductName() { return 0; }
		@Override public int getEducationName() { return 0; }
		@Override public String getEducationUrl() { return null; }
		@Override public int getManufacturerName() { return 0; }
		@Override public String getManufacturerUrl() { return null; }
		@Override public int getVendorName() { return 0; }
		@Override public String getVendorUrl() { return null; }
		@Override public int getCommType() { return 1; }
		@Override public int getIconRes() { return 0; }
	}

	/** The robot's link: frames are handed in by the test. */
	static final class Driver extends BaseDriver {
		/**
		 * The codec is passed to BaseDriver as the protocol, so frames and writes go through it.
		 */
		Driver(HardwareService service, HardwareItem item, DeviceProtocol protocol) {
			super(service, item, protocol);
		}

		void receive(byte[] frame) {
			// Each handed-in frame is stamped with the current System.nanoTime.
			onDataReceived(frame, System.nanoTime());
		}

		@Override
		protected void startConnection(Context context) {
		}

		@Override
		protected void sendData(byte[] data) {
		}

		@Override
		protected void stopConnection() {
		}
	}

	/** A codec that passes a sensor frame on as it is and keeps the last packet written by the clients. */
	static final class Codec extends DeviceProtocol {
		volatile byte[] written;

		@Override protected int getFrameLength() { return 2; }
		@Override protected int encodeRequest(byte[] request, byte[] frame) { return 0; }
		@Override protected void sendValue(int origin, int id, float value, Object readBuffer, ValueListener listener) { }
		@Override protected byte[] wrapData(byte[] frame) { return frame; }
		@Override protected void onStart() { }
		/**
		 * Null packets are ignored, so written keeps the last non-null packet.
		 */
		@Override protected void writeRaw(byte[] packet) { if (packet != null) written = packet; }
		@Override protected void onStop() { }
		@Override protected void onPause() { }
		/**
		 * Returns the last written packet, or a zeroed one-byte buffer before any write.
		 */
		@Override protected byte[] readData() { return written != null ? written : new byte[1]; }
		@Override protected void onIdle() { }
	}
}
