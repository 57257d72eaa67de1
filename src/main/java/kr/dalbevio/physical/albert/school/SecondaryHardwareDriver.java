/*
 * A ProtocolDriver for the given service and hardware item that frames its traffic with a
 * BoardProtocol built from that same item.
 */
package kr.dalbevio.physical.albert.school;

import org.sytenia.android.bluetooth2.ProtocolDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class SecondaryHardwareDriver extends ProtocolDriver {
	SecondaryHardwareDriver(HardwareService service, HardwareItem hardware) {
		super(service, hardware, new BoardProtocol(hardware));
	}
}
