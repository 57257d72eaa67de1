/*
 * Picks a driver by the item's capability: 0 gives the GATT-based driver and 1 the protocol
 * driver, each with an AlbertCodec.
 */
package kr.dalbevio.physical.albert.ai;

import org.sytenia.android.bluetooth2.BaseDriver;
import org.sytenia.android.bluetooth2.DriverFactory;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

class AlbertAiServiceFactory implements DriverFactory
{
	@Override
	public BaseDriver createDriver(HardwareService service, HardwareItem item)
	{
		BaseDriver connection = null;

		switch (item.getCapability())
		{
		case 0:
			connection = new AlbertAiBluetoothService(service, item);
			break;

		case 1:
			connection = new AlbertAiSerialService(service, item);
			break;
		}

		// Any other capability returns null, so callers must handle a missing driver.
		return connection;
	}
}
