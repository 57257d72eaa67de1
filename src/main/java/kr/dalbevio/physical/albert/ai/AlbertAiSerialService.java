/*
 * Hands the generic protocol driver an AlbertCodec for the item, with no overrides; the factory
 * uses it for capability 1.
 */
package kr.dalbevio.physical.albert.ai;

import org.sytenia.android.bluetooth2.ProtocolDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class AlbertAiSerialService extends ProtocolDriver
{
	AlbertAiSerialService(HardwareService service, HardwareItem item)
	{
		super(service, item, new AlbertCodec(item));
	}
}
