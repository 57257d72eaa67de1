/*
 * Holds the inflated image view of one theme grid cell.
 */
package org.sytenia.android.setting;

import android.view.View;

final class ThemeViewHolder {
    View imageView;
}
