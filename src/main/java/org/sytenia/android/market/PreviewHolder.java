/*
 * Plain mutable holder tying a view to its position, type and dimensions.
 */
package org.sytenia.android.market;

import android.view.View;

final class PreviewHolder {
	
	View view;
	int position;
	int type;
	int width;
	int height;
	
}
