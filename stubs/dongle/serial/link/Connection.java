/*
 * Stand-in for the USB serial dongle library (package dongle.serial.link), which cannot be had:
 * the launcher's members (open, getId, setReceiveListener, write) plus what a test or the start harness
 * needs to play the dongle (attach/detach, setRobot, setSensorData, feed, feedData, startStream/stopStream,
 * getLastFrame).
 *
 * Line format of the dongle, ASCII, each line ending with CR:
 *   data      : 40 hex characters (20 bytes) '-' 12-character robot id, both ways
 *   discovery : "FF,<name>,<type code>,<index>,<12-character robot id>"
 * The dongle answers a line starting with "FF" (the launcher's discovery request) with the discovery line of
 * its robot, sends its robot's data line whenever its caller feeds it (feedData, or a stream thread), and keeps
 * the effector frame of a data line addressed to its robot (getLastFrame). Its robot's values are set by its
 * caller. An answer given while a line is being delivered is delivered after it, on the same thread.
 */
package dongle.serial.link;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

public class Connection {
	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static Connection attached;

	private final String id;
	private final ArrayList<byte[]> pending = new ArrayList<byte[]>();
	private ReceiveListener listener;
	private boolean delivering;
	private String robotName;
	private String robotType;
	private int robotIndex;
	private String robotId;
	private byte[] sensorData = new byte[20];
	private byte[] lastFrame;
	private Thread stream;

	public Connection(String id) {
		this.id = id;
	}

	/** The dongle now plugged in, or null. */
	public static synchronized Connection open(Context context) {
		return attached;
	}

	/** Plugs a dongle in (test / harness). */
	public static synchronized void attach(Connection connection) {
		attached = connection;
	}

	/** Unplugs the dongle (test / harness). */
	public static synchronized void detach() {
		attached = null;
	}

	public String getId() {
		return id;
	}

	public synchronized void setReceiveListener(ReceiveListener listener) {
		this.listener = listener;
	}

	/** The robot paired to this dongle (test / harness); robotId is its 12-character id. */
	public synchronized void setRobot(String name, String type, int index, String robotId) {
		this.robotName = name;
		this.robotType = type;
		this.robotIndex = index;
		this.robotId = robotId;
	}

	/** The robot's 20 sensor bytes sent in its data lines (test / harness). */
	public synchronized void setSensorData(byte[] data) {
		sensorData = data.clone();
	}

	/** The last 20 effector bytes written to the robot, or null. */
	public synchronized byte[] getLastFrame() {
		return lastFrame;
	}

	/** Delivers one line from the dongle to the listener (test / harness). */
	public void feed(byte[] line) {
		synchronized (this) {
			pending.add(line);
			if (delivering) {
				return;
			}
			delivering = true;
		}
		while (true) {
			byte[] next;
			ReceiveListener l;
			synchronized (this) {
				if (pending.isEmpty()) {
					delivering = false;
					return;
				}
				next = pending.remove(0);
				l = listener;
			}
			if (l != null) {
				l.onReceive(this, next);
			}
		}
	}

	/** Delivers the robot's current data line (test / harness), as the dongle does at the robot's rate. */
	public void feedData() {
		byte[] line = dataLine();
		if (line != null) {
			feed(line);
		}
	}

	public void write(byte[] data) {
		if (data == null) {
			return;
		}
		String line = new String(data, ASCII);
		if (line.startsWith("FF")) {
			byte[] answer = discoveryLine();
			if (answer != null) {
				feed(answer);
			}
		} else if (data.length >= 53 && data[40] == '-') {
			String target = line.substring(41, 53);
			synchronized (this) {
				if (robotId != null && robotId.equalsIgnoreCase(target)) {
					lastFrame = decode(line.substring(0, 40));
				}
			}
		}
	}

	/** Sends the robot's data line every periodMillis on a thread of its own (harness). */
	public synchronized void startStream(final long periodMillis) {
		if (stream != null) {
			return;
		}
		stream = new Thread("dongle-stream") {
			@Override
			public void run() {
				while (!isInterrupted()) {
					feedData();
					try {
						Thread.sleep(periodMillis);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		stream.setDaemon(true);
		stream.start();
	}

	public synchronized void stopStream() {
		if (stream != null) {
			stream.interrupt();
			stream = null;
		}
	}

	private synchronized byte[] discoveryLine() {
		if (robotId == null) {
			return null;
		}
		return ("FF," + robotName + "," + robotType + "," + robotIndex + "," + robotId + "\r").getBytes(ASCII);
	}

	private synchronized byte[] dataLine() {
		if (robotId == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(54);
		for (int i = 0; i < 20; i++) {
			sb.append(String.format(Locale.US, "%02X", i < sensorData.length ? sensorData[i] & 0xFF : 0));
		}
		return sb.append('-').append(robotId).append('\r').toString().getBytes(ASCII);
	}

	private static byte[] decode(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
