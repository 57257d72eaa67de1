/*
 * Chooses a driver from the item's capability: 0 gives a GATT profile, 1 a serial driver.
 */
package kr.dalbevio.physical.zerone;

import org.sytenia.android.bluetooth2.BaseDriver;
import org.sytenia.android.bluetooth2.DriverFactory;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

class ZeroneServiceFactory implements DriverFactory
{
	@Override
	public BaseDriver createDriver(final HardwareService service, final HardwareItem item) {
		BaseDriver driver;
		switch (item.getCapability()) {
			case 0: {
				driver = new ZeroneGattProfile(service, item);
				break;
			}
			case 1: {
				driver = new ZeroneSerialDriver(service, item);
				break;
			}
			default: {
				// Any other capability returns null, so callers must handle a missing driver.
				driver = null;
				break;
			}
		}
		return driver;
	}
}
