package org.sytenia.android.hardware;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Locale;

import dongle.serial.link.Connection;

import org.sytenia.android.bluetooth.BluetoothHardwareDevice;
import org.sytenia.android.compat.HexUtils;
import org.sytenia.android.config.DeviceSettings;

public final class HardwareRegistry2 {

    private static final HashMap<String, HardwareFactory> factoriesByName = new HashMap<String, HardwareFactory>();
    private static final HashMap<String, HardwareFactory> factoriesByMode = new HashMap<String, HardwareFactory>();
    private static final HashMap<String, HardwareChecker> checkersByMode = new HashMap<String, HardwareChecker>();

    public static HardwareItem createDevice(Connection appState, String type, String address, int index) {
        HardwareItem device = null;

        if (appState != null && type != null && address != null) {
            type = type.toUpperCase(Locale.getDefault());
            HardwareFactory factory = factoriesByMode.get(type);

            if (factory != null) {
                device = factory.create(new DeviceSettings(address, appState), index);
            }
        }
        return device;
    }

    public static HardwareItem createDevice(BluetoothDevice device, int capability2) {
        HardwareItem item = null;

        if (device != null) {
            int capability1 = (capability2 >> 8) & 0xFF;
            String type = HexUtils.toHex2(capability1);
            HardwareFactory factory = factoriesByMode.get(type);
            if (factory != null) {
                item = factory.create(new BluetoothHardwareDevice(device), capability2 & 0xFF);
            }
        }
        return item;
    }

    static HardwareItem createDevice(String type, String address, int index) {
        HardwareItem device = null;

        if (type != null && address != null) {
            HardwareFactory factory = factoriesByName.get(type);

            if (factory != null) {
                BluetoothHardwareDevice bluetoothDevice = new BluetoothHardwareDevice(address);

                device = factory.create(bluetoothDevice, index);
            }
        }
        return device;
    }

    public static void clearAll() {
        factoriesByName.clear();
        factoriesByMode.clear();
        checkersByMode.clear();
    }

    public static void register(String type, String modes, HardwareFactory factory, HardwareChecker checker) {
        if (type != null && modes != null && factory != null && checker != null) {
            factoriesByName.put(type, factory);
            modes = modes.toUpperCase(Locale.getDefault());
            factoriesByMode.put(modes, factory);
            checkersByMode.put(modes, checker);
        }
    }

    public static boolean checkDevice(BluetoothDevice device, int capability2, int cookie) {
        boolean supported = false;

        if (device != null) {
            int capability1 = (capability2 >> 8) & 0xFF;
            String type = HexUtils.toHex2(capability1);
            HardwareChecker checker = checkersByMode.get(type);

            if (checker != null) {
                supported = checker.checkDevice(device, capability2, cookie);
            }
        }
        return supported;
    }

    public static boolean isSupported(String capabilityKey) {
        boolean supported = false;

        if (capabilityKey != null) {
            capabilityKey = capabilityKey.toUpperCase(Locale.getDefault());
            HardwareChecker checker = checkersByMode.get(capabilityKey);
            if (checker != null) {
                supported = checker.isSupported(capabilityKey);
            }
        }
        return supported;
    }
}
