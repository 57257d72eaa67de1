/*
 * GATT driver for this hardware: it supplies the service, characteristic and descriptor UUIDs that
 * GattDriver asks for, and hands it a new AlbertUoCodec built from the item.
 */
package kr.dalbevio.physical.albert.audio;

import java.util.UUID;

import org.sytenia.android.bluetooth2.GattDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class AlbertPrimaryProfile extends GattDriver
{
	private static final UUID serviceUuid = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
	/**
	 * Same value as serviceUuid, so writes target the service that notifications come from.
	 */
	private static final UUID writeServiceUuid = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID notifyCharUuid = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
	/**
	 * Same value as notifyCharUuid, so notifications and writes share one characteristic.
	 */
	private static final UUID writeCharUuid = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	AlbertPrimaryProfile(HardwareService service, HardwareItem item)
	{
		// Each driver gets its own codec instance tied to this item.
		super(service, item, new AlbertUoCodec(item));
	}

	@Override
	protected UUID getDescriptorUuid()
	{
		return descriptorUuid;
	}

	@Override
	protected UUID getNotifyCharUuid()
	{
		return notifyCharUuid;
	}

	@Override
	protected UUID getServiceUuid()
	{
		return serviceUuid;
	}

	@Override
	protected UUID getWriteCharUuid()
	{
		return writeCharUuid;
	}

	@Override
	protected UUID getWriteServiceUuid()
	{
		return writeServiceUuid;
	}
}
