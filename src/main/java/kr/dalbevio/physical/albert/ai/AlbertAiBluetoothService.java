/*
 * Configures the generic GATT driver for one device type: it passes the base driver an AlbertCodec
 * built from the hardware item and answers its UUID queries with one service, one characteristic
 * and one descriptor.
 */
package kr.dalbevio.physical.albert.ai;

import java.util.UUID;

import org.sytenia.android.bluetooth2.GattDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class AlbertAiBluetoothService extends GattDriver
{
	private static final UUID SERVICE_UUID = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
	/**
	 * One characteristic carries both directions, so the notify and write getters below return the
	 * same UUID.
	 */
	private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
	/**
	 * This is the standard Bluetooth client characteristic configuration descriptor.
	 */
	private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	AlbertAiBluetoothService(HardwareService service, HardwareItem item)
	{
		super(service, item, new AlbertCodec(item));
	}

	@Override
	protected UUID getServiceUuid()
	{
		return SERVICE_UUID;
	}

	/**
	 * Writes go to the same service that notifications come from.
	 */
	@Override
	protected UUID getWriteServiceUuid()
	{
		return SERVICE_UUID;
	}

	@Override
	protected UUID getNotifyCharUuid()
	{
		return CHARACTERISTIC_UUID;
	}

	@Override
	protected UUID getWriteCharUuid()
	{
		return CHARACTERISTIC_UUID;
	}

	@Override
	protected UUID getDescriptorUuid()
	{
		return DESCRIPTOR_UUID;
	}
}
