/*
 * Chooses a driver from the hardware item's capability: 0 gives AlbertPrimaryProfile, 1 gives
 * AlbertSecondaryProfile, and any other value returns null, so callers must handle a null driver.
 */
package kr.dalbevio.physical.albert.audio;

import org.sytenia.android.bluetooth2.BaseDriver;
import org.sytenia.android.bluetooth2.DriverFactory;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

class AlbertProfileFactory implements DriverFactory
{
	@Override
	public BaseDriver createDriver(HardwareService service, HardwareItem item)
	{
		BaseDriver bluetooth = null;
		switch (item.getCapability())
		{
		case 0:
			bluetooth = new AlbertPrimaryProfile(service, item);
			break;
		case 1:
			bluetooth = new AlbertSecondaryProfile(service, item);
			break;
		}
		return bluetooth;
	}
}
