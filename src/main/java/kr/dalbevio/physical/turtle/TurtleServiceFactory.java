/*
 * Chooses the turtle driver for a hardware item by its capability: 0 yields TurtleBleDevice and 1
 * yields TurtleSerialDevice.
 */
package kr.dalbevio.physical.turtle;

import org.sytenia.android.bluetooth2.BaseDriver;
import org.sytenia.android.bluetooth2.DriverFactory;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

/**
 * The Turtle service factory class.
 */
public class TurtleServiceFactory implements DriverFactory {
    public TurtleServiceFactory() {}

    @Override
    public BaseDriver createDriver(final HardwareService service, final HardwareItem hardwareItem) {
        BaseDriver device= null;
        // Any other capability leaves device null, so callers must handle a null driver.
        switch (hardwareItem.getCapability()) {
            case 0: {
                device= new TurtleBleDevice(service, hardwareItem);
                break;
            }
            case 1: {
                device= new TurtleSerialDevice(service, hardwareItem);
                break;
            }
        }
        return device;
    }
}
