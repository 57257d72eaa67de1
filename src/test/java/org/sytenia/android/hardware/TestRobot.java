/*
 * One object fills three roles for a registered robot type. As a RequirementItem it gives the
 * product info: its model code as version and its component id as both model and component id,
 * with every other field 0 or null. As a HardwareFactory it builds HardwareItems that point back
 * at it, and as a HardwareChecker it accepts every device and every capability key. Because both
 * checks return true, a test selects a robot purely by the key it registers it under.
 */
package org.sytenia.android.hardware;

import android.bluetooth.BluetoothDevice;

import org.sytenia.android.requirement.RequirementItem;

/** A robot model for the tests: its product info, factory and advert checker. */
class TestRobot extends RequirementItem implements HardwareFactory, HardwareChecker {
    private final int modelCode;
    private final String componentId;

    TestRobot(int modelCode, String componentId) {
        this.modelCode = modelCode;
        this.componentId = componentId;
    }

    @Override public int getVersion() { return modelCode; }
    @Override public String getModelId() { return componentId; }
    @Override public String getComponentId() { return componentId; }
    @Override public int getProductName() { return 0; }
    @Override public int getEducationName() { return 0; }
    @Override public String getEducationUrl() { return null; }
    @Override public int getManufacturerName() { return 0; }
    @Override public String getManufacturerUrl() { return null; }
    @Override public int getVendorName() { return 0; }
    @Override public String getVendorUrl() { return null; }
    @Override public int getCommType() { return 1; }
    @Override public int getIconRes() { return 0; }

    @Override
    public HardwareItem create(ConnectionSettings settings, int index) {
        // Items get an icon whose drawAll does nothing, so creating one draws nothing.
        return new HardwareItem(this, new HardwareIconDrawable(1) {
            @Override
            public void drawAll() {
            }
        }, settings, index);
    }

    @Override
    public boolean checkDevice(BluetoothDevice device, int capability, int index) {
        // Accepting every device leaves the choice of robot to the registry key alone.
        return true;
    }

    @Override
    public boolean isSupported(String capabilityKey) {
        return true;
    }
}
