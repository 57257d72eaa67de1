/*
 * Builds one hardware item per connection, pairing the shared product info with a new LED panel on
 * each call and passing the index through unchanged.
 */
package kr.dalbevio.physical.albert.ai;

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareFactory;
import org.sytenia.android.hardware.HardwareItem;

class AlbertAiHardwareFactory implements HardwareFactory
{
	@Override
	public HardwareItem create(ConnectionSettings connectionSettings, int index)
	{
		return new HardwareItem(AlbertAiRegistrar.PRODUCT_INFO, new AlbertAiRandomLedPanel(), connectionSettings,
				index);
	}
}
