/*
 * Chooses the driver from the item's capability: 0 gives HamsterGattProfile, 1 gives
 * ControlService, and any other value returns null, leaving the caller without a driver.
 */
package kr.dalbevio.physical.hamster.control;

import org.sytenia.android.bluetooth2.BaseDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

class ServiceFactory implements org.sytenia.android.bluetooth2.DriverFactory 
{
	@Override
	public BaseDriver createDriver(HardwareService service, HardwareItem item) 
	{
		switch (item.getCapability())
		{
		case 0:
			return new HamsterGattProfile(service, item);
			
		case 1:
			return new ControlService(service, item);
		}
		
		return null;
	}
}
