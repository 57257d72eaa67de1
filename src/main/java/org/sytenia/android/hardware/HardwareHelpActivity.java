/*
 * A help screen with two tappable entries, each of which reveals a hidden panel. onCreate
 * registers the activity as the click listener for both entries and stores the panel views, and
 * onClick relies on those fields. Both the close action and the back key finish the activity. When
 * Bluetooth power management is unavailable, the basic and Bluetooth entries are removed from
 * view.
 */
package org.sytenia.android.hardware;

import android.os.Bundle;
import android.view.View;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.bluetooth.BluetoothPowerManager;
import org.smartrobot.sytenia.launcher.R;

public final class HardwareHelpActivity extends ClosableActivity implements View.OnClickListener {
    private View usbPowerPanel;
    private View bluetoothPowerPanel;

    @Override
    protected void onCloseClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onCloseClicked();
    }

    /**
     * Panels are only ever made visible and nothing here hides them again, so a second tap on an
     * entry leaves its panel showing.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.help_usb_power:
                usbPowerPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.help_bluetooth_power:
                bluetoothPowerPanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hardware_help_page);

        final View basicItem = findViewById(R.id.help_basic);

        final View usbPowerItem = findViewById(R.id.help_usb_power);
        usbPowerItem.setOnClickListener(this);
        usbPowerPanel = findViewById(R.id.help_usb_power_panel);

        final View bluetoothItem = findViewById(R.id.help_bluetooth);

        final View bluetoothPowerItem = findViewById(R.id.help_bluetooth_power);
        bluetoothPowerItem.setOnClickListener(this);
        bluetoothPowerPanel = findViewById(R.id.help_bluetooth_power_panel);

        // GONE removes these entries from layout entirely instead of leaving blank space where
        // they were.
        if (!BluetoothPowerManager.isAvailable()) {
            basicItem.setVisibility(View.GONE);
            bluetoothItem.setVisibility(View.GONE);
        }

        setStatusBarColor(0xff3d4f58);
        setTitleBarColor(0xff607d8b);
        setTitleResource(R.string.title_help);
    }
}
