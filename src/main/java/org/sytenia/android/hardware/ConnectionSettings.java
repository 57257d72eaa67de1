package org.sytenia.android.hardware;

/**
 * The transport of a {@link HardwareItem}: Bluetooth LE (capability 0) or the USB serial dongle (capability 1).
 */
public abstract class ConnectionSettings {
    /**
     * Set once at construction. For a dongle robot it is built from the ID in the dongle's
     * discovery line.
     */
    private final String address;

    public ConnectionSettings(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /** 0 = Bluetooth LE, 1 = USB serial dongle. */
    public abstract int getCapability();

    /** Drawable of the enable toggle when the item is enabled. */
    public abstract int getEnabledDrawable();

    /** Drawable of the enable toggle when the item is disabled. */
    public abstract int getDisabledDrawable();

    /** Drawable of the "connected" icon. */
    public abstract int getConnectedDrawable();

    /** Whether the transport can be connected now. */
    public abstract boolean isReady();
}
