/*
 * List adapter that renders each found HardwareItem as a row with an icon, product name, device
 * name and address. getView reuses recycled rows through a FoundDeviceHolder stored as the view's
 * tag, and inflates and looks up the child views only when no row is supplied. The device name
 * comes from the HardwareManager, looked up by the item's address.
 */
package org.sytenia.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.smartrobot.sytenia.launcher.R;

final class FoundDeviceAdapter extends ArrayAdapter {
    final ScanningActivity activity;
    private final LayoutInflater inflater;
    private final HardwareManager bluetoothManager;

    FoundDeviceAdapter(ScanningActivity scanningActivity, Context context, ArrayList hardwareList, HardwareManager hardwareManager) {
        // Resource id 0 is passed because getView inflates its own layout rather than using the
        // superclass's.
        super(context, 0, hardwareList);
        this.activity = scanningActivity;
        this.bluetoothManager = hardwareManager;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoundDeviceHolder holder;
        // A recycled row already carries its holder in its tag, so only new rows pay for inflation
        // and findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hardware_found_item, parent, false);
            holder = new FoundDeviceHolder();
            holder.productName = (TextView) convertView.findViewById(R.id.product_name);
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (FoundDeviceHolder) convertView.getTag();
        }
        HardwareItem hardware = (HardwareItem) getItem(position);
        if (hardware != null) {
            holder.icon.setImageResource(hardware.getIconRes());
            holder.productName.setText(hardware.getProductName());
            holder.deviceName.setText(bluetoothManager.getDeviceName(hardware.getAddress()));
            holder.address.setText(hardware.getAddress());
        }
        return convertView;
    }
}
