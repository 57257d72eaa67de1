/*
 * Drives a device over Bluetooth LE GATT. startConnection opens an auto-connecting GATT client
 * whose events go to GattCallbackHandler. setupGatt enables notifications on the notify
 * characteristic and looks up the write characteristic, calling onConnected only when both steps
 * succeed. sendData writes through the cached characteristic, and stopConnection disconnects and
 * closes the client; subclasses supply the service, characteristic and descriptor UUIDs.
 */
package org.sytenia.android.bluetooth2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

import org.sytenia.android.bluetooth.BluetoothHardwareDevice;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.service.HardwareService;

/**
 * 基于GATT特征协议的设备代理类
 */
@SuppressLint("NewApi")
public abstract class GattDriver extends BaseDriver {
    private final BluetoothDevice device;
    private BluetoothAdapter adapter;
    BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * True from startConnection until stopConnection sets it back to false.
     */
    boolean connected;
    private final BluetoothGattCallback gattCallback = new GattCallbackHandler(this);
    
    /**
     * 构造方法
     * @param driverService 硬件服务
     * @param hardwareDef 硬件定义
     * @param deviceProtocol 通讯协议
     */
    protected GattDriver(HardwareService driverService, HardwareItem hardwareDef, DeviceProtocol deviceProtocol) {
        super(driverService, hardwareDef, deviceProtocol);

        // The hardware's connection must be a BluetoothHardwareDevice, or this cast fails during
        // construction.
        BluetoothHardwareDevice bluetoothDevice = (BluetoothHardwareDevice)hardwareDef.getConnection();

        device = bluetoothDevice.getDevice();
    }
    
    /**
     * 设置GATT特征
     * @param gatt GATT客户端
     */
    void setupGatt(BluetoothGatt gatt) {
        // success tracks the notification setup and result the write characteristic; both must
        // hold for onConnected to be called.
        boolean success = false;
        boolean result = true;
        
        if (gatt == null) {
            return;
        }
        
        final BluetoothGattService service = gatt.getService(getServiceUuid());
        
        //开启通知特征
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(getNotifyCharUuid());
            
            if (characteristic != null && gatt.setCharacteristicNotification(characteristic, true)) {
                UUID descriptorUuid = getDescriptorUuid();
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
                
                // Notifications count as enabled only if the descriptor exists, accepts the enable
                // value, and its write is started.
                success = descriptor != null
                    && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && gatt.writeDescriptor(descriptor);
            }
        }
        
        //写入特征
        UUID serviceUuid = getWriteServiceUuid();
        
        // A null write service UUID leaves result true, so notifications alone are enough to
        // connect, and writeCharacteristic keeps whatever it held before.
        if (serviceUuid != null) {
            BluetoothGattService writeService = gatt.getService(serviceUuid);
            
            if (writeService != null) {
                writeCharacteristic = writeService.getCharacteristic(getWriteCharUuid());
                
                if (writeCharacteristic != null) {
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        
        if (success && result) {
            onConnected();
        }
    }
    
    /**
     * 获取GATT服务的UUID
     * @return GATT服务的UUID
     */
    protected abstract UUID getServiceUuid();
    
    @Override
    protected void startConnection(Context context) {
        if (adapter == null) {
            // The default adapter is looked up once and cached; with no adapter, nothing happens
            // and the state is left as it was.
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        
        if (adapter != null) {
            connected = true;
            applyState(1);
            
            // Any earlier client is disconnected and closed before a new one is opened, so only
            // one GATT client is held at a time.
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            
            // autoConnect is true, so the platform makes the connection whenever the device
            // becomes available.
            gatt = device.connectGatt(context, true, gattCallback);
        }
    }
    
    @Override
    protected void sendData(byte[] data) {
        // Requires an earlier setupGatt that found a write characteristic; before that,
        // writeCharacteristic is null.
        writeCharacteristic.setValue(data);
        gatt.writeCharacteristic(writeCharacteristic);
    }
    
    /**
     * 获取写入服务UUID
     * @return 写入服务UUID
     */
    protected abstract UUID getWriteServiceUuid();
    
    /**
     * 获取通知特征UUID
     * @return 通知特征UUID
     */
    protected abstract UUID getNotifyCharUuid();
    
    /**
     * 获取写入特征UUID
     * @return 写入特征UUID
     */
    protected abstract UUID getWriteCharUuid();
    
    /**
     * 获取描述器UUID
     * @return 描述器UUID
     */
    protected abstract UUID getDescriptorUuid();
    
    @Override
    protected void stopConnection() {
        connected = false;
        
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }
}
