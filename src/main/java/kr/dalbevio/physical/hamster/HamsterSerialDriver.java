/*
 * Builds a ProtocolDriver for the given service and hardware item, handing it a HamsterProtocol
 * created from that same item.
 */
package kr.dalbevio.physical.hamster;

import org.sytenia.android.bluetooth2.ProtocolDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class HamsterSerialDriver extends ProtocolDriver
{
	HamsterSerialDriver(HardwareService service, HardwareItem info)
	{
		super(service, info, new HamsterProtocol(info));
	}
}
