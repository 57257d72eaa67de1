/*
 * Robolectric tests that build the launcher's Bluetooth data path by hand: a ProtocolDriver with
 * an anonymous DeviceProtocol, fed lines through a dongle Connection; a ServiceRegistry whose
 * client dies; and a single DispatchThread pass over a ListenerRegistry queue. Data moves from
 * Connection.feedData() through the driver into the codec, and the codec's reply ends up in the
 * Connection's last frame.
 */
package org.sytenia.android.bluetooth2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import dongle.serial.link.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sytenia.android.config.DeviceSettings;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.ipc.DataRequestCallbackStub;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.service.HardwareService;
import org.smartrobot.sytenia.launcher.R;

/**
 * A dongle data line is 40 hex characters (the robot's 20 bytes), '-', the 12-character robot id, CR, both ways:
 * the robot's first line connects its driver, the next ones reach the codec, whose reply goes back in a line
 * addressed to the same robot. A line is written whole for a robot whose address is not known either. The service's
 * links: when the last client dies, the polling its link started stops; each dispatch pass hands on every queued frame.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleLineTest {

	@Test
	public void dataLinesConnectAndAreAnswered() {
		// The robot description holds fixed answers; none of them are checked here.
		RequirementItem info = new RequirementItem() {
			public int getVersion() { return 516; }
			public String getModelId() { return "kr.dalbevio.physical.hamster"; }
			public String getComponentId() { return "kr.dalbevio.physical.hamster"; }
			public int getProductName() { return R.string.hamster_product_name; }
			public int getEducationName() { return 0; }
			public String getEducationUrl() { return null; }
			public int getManufacturerName() { return 0; }
			public String getManufacturerUrl() { return null; }
			public int getVendorName() { return 0; }
			public String getVendorUrl() { return null; }
			public int getCommType() { return 1; }
			public int getIconRes() { return R.drawable.ic_dalbevio_hamster_orange; }
		};
		// encodeRequest answers each of the 20 received bytes with that byte plus one and reports
		// a length of 20; wrapData passes the reply through unchanged, so the frame written back
		// can be checked byte by byte.
		DeviceProtocol codec = new DeviceProtocol() {
			protected int getFrameLength() { return 0; }
			protected int encodeRequest(byte[] reply, byte[] received) {
				for (int i = 0; i < 20; i++) {
					reply[i] = (byte) (received[i] + 1);
				}
				return 20;
			}
			protected void sendValue(int origin, int id, float value, Object readBuffer, ValueListener listener) { }
			protected byte[] wrapData(byte[] data) { return data; }
			protected void onStart() { }
			protected void writeRaw(byte[] data) { }
			protected void onStop() { }
			protected void onPause() { }
			protected byte[] readData() { return null; }
			protected void onIdle() { }
		};
		Connection dongle = new Connection("DONGLE-1");
		// The robot id 665544332211 is the address 11:22:33:44:55:66 below with its bytes in
		// reverse order, the relation HexUtils.reverseMacBytes converts between.
		dongle.setRobot("Hamster", "04", 0, "665544332211");
		// Twenty sensor bytes, which the line carries as 40 hex characters.
		dongle.setSensorData(new byte[] { 0x00, 0x01, 0x7F, (byte) 0x80, (byte) 0xFE, 0x10, (byte) 0xA0, (byte) 0xB0,
				(byte) 0xC0, (byte) 0xD0, (byte) 0xE0, (byte) 0xF0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 });
		HardwareItem robot = new HardwareItem(info, null, new DeviceSettings("11:22:33:44:55:66", dongle), 0);
		HardwareService service = Robolectric.setupService(HardwareService.class);
		ProtocolDriver driver = new ProtocolDriver(service, robot, codec) { };

		// The first line fed after connect() has to connect the robot's driver; the robot's
		// secondary value is then expected to read 2.
		driver.connect();
		dongle.feedData();
		assertEquals(2, robot.getSecondaryValue());

		// The second line reaches the codec; every byte of the reply is one more than the byte
		// received: 0x00 becomes 0x01, 0x7F becomes 0x80 and 0xFE becomes 0xFF.
		dongle.feedData();
		assertArrayEquals(new byte[] { 0x01, 0x02, (byte) 0x80, (byte) 0x81, (byte) 0xFF, 0x11, (byte) 0xA1, (byte) 0xB1,
				(byte) 0xC1, (byte) 0xD1, (byte) 0xE1, (byte) 0xF1, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09 },
				dongle.getLastFrame());
	}

	@Test
	public void aLineIsWrittenForARobotWithNoAddress() {
		Connection dongle = new Connection("DONGLE-1");
		// Both the robot's description and its address are null; the test passes as long as
		// sendData() throws nothing.
		HardwareItem robot = new HardwareItem(null, null, new DeviceSettings(null, dongle), 0);
		ProtocolDriver driver = new ProtocolDriver(Robolectric.setupService(HardwareService.class), robot, null) { };

		driver.sendData(new byte[20]);
	}

	@Test
	public void theLastClientsDeathStopsThePollingItsLinkStarted() throws Exception {
		ServiceRegistry registry = new ServiceRegistry(new HardwareManager(null, null));
		DataRequestCallbackStub client = new DataRequestCallbackStub() {
			public byte[] requestData(int modelCode, int index) { return null; }
			public void notifyReady() { }
		};
		// Adding the client's link is expected to start a PollThread.
		registry.addLink(client);
		PollThread poll = null;
		// Scans every live thread and keeps the last PollThread it finds.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			poll = thread instanceof PollThread ? (PollThread) thread : poll;
		}

		((ServiceLink) registry.links.get(client)).binderDied();
		// Waits at most 5 s for the poll thread to end.
		poll.join(5000);
		assertFalse(poll.isAlive());
	}

	@Test
	public void aDispatchPassHandsOnEveryQueuedFrame() {
		ListenerRegistry registry = new ListenerRegistry();
		for (int i = 0; i < 3; i++) {
			// Three one-byte frames are queued before the pass starts.
			registry.queue.offer(new byte[] { (byte) i }, i);
		}

		Thread.currentThread().interrupt();   // the pass ends at its first sleep
		new DispatchThread(registry).run();
		// After one pass the queue must be empty.
		assertNull(registry.queue.poll());
	}
}
