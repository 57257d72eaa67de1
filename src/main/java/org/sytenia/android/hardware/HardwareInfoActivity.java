/*
 * Shows the details of the current hardware device, taken from the application's Bluetooth
 * manager, as one label-value row per field. It also inserts an optional firmware panel, which it
 * looks up in HardwareRegistry by the device's component id. Tapping the education, manufacturer
 * or vendor row opens that device's URL through an ACTION_VIEW intent. onResume rebinds the
 * firmware panel every time the screen returns, using the device that is current at that moment
 * rather than the one read in onCreate.
 */
package org.sytenia.android.hardware;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.sytenia.android.activity.ClosableActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.view.SettingLabelValueView;
import org.smartrobot.sytenia.launcher.R;

public final class HardwareInfoActivity extends ClosableActivity implements View.OnClickListener {
    /**
     * Source of the current device. It is queried again on every click and resume rather than
     * cached, so the device acted on can differ from the one whose values are displayed.
     */
    private HardwareManager deviceProvider;
    /**
     * Stays null when no device is current or no panel is registered for its component id, and in
     * that case onResume skips binding.
     */
    private FirmwareSettingView infoPanel;

    @Override
    protected void onCloseClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onCloseClicked();
    }

    /**
     * Each branch fetches the current device at click time. If no device is current, the tap has
     * no effect.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.education:
                final HardwareItem educationDevice = deviceProvider.getCurrentHardware();
                if (educationDevice != null) {
                    final Uri uri = Uri.parse(educationDevice.getEducationUrl());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case R.id.manufacturer:
                final HardwareItem manufacturerDevice = deviceProvider.getCurrentHardware();
                if (manufacturerDevice != null) {
                    final Uri uri = Uri.parse(manufacturerDevice.getManufacturerUrl());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case R.id.vendor:
                final HardwareItem vendorDevice = deviceProvider.getCurrentHardware();
                if (vendorDevice != null) {
                    final Uri uri = Uri.parse(vendorDevice.getVendorUrl());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's Bluetooth manager serves as the hardware provider for this screen.
        deviceProvider = ((SyteniaApplication)getApplication()).getBluetoothManager();

        setContentView(R.layout.hardware_info_page);

        final ViewGroup contents = (ViewGroup)findViewById(R.id.contents);

        final SettingLabelValueView productNameItem = (SettingLabelValueView)findViewById(R.id.product_name);
        final SettingLabelValueView commTypeItem = (SettingLabelValueView)findViewById(R.id.comm_type);
        final SettingLabelValueView addressItem = (SettingLabelValueView)findViewById(R.id.address);
        final SettingLabelValueView educationItem = (SettingLabelValueView)findViewById(R.id.education);
        final SettingLabelValueView manufacturerItem = (SettingLabelValueView)findViewById(R.id.manufacturer);
        final SettingLabelValueView vendorItem = (SettingLabelValueView)findViewById(R.id.vendor);
        final SettingLabelValueView modelCodeItem = (SettingLabelValueView)findViewById(R.id.model_code);
        final SettingLabelValueView modelIdItem = (SettingLabelValueView)findViewById(R.id.model_id);
        final SettingLabelValueView componentIdItem = (SettingLabelValueView)findViewById(R.id.component_id);

        // With no current device, every row keeps its layout defaults and no firmware panel is
        // added. The three link rows still get click listeners, and their taps act only if a
        // device has become current by the time of the click.
        final HardwareItem current = deviceProvider.getCurrentHardware();
        if (current != null) {
            productNameItem.setLabelText(R.string.label_hardware_info_product_name);
            productNameItem.setValueText(current.getProductName());

            // The registry hands out the panel registered for this component id. It is added to
            // the contents group along with the device, and onResume later calls bindFirmware on
            // it.
            infoPanel = HardwareRegistry.getPanel(current.getComponentId());
            if (infoPanel != null) {
                infoPanel.addTo(this, contents, current);
            }

            commTypeItem.setLabelText(R.string.label_hardware_info_comm_type);
            // The stored comm type value is converted to its display label by
            // HardwareItem.getCommTypeLabel.
            commTypeItem.setValueText(HardwareItem.getCommTypeLabel(current.getCommType()));

            addressItem.setLabelText(R.string.label_hardware_info_address);
            addressItem.setValueText(current.getAddress());

            educationItem.setLabelText(R.string.label_hardware_info_education);
            educationItem.setValueText(current.getEducationName());

            manufacturerItem.setLabelText(R.string.label_hardware_info_manufacturer);
            manufacturerItem.setValueText(current.getManufacturerName());

            vendorItem.setLabelText(R.string.label_hardware_info_vendor);
            vendorItem.setValueText(current.getVendorName());

            modelCodeItem.setLabelText(R.string.label_hardware_info_model_code);
            modelCodeItem.setValueText(current.getModelCode());

            modelIdItem.setLabelText(R.string.label_hardware_info_model_id);
            modelIdItem.setValueText(current.getModelId());

            componentIdItem.setLabelText(R.string.label_hardware_info_component_id);
            componentIdItem.setValueText(current.getComponentId());
        }

        educationItem.setOnClickListener(this);
        manufacturerItem.setOnClickListener(this);
        vendorItem.setOnClickListener(this);

        setStatusBarColor(0xff3d4f58);
        setTitleBarColor(0xff607d8b);
        setTitleResource(R.string.title_hardware_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so infoPanel is already resolved here. The device is
        // fetched anew, so it may be null even though one existed when the panel was added.
        if (infoPanel != null) {
            final HardwareItem device = deviceProvider.getCurrentHardware();
            infoPanel.bindFirmware(device);
        }
    }
}
