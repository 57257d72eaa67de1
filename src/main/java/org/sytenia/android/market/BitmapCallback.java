/*
 * Lets a caller react after a bitmap has been set on a list position's view.
 */
package org.sytenia.android.market;

import android.graphics.Bitmap;
import android.widget.ImageView;

interface BitmapCallback {

	void onBitmapLoaded(int position, ImageView view, Bitmap bitmap);

}
