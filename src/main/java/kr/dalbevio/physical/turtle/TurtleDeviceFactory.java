/*
 * Builds each Turtle hardware item from the shared TurtleModule.productInfo instance, a new
 * TurtlePatternPainter, and the given connection settings and index.
 */
package kr.dalbevio.physical.turtle;

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareFactory;
import org.sytenia.android.hardware.HardwareItem;

/**
 * The device factory for Turtle.
 */
class TurtleDeviceFactory implements HardwareFactory {
    @Override
    public HardwareItem create(final ConnectionSettings connectionSettings, final int index) {
        return new HardwareItem(TurtleModule.productInfo, new TurtlePatternPainter(), connectionSettings, index);
    }
}
