/*
 * Caches one menu row's icon and label views so that a recycled row needs no further findViewById
 * lookups.
 */
package org.sytenia.android.popup;

import android.widget.ImageView;
import android.widget.TextView;

final class MenuItemViewHolder {
    ImageView icon;
    TextView label;
}
