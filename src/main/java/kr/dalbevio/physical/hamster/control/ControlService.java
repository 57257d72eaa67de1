/*
 * Wraps the base protocol driver for one hardware item and hands it a HamsterCodec built from that
 * same item.
 */
package kr.dalbevio.physical.hamster.control;

import org.sytenia.android.bluetooth2.ProtocolDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class ControlService extends ProtocolDriver
{
	ControlService(HardwareService service, HardwareItem item)
	{
		super(service, item, new HamsterCodec(item));
	}
}
