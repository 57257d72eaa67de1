/*
 * Builds the hardware item for Albert School from the shared product info and a new
 * AlbertSchoolIcon for the given connection settings and index.
 */
package kr.dalbevio.physical.albert.school;

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareItem;

final class AlbertSchoolItemFactory implements org.sytenia.android.hardware.HardwareFactory {
	@Override
	public HardwareItem create(ConnectionSettings settings, int index) {
		return new HardwareItem(DeviceRegistrar.PRODUCT_INFO, new AlbertSchoolIcon(), settings, index);
	}
}
