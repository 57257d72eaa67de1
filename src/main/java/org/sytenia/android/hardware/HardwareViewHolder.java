/*
 * Package-private holder for the child views of one hardware list row. It has no logic, and its
 * fields are assigned and read directly.
 */
package org.sytenia.android.hardware;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.sytenia.android.view.HardwareIdentityView;

final class HardwareViewHolder {

    View rowView;
    ImageView icon;
    HardwareIdentityView identityView;
    ImageButton enableButton;
    TextView productName;
    TextView deviceName;
    TextView addressText;
    TextView indexText;
    ImageView connectedIcon;
    View connectingView;
}
