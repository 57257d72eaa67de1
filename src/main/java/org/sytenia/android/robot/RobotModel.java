package org.sytenia.android.robot;

import org.sytenia.core.Device;

/**
 * Base of a robot's device model: its elements, and the packets exchanged with the HardwareService.
 * A session hands it each sensor frame (decodeSensoryPacket, then fireSensoryEvents) and each echo frame
 * (decodeEffectorPacket, then fireEffectorEvents), and asks it for the packet to send (encodePacket).
 * An element write stores the value under writeLock and calls onWrite.
 */
public abstract class RobotModel {
	/** elements by slot */
	protected final Device[] devices;
	/** held while a decode fills the input arrays */
	protected final Object readLock = new Object();
	/** held while values are marked as updated */
	protected final Object updateLock = new Object();
	/** held while updated values are dispatched */
	protected final Object eventLock = new Object();
	/** held while the output arrays are written or encoded */
	protected final Object writeLock = new Object();

	protected RobotModel(int baseId, int count) {
		devices = new Device[count];
	}

	protected Device addDevice(int index, int id, String name, int kind, int dataType, int size, float min, float max, float initial) {
		Element device = new Element(index, id, name, kind, dataType, size, min, max, initial);
		devices[index] = device;
		return device;
	}

	protected Object getReadBuffer(Device device) {
		return ((Element) device).input();
	}

	protected Object getWriteBuffer(Device device) {
		return ((Element) device).output();
	}

	/** Marks the element in the slot as holding a new value. */
	protected void markUpdated(int index) {
		Device device = devices[index];
		if (device != null) {
			((Element) device).mark();
		}
	}

	/** Stamps the element in the slot with the frame's time if it was marked. */
	protected void fireEvent(int index, long time) {
		Device device = devices[index];
		if (device != null) {
			((Element) device).fire(time);
		}
	}

	public abstract Device findDevice(int id);

	protected abstract void fireSensoryEvents(long time);

	protected abstract void fireEffectorEvents(long time);

	protected abstract boolean decodeSensoryPacket(byte[] packet);

	protected abstract boolean decodeEffectorPacket(byte[] packet);

	/** Called after an element write, under writeLock: sets what the next packet must carry. */
	protected abstract void onWrite(Device device);

	/** @return the effector packet for the HardwareService, built under writeLock */
	protected abstract byte[] encodePacket();

	private final class Element extends Device {
		Element(int index, int id, String name, int kind, int dataType, int size, float min, float max, float initial) {
			super(index, id, name, kind, dataType, size, min, max, initial, writeLock);
		}

		Object input() {
			return input;
		}

		Object output() {
			return output;
		}

		void mark() {
			updated = true;
		}

		void fire(long time) {
			if (updated) {
				updated = false;
				timestamp = time;
			}
		}

		@Override
		protected void onWritten() {
			onWrite(this);
		}
	}
}
