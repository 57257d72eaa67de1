/*
 * Forwards Android GATT callbacks to a GattDriver. Characteristic notifications go to
 * onDataReceived with a nanoTime stamp. A connected state starts service discovery, and successful
 * discovery calls setupGatt. A disconnect calls onFailure only while the driver's connected flag
 * is set.
 */
package org.sytenia.android.bluetooth2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

class GattCallbackHandler extends BluetoothGattCallback {
    final GattDriver driver;
    
    GattCallbackHandler(GattDriver gattDriver) {
        driver = gattDriver;
    }
    
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        long timestamp = System.nanoTime();
        
        driver.onDataReceived(data, timestamp);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        switch (newState) {
        case BluetoothGatt.STATE_CONNECTED:
            // Uses the driver's own gatt field rather than the callback argument, and does nothing
            // once that field is null.
            if (driver.gatt != null) {
                driver.gatt.discoverServices();
            }

            break;

        case BluetoothGatt.STATE_DISCONNECTED:
            if (driver.connected)
            {
                driver.onFailure();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (driver.gatt != null && status == BluetoothGatt.GATT_SUCCESS) {
            driver.setupGatt(driver.gatt);
        }
    }
}
