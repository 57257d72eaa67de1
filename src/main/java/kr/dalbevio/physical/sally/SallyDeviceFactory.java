package kr.dalbevio.physical.sally;

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareFactory;
import org.sytenia.android.hardware.HardwareItem;

import kr.dalbevio.physical.turtle.TurtlePatternPainter;

/**
 * The Sally hardware factory: its icon is Turtle's, whose colours the shared codec shows on the robot.
 */
class SallyDeviceFactory implements HardwareFactory {
    @Override
    public HardwareItem create(final ConnectionSettings connectionSettings, final int index) {
        return new HardwareItem(SallyModule.productInfo, new TurtlePatternPainter(), connectionSettings, index);
    }
}
