/*
 * Supplies GattDriver with the service, characteristic and descriptor UUIDs used to talk to the
 * robot, together with a ZeroneProtocol built from the same hardware item.
 */
package kr.dalbevio.physical.zerone;

import java.util.UUID;

import org.sytenia.android.bluetooth2.GattDriver;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

final class ZeroneGattProfile extends GattDriver {
    private final static UUID serviceUuid = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
    private final static UUID characteristicUuid = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
    private final static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    ZeroneGattProfile(HardwareService hardwareService, HardwareItem hardwareItem) {
        super(hardwareService, hardwareItem, new ZeroneProtocol(hardwareItem));
    }

    @Override
    protected UUID getServiceUuid() {
        return serviceUuid;
    }

    /**
     * Writes go to the same service and the same characteristic that is used for notifications.
     */
    @Override
    protected UUID getWriteServiceUuid() {
        return serviceUuid;
    }

    @Override
    protected UUID getNotifyCharUuid() {
        return characteristicUuid;
    }

    @Override
    protected UUID getWriteCharUuid() {
        return characteristicUuid;
    }

    /**
     * The descriptor UUID is returned for GattDriver to use with the notify characteristic.
     */
    @Override
    protected UUID getDescriptorUuid() {
        return clientConfigUuid;
    }

}
