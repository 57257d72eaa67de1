/*
 * Groups the icon and three text views shown for one found device.
 */
package org.sytenia.android.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class FoundDeviceHolder {
    ImageView icon;
    TextView productName;
    TextView deviceName;
    TextView address;
}
