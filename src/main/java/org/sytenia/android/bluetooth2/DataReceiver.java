/*
 * Handles packets from a serial link connection for a ProtocolDriver. A packet of 53 bytes or more
 * records the driver's last receive time and is hex-decoded into the driver's shared receive
 * buffer. When the hardware's secondary value is 2, that buffer is passed on as data; otherwise
 * the packet is treated as a device check before connecting.
 */
package org.sytenia.android.bluetooth2;

import dongle.serial.link.Connection;
import dongle.serial.link.ReceiveListener;

import org.sytenia.android.hardware.HardwareItem;

class DataReceiver implements ReceiveListener {
    final ProtocolDriver driver;
    
    DataReceiver(ProtocolDriver protocolDriver) {
        driver = protocolDriver;
    }
    
    @Override
    public void onReceive(Connection connection, byte[] data) {
        // Shorter packets are ignored without touching any driver state.
        if (data.length >= 53) {
            long timestamp = System.nanoTime();
            driver.lastReceiveTime.set(timestamp);
            
            byte[] buffer = driver.receiveBuffer;
            
            ProtocolDriver.decodeHex(data, buffer);
            
            final HardwareItem hardware = driver.getHardware();
            final int state = hardware.getSecondaryValue();
            
            if (state == 2) {
                driver.onDataReceived(buffer, timestamp);
            } else {
                try {
                    byte[] deviceIdBytes = new byte[12];

                    // Bytes 41 to 52 of the raw packet hold the ASCII device id, compared
                    // case-insensitively with the driver's id.
                    System.arraycopy(data, 41, deviceIdBytes, 0, 12);

                    String deviceId = new String(deviceIdBytes, "US-ASCII");

                    // On a mismatch the connection's listener is switched to the driver's own
                    // receiveListener, and onConnected is skipped.
                    if (!deviceId.equalsIgnoreCase(driver.deviceId)) {
                        connection.setReceiveListener(driver.receiveListener);
                        
                        return;
                    }
                } catch (Exception e) {
                }

                driver.onConnected();
            }
        }
    }
}
