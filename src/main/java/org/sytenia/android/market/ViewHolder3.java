package org.sytenia.android.market;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder3 {

    ImageView iconView;
    TextView titleView;
    TextView providerView;
    TextView priceView;
    TextView installedView;
}
