package org.sytenia.core;

/**
 * One element of a robot: a wheel, a LED, a buzzer, a sensor or an event.
 * kind: 0 sensor, 1 effector, 2 event, 3 command; data type: 4 int, 5 float;
 * size: number of values (0 for an event without a value).
 * The model that owns it reads the values it receives into the input array and encodes the output array.
 */
public class Device {
	private final int index;
	private final int id;
	private final String name;
	private final int kind;
	private final int dataType;
	private final int size;
	private final float min;
	private final float max;
	private final Object lock;
	/** values decoded from the robot: int[] or float[] of size values */
	protected final Object input;
	/** values written by the app: int[] or float[] of size values */
	protected final Object output;
	protected boolean updated;
	protected long timestamp;

	protected Device(int index, int id, String name, int kind, int dataType, int size, float min, float max, float initial, Object lock) {
		this.index = index;
		this.id = id;
		this.name = name;
		this.kind = kind;
		this.dataType = dataType;
		this.size = size;
		this.min = min;
		this.max = max;
		this.lock = lock;
		if (dataType == 5) {
			float[] in = new float[size];
			float[] out = new float[size];
			for (int i = 0; i < size; i++) {
				in[i] = initial;
				out[i] = initial;
			}
			input = in;
			output = out;
		} else {
			int[] in = new int[size];
			int[] out = new int[size];
			for (int i = 0; i < size; i++) {
				in[i] = (int) initial;
				out[i] = (int) initial;
			}
			input = in;
			output = out;
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * Writes the first value (converted to float where the element holds floats) and tells the owner.
	 */
	public void write(int value) {
		if (size < 1) {
			return;
		}
		synchronized (lock) {
			put(0, value);
			onWritten();
		}
	}

	/**
	 * Writes up to size values and tells the owner.
	 */
	public void write(int[] values) {
		if (values == null || size < 1) {
			return;
		}
		synchronized (lock) {
			int count = values.length < size ? values.length : size;
			for (int i = 0; i < count; i++) {
				put(i, values[i]);
			}
			onWritten();
		}
	}

	private void put(int i, int value) {
		if (value < min) {
			value = (int) min;
		} else if (value > max) {
			value = (int) max;
		}
		if (output instanceof float[]) {
			((float[]) output)[i] = value;
		} else {
			((int[]) output)[i] = value;
		}
	}

	/**
	 * Called after a write, under the owner's lock: the owner's on-write hook.
	 */
	protected void onWritten() {
	}
}
