/*
 * Holds a list row's icon and label views so rows skip repeated lookups.
 */
package org.sytenia.android.market;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

	ImageView icon;
	TextView label;

}
