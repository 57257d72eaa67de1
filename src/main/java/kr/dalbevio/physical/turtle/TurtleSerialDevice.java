/*
 * Serves as the serial driver for the turtle, which TurtleServiceFactory builds for capability 1.
 * All behaviour comes from ProtocolDriver, given a TurtleProtocol made for the same item.
 */
package kr.dalbevio.physical.turtle;

import org.sytenia.android.bluetooth2.ProtocolDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

/**
 * The Turtle serial service class.
 */
final class TurtleSerialDevice extends ProtocolDriver {
    TurtleSerialDevice(final HardwareService service, final HardwareItem item) {
        super(service, item, new TurtleProtocol(item));
    }
}
