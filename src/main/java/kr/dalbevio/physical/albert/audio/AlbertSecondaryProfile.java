/*
 * ProtocolDriver counterpart of AlbertPrimaryProfile, given a new AlbertUoCodec for the item, with
 * nothing overridden.
 */
package kr.dalbevio.physical.albert.audio;

import org.sytenia.android.bluetooth2.ProtocolDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class AlbertSecondaryProfile extends ProtocolDriver
{
	AlbertSecondaryProfile(HardwareService service, HardwareItem item)
	{
		super(service, item, new AlbertUoCodec(item));
	}
}
