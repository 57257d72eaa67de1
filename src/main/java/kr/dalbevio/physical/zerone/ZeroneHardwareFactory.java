/*
 * Builds each hardware item from the shared requirement info, a fresh ZeroneDisplay, the
 * connection settings and the slot index.
 */
package kr.dalbevio.physical.zerone;

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareFactory;
import org.sytenia.android.hardware.HardwareItem;

class ZeroneHardwareFactory implements HardwareFactory
{
	@Override
	public HardwareItem create(final ConnectionSettings settings, final int index) {
		// ZeroneProtocol casts the item's icon drawable to ZeroneDisplay, so the drawable passed
		// here must stay of that type.
		return new HardwareItem(ZeroneRegistrar.info, new ZeroneDisplay(), settings, index);
	}
}
