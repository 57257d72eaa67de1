/*
 * Builds one HardwareItem per call from the shared AlbertRegistry.infoProvider, a new
 * FaceLedMatrix, and the given settings and index.
 */
package kr.dalbevio.physical.albert.audio;

import org.sytenia.android.hardware.ConnectionSettings;
import org.sytenia.android.hardware.HardwareFactory;
import org.sytenia.android.hardware.HardwareItem;

class AlbertHardwareFactory implements HardwareFactory
{
	@Override
	public HardwareItem create(ConnectionSettings connectionSettings, int index)
	{
		return new HardwareItem(AlbertRegistry.infoProvider, new FaceLedMatrix(), connectionSettings, index);
	}
}
