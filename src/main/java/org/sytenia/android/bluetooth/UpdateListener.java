/*
 * Notification without arguments; implementers learn only that an update occurred.
 */
package org.sytenia.android.bluetooth;

public interface UpdateListener {
	void onDevicesUpdated();
}
