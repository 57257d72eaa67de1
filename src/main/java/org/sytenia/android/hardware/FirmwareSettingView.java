/*
 * Adds a labelled firmware row to a holder layout and later fills in its value. addTo must run
 * before bindFirmware, or bindFirmware does nothing.
 */
package org.sytenia.android.hardware;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.sytenia.android.view.SettingLabelValueView;
import org.smartrobot.sytenia.launcher.R;

public class FirmwareSettingView {

    private SettingLabelValueView firmwareView;

    public void addTo(Activity activity, ViewGroup holder, HardwareItem item) {
        SettingLabelValueView view;

        // Inflated with attachToRoot false so that the addView call below attaches it with
        // full-width, wrap-height params.
        view = (SettingLabelValueView) LayoutInflater.from(activity).inflate(R.layout.hardware_setting_item, holder, false);
        firmwareView = view;
        view.setLabelText(R.string.label_hardware_info_firmware);
        holder.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindFirmware(HardwareItem item) {
        if (firmwareView != null && item != null) {
            // Shows the item's index as a decimal number rather than a firmware string; for
            // example, index 3 shows "3".
            firmwareView.setValueText(String.format("%d", item.getIndex()));
        }
    }
}
