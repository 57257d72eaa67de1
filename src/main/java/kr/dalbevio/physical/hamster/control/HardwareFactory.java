/*
 * Creates a HardwareItem for each index from the shared Registrar product info, a new
 * LedMatrixDisplay and the given connection settings.
 */
package kr.dalbevio.physical.hamster.control;

import org.sytenia.android.hardware.HardwareItem;

class HardwareFactory implements org.sytenia.android.hardware.HardwareFactory
{
	@Override
	public HardwareItem create(org.sytenia.android.hardware.ConnectionSettings connectionSettings,
			int index)
	{
		return new HardwareItem(Registrar.productInfo, new LedMatrixDisplay(), connectionSettings, index);
	}
}
