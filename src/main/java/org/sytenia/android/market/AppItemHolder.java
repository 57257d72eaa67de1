/*
 * Keeps a list row's child views so a recycled row can be rebound without looking them up again.
 */
package org.sytenia.android.market;

import android.widget.ImageView;
import android.widget.TextView;

final class AppItemHolder {

    ImageView iconView;
    TextView titleView;
    TextView providerView;
    TextView priceView;
    TextView installedView;
}
