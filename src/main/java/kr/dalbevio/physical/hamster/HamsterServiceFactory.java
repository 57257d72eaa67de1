/*
 * Picks the driver by the item's capability: 0 gives HamsterBleHardware, 1 gives
 * HamsterSerialDriver, and any other value returns null, so an unknown capability gets no driver.
 */
package kr.dalbevio.physical.hamster;

import org.sytenia.android.bluetooth2.BaseDriver;
import org.sytenia.android.bluetooth2.DriverFactory;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

class HamsterServiceFactory implements DriverFactory {
    @Override
    public BaseDriver createDriver(HardwareService service, HardwareItem item) {
        switch (item.getCapability()) {
            case 0:
                return new HamsterBleHardware(service, item);
            case 1:
                return new HamsterSerialDriver(service, item);
            default:
                return null;
        }
    }
}
