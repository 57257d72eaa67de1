/*
 * Static registry that maps robot kinds to factories and checkers, keyed by component id and by
 * upper-cased type code. register fills all three maps together. The createDevice overloads pick a
 * factory by dongle type string, by the hex of a Bluetooth appearance's second byte, or by
 * component id, and wrap the transport in DeviceSettings or BluetoothHardwareDevice. checkDevice
 * and isSupported defer to the checker registered for the type. Null input or an unknown type
 * yields null or false.
 */
package org.sytenia.android.hardware;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Locale;

import dongle.serial.link.Connection;

import org.sytenia.android.bluetooth.BluetoothHardwareDevice;
import org.sytenia.android.compat.HexUtils;
import org.sytenia.android.config.DeviceSettings;

public final class HardwareTypeRegistry {

    private static final HashMap<String, HardwareFactory> factoriesByName = new HashMap<String, HardwareFactory>();
    /**
     * Type keys are upper-cased on insert, so callers that upper-case their code find them
     * regardless of the case they were given.
     */
    private static final HashMap<String, HardwareFactory> factoriesByType = new HashMap<String, HardwareFactory>();
    private static final HashMap<String, HardwareChecker> checkersByType = new HashMap<String, HardwareChecker>();

    public static HardwareItem createDevice(Connection connection, String type, String address, int index) {
        HardwareItem device = null;

        if (connection != null && type != null && address != null) {
            type = type.toUpperCase(Locale.getDefault());
            HardwareFactory factory = factoriesByType.get(type);

            if (factory != null) {
                // The dongle link and address go into DeviceSettings, giving the item capability
                // 1.
                device = factory.create(new DeviceSettings(address, connection), index);
            }
        }
        return device;
    }

    public static HardwareItem createDevice(BluetoothDevice device, int appearance) {
        HardwareItem item = null;

        if (device != null) {
            // Bits 8 to 15 choose the type and the low byte becomes the index; for example,
            // appearance 0x1103 gives type 0x11 and index 3.
            int typeCode = (appearance >> 8) & 0xFF;
            String type = HexUtils.toHex2(typeCode);
            HardwareFactory factory = factoriesByType.get(type);
            if (factory != null) {
                item = factory.create(new BluetoothHardwareDevice(device), appearance & 0xFF);
            }
        }
        return item;
    }

    /**
     * Package-private; builds a Bluetooth item from a component id and an address string instead
     * of a live device.
     */
    static HardwareItem createDevice(String componentId, String address, int index) {
        HardwareItem device = null;

        if (componentId != null && address != null) {
            HardwareFactory factory = factoriesByName.get(componentId);

            if (factory != null) {
                BluetoothHardwareDevice bluetoothDevice = new BluetoothHardwareDevice(address);

                device = factory.create(bluetoothDevice, index);
            }
        }
        return device;
    }

    /**
     * Empties all three maps; lookups then return null or false until types are registered again.
     */
    public static void clearAll() {
        factoriesByName.clear();
        factoriesByType.clear();
        checkersByType.clear();
    }

    public static void register(String componentId, String typeCode, HardwareFactory factory, HardwareChecker checker) {
        // A null argument registers nothing, and a repeated id or type replaces the earlier
        // factory and checker.
        if (componentId != null && typeCode != null && factory != null && checker != null) {
            factoriesByName.put(componentId, factory);
            typeCode = typeCode.toUpperCase(Locale.getDefault());
            factoriesByType.put(typeCode, factory);
            checkersByType.put(typeCode, checker);
        }
    }

    public static boolean checkDevice(BluetoothDevice device, int appearance, int serviceUuid) {
        boolean supported = false;

        if (device != null) {
            int typeCode = (appearance >> 8) & 0xFF;
            String type = HexUtils.toHex2(typeCode);
            HardwareChecker checker = checkersByType.get(type);

            if (checker != null) {
                // Only the checker's answer counts; whether a factory exists is not checked.
                supported = checker.checkDevice(device, appearance, serviceUuid);
            }
        }
        return supported;
    }

    public static boolean isSupported(String typeCode) {
        boolean supported = false;

        if (typeCode != null) {
            typeCode = typeCode.toUpperCase(Locale.getDefault());
            HardwareChecker checker = checkersByType.get(typeCode);
            if (checker != null) {
                // The checker still decides, so a registered type can reject the code.
                supported = checker.isSupported(typeCode);
            }
        }
        return supported;
    }
}
