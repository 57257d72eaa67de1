/*
 * Sets a view's background through setBackground on API 16 and above and through the deprecated
 * setBackgroundDrawable on older releases, and does nothing for a null view.
 */
package org.sytenia.android.compat;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;

@SuppressWarnings("deprecation")
public final class BackgroundCompat {
	
	@SuppressLint("NewApi") 
	public static void setBackground(View view, Drawable background) {
		if (view != null) {
			if (VersionUtils.isJellyBean()) {
				view.setBackground(background);
			} else {
				view.setBackgroundDrawable(background);
			}
		}
	}
	
}
