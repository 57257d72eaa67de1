package kr.dalbevio.physical.brown;

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareFactory;
import org.sytenia.android.hardware.HardwareItem;

import kr.dalbevio.physical.turtle.TurtlePatternPainter;

/**
 * The Brown hardware factory: its icon is Turtle's, whose colours the shared codec shows on the robot.
 */
class BrownDeviceFactory implements HardwareFactory {
    @Override
    public HardwareItem create(final ConnectionSettings connectionSettings, final int index) {
        return new HardwareItem(BrownModule.productInfo, new TurtlePatternPainter(), connectionSettings, index);
    }
}
