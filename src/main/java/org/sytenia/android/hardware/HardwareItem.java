/*
 * Combines a device's fixed model data, read through a RequirementItem, with its
 * ConnectionSettings and a list index, and adds per-item mutable state. Most getters just forward
 * to one of those two sources. The enabled flag picks which connection drawable getToggleDrawable
 * returns. Setting the primary or secondary value raises a changed flag, which callers read with
 * isChanged and reset with clearChanged. Each item also owns its own EventSender and a Bundle of
 * integer extras.
 */
package org.sytenia.android.hardware;

import android.os.Bundle;

import org.sytenia.android.bluetooth2.EventSender;
import org.sytenia.android.requirement.RequirementItem;
import org.smartrobot.sytenia.launcher.R;

public class HardwareItem {
    private final RequirementItem info;
    private final ConnectionSettings connection;
    private final HardwareIconDrawable iconDrawable;
    /**
     * Created once per item and returned by getCallbacks, so every holder of this item uses the
     * same sender.
     */
    private final EventSender callbacks = new EventSender();
    /**
     * Returned by reference from getExtras, so edits made there and through putExtra land in the
     * same Bundle.
     */
    private final Bundle extras = new Bundle();
    private final int index;

    private boolean enabled = true;
    private int primaryValue;
    private int secondaryValue;
    /**
     * Set by either value setter even when the new value equals the old one; setEnabled does not
     * touch it.
     */
    private boolean changed;

    public HardwareItem(final RequirementItem info, final HardwareIconDrawable iconDrawable, final ConnectionSettings connection, final int index) {
        this.info = info;
        this.iconDrawable = iconDrawable;
        this.connection = connection;
        this.index = index;
    }

    /**
     * Maps a communication type to a string resource id: 1 gives the Bluetooth LE label, and any
     * other value gives 0, meaning no label.
     */
    public static int getCommTypeLabel(final int commType) {
        final int typeLabelResId;
        switch (commType) {
            case 1:
                typeLabelResId = R.string.bluetooth_le;
                break;
            default:
                typeLabelResId = 0;
                break;
        }
        return typeLabelResId;
    }

    public int getSecondaryValue() {
        return this.secondaryValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public int getPrimaryValue() {
        return primaryValue;
    }

    public void setPrimaryValue(final int value) {
        this.changed = true;
        this.primaryValue = value;
    }

    public int getSortOrder() {
        return info.getSortOrder();
    }

    public void setSecondaryValue(int value) {
        this.changed = true;
        secondaryValue = value;
    }

    public int getVersion() {
        return info.getVersion();
    }

    public String getModelCode() {
        return info.getModelCode();
    }

    public String getBrandName() {
        return info.getBrandName();
    }

    public String getModelId() {
        return info.getModelId();
    }

    public String getComponentId() {
        return info.getComponentId();
    }

    public int getProductName() {
        return info.getProductName();
    }

    public int getIconRes() {
        return info.getIconRes();
    }

    public int getEducationName() {
        return info.getEducationName();
    }

    public String getEducationUrl() {
        return info.getEducationUrl();
    }

    public int getManufacturerName() {
        return info.getManufacturerName();
    }

    public String getManufacturerUrl() {
        return info.getManufacturerUrl();
    }

    public int getVendorName() {
        return info.getVendorName();
    }

    public String getVendorUrl() {
        return info.getVendorUrl();
    }

    public int getCommType() {
        return info.getCommType();
    }

    public int getMaxNameBytes() {
        return info.getMaxNameBytes();
    }

    public HardwareIconDrawable getIconDrawable() {
        return iconDrawable;
    }

    public String getAddress() {
        return connection.getAddress();
    }

    public int getCapability() {
        return connection.getCapability();
    }

    public int getToggleDrawable() {
        // Enabled items show the connection's enabled drawable, and disabled items show its
        // disabled drawable.
        return enabled ? connection.getEnabledDrawable() : connection.getDisabledDrawable();
    }

    public int getConnectedDrawable() {
        return connection.getConnectedDrawable();
    }

    public int getIndex() {
        return index;
    }

    public void putExtra(final String key, final int value) {
        extras.putInt(key, value);
    }

    public Bundle getExtras() {
        return extras;
    }

    public EventSender getCallbacks() {
        return callbacks;
    }

    public boolean isChanged() {
        return changed;
    }

    public void clearChanged() {
        // Resets only the flag; the stored primary and secondary values are kept.
        changed = false;
    }

    public ConnectionSettings getConnection() {
        return connection;
    }
}
