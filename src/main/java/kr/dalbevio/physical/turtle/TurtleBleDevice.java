/*
 * Binds a Turtle hardware item to the GATT driver by supplying the UUIDs it uses and a
 * TurtleProtocol built from the same item. One service UUID serves both reading and writing, and
 * one characteristic carries both notifications and writes.
 */
package kr.dalbevio.physical.turtle;

import java.util.UUID;

import org.sytenia.android.bluetooth2.GattDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

/**
 * The Turtle BLE service class.
 */
final class TurtleBleDevice extends GattDriver {
    private static final UUID SERVICE_UUID= UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
    /**
     * Returned by both getNotifyCharUuid and getWriteCharUuid, so incoming notifications and
     * outgoing writes share this one characteristic.
     */
    private static final UUID CHARACTERISTIC_UUID= UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
    private static final UUID DESCRIPTOR_UUID= UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    TurtleBleDevice(final HardwareService service, final HardwareItem item) {
        super(service, item, new TurtleProtocol(item));
    }

    @Override
    protected UUID getServiceUuid() {
        return TurtleBleDevice.SERVICE_UUID;
    }

    @Override
    protected UUID getWriteServiceUuid() {
        return TurtleBleDevice.SERVICE_UUID;
    }

    @Override
    protected UUID getNotifyCharUuid() {
        return TurtleBleDevice.CHARACTERISTIC_UUID;
    }

    @Override
    protected UUID getWriteCharUuid() {
        return TurtleBleDevice.CHARACTERISTIC_UUID;
    }

    @Override
    protected UUID getDescriptorUuid() {
        return TurtleBleDevice.DESCRIPTOR_UUID;
    }
}
