/*
 * Chooses a driver for a hardware item from its capability code, giving both driver classes the
 * same service and item.
 */
package kr.dalbevio.physical.albert.school;

import org.sytenia.android.bluetooth2.BaseDriver;
import org.sytenia.android.bluetooth2.DriverFactory;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

class AlbertSchoolServiceFactory implements DriverFactory {
	@Override
	public BaseDriver createDriver(HardwareService service, HardwareItem device) {
		BaseDriver driver;
		// Picks the driver by the device's capability; unknown capabilities get no driver
		switch (device.getCapability()) {
			case 0:
				driver = new AlbertSchoolServiceProfile(service, device);
				break;
			case 1:
				driver = new SecondaryHardwareDriver(service, device);
				break;
			default:
				// Null goes back to the caller unchanged, so callers must check before using the
				// driver.
				driver = null;
		}
		return driver;
	}
}
