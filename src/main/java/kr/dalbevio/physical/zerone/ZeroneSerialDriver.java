/*
 * Creates a protocol driver for one hardware item, pairing the service and item with a
 * ZeroneProtocol built from that same item.
 */
package kr.dalbevio.physical.zerone;

import org.sytenia.android.bluetooth2.ProtocolDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class ZeroneSerialDriver extends ProtocolDriver {
	ZeroneSerialDriver(HardwareService service, HardwareItem item) {
        super(service, item, new ZeroneProtocol(item));
    }
}
