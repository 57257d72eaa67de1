/*
 * Stand-in for the USB serial dongle library (package dongle.serial.link), which cannot be had.
 * Only the members the launcher calls.
 */
package dongle.serial.link;

/**
 * 동글에서 한 줄을 받을 때 호출되는 리스너.
 */
public interface ReceiveListener {
	void onReceive(Connection connection, byte[] data);
}
