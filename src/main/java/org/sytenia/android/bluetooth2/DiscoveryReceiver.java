/*
 * Listens on a dongle connection for device announcements. When a well-formed announcement names a
 * supported hardware type, it swaps the driver's current hardware for the newly described device:
 * the hardware set entry is replaced, the old device stopped, the new one connected, and the
 * device saved against the connection id. Any other message, or one that fails along the way, is
 * answered with UsbDongleService.defaultReply when that is set.
 */
package org.sytenia.android.bluetooth2;

import dongle.serial.link.Connection;
import dongle.serial.link.ReceiveListener;

import org.sytenia.android.compat.HexUtils;
import org.sytenia.android.config.UsbDongleService;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareTypeRegistry;

class DiscoveryReceiver implements ReceiveListener {
    final ProtocolDriver driver;
    
    DiscoveryReceiver(ProtocolDriver protocolDriver) {
        driver = protocolDriver;
    }
    
    @Override
    public void onReceive(Connection connection, byte[] data) {
        try {
            String message = new String(data, "UTF-8");
            
            // Expected form after trimming: FF,name,type,index,id, with at least five
            // comma-separated fields.
            if (message.startsWith("FF")) {
                String parts[] = message.trim().split(",");
                
                if (parts != null && parts.length >= 5) {
                    String deviceName = parts[1];
                    String typeCode = parts[2];
                    String deviceId = parts[4];
                    int index;
                    
                    try {
                        // A non-numeric index falls back to 0.
                        index = Integer.parseInt(parts[3]);
                    } catch (NumberFormatException e) {
                        index = 0;
                    }
                    
                    // The id needs at least 12 characters; only the first 12 are kept and passed
                    // to HexUtils.reverseMacBytes to form the address.
                    if (deviceId.length() >= 12 && HardwareTypeRegistry.isSupported(typeCode)) {
                        deviceId = deviceId.substring(0, 12);
                        
                        String address = HexUtils.reverseMacBytes(deviceId);
                        org.sytenia.android.hardware.HardwareManager deviceSet = driver.hardwareStore.getHardwareSet();
                        HardwareItem deviceBrief = HardwareTypeRegistry.createDevice(connection, typeCode, address, index);
                        HardwareItem oldDevice = driver.getHardware();
                        
                        deviceSet.replaceHardware(1, oldDevice, deviceBrief, deviceName);
                        driver.hardwareStore.stopHardware(oldDevice);
                        driver.hardwareStore.connectHardware(deviceBrief);
                        driver.configStore.saveDevice(driver.connection.getId(), deviceBrief);
                        
                        // Returning here skips the default reply after a successful swap.
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        
        // Reached for messages that do not match and for any exception above; a failed write is
        // ignored.
        byte[] reply = UsbDongleService.defaultReply;
        
        if (reply != null) {
            try {
                connection.write(reply);
            } catch (Exception e) {
            }
        }
    }
}
