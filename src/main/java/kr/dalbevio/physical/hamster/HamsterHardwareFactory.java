/*
 * Builds each hardware item with the shared product info and a new HamsterDisplay, which
 * HamsterProtocol later casts the item's icon back to.
 */
package kr.dalbevio.physical.hamster;

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareFactory;
import org.sytenia.android.hardware.HardwareItem;

class HamsterHardwareFactory implements HardwareFactory {
    @Override
    public HardwareItem create(ConnectionSettings connectionSettings, int index) {
        return new HardwareItem(HamsterModule.productInfo, new HamsterDisplay(), connectionSettings, index);
    }
}
