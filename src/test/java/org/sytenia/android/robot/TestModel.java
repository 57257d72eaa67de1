/*
 * A RobotModel with one effector and one sensor whose hooks each touch a buffer only under that
 * buffer's own lock. decodeSensoryPacket stores packet byte 0 in light under readLock, then marks
 * index 1 updated under updateLock. encodePacket sends wheel[0] under writeLock, and
 * fireSensoryEvents fires index 1 under eventLock.
 */
package org.sytenia.android.robot;

import org.sytenia.core.Device;

/** A two-element robot model for the tests: a float wheel (effector) and an int light sensor. */
class TestModel extends RobotModel {
	static final int WHEEL = 0x00990000;
	static final int LIGHT = 0x00990001;

	final float[] wheel;
	final int[] light;
	/**
	 * Volatile, so a thread other than the caller of onWrite sees the last device passed to it.
	 */
	volatile Device written;

	TestModel() {
		super(0x00990000, 2);
		wheel = (float[]) getWriteBuffer(addDevice(0, WHEEL, "Wheel", 1, 5, 1, -100, 100, 0));
		light = (int[]) getReadBuffer(addDevice(1, LIGHT, "Light", 0, 4, 1, 0, 255, 0));
	}

	@Override
	public Device findDevice(int id) {
		switch (id) {
			case WHEEL: return devices[0];
			case LIGHT: return devices[1];
		}
		return null;
	}

	@Override
	protected void fireSensoryEvents(long time) {
		synchronized (eventLock) {
			fireEvent(1, time);
		}
	}

	@Override
	protected void fireEffectorEvents(long time) {
	}

	@Override
	protected boolean decodeSensoryPacket(byte[] packet) {
		synchronized (readLock) {
			// The mask reads the byte as unsigned, so byte 0xC8 is stored as 200 and not as -56.
			light[0] = packet[0] & 0xFF;
		}
		synchronized (updateLock) {
			markUpdated(1);
		}
		return true;
	}

	@Override
	protected boolean decodeEffectorPacket(byte[] packet) {
		return packet != null;
	}

	@Override
	protected void onWrite(Device device) {
		written = device;
	}

	@Override
	protected byte[] encodePacket() {
		synchronized (writeLock) {
			// The float is narrowed through int, so 50.7f is sent as 50 and -100f as -100.
			return new byte[] { (byte) wheel[0] };
		}
	}
}
