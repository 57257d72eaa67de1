package kr.dalbevio.physical.zerone;

import org.sytenia.android.bluetooth2.ProtocolDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class ZeroneModule extends ProtocolDriver {
	ZeroneModule(HardwareService service, HardwareItem item) {
        super(service, item, new ZeroneProtocol(item));
    }
}
