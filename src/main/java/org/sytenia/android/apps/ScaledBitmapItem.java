package org.sytenia.android.apps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A scaled bitmap icon drawable.
 */
public class ScaledBitmapItem extends BitmapIconDrawable {

	private float scaleX = 1.0F;
	private float scaleY = 1.0F;
	
	public ScaledBitmapItem(Bitmap icon) {
	    super(icon);
    }
	
	/**
	 * Sets the X-axis scale to use.
	 */
	public void setScaleX(float sx) { scaleX = sx; }
	
	/**
	 * Sets the Y-axis scale to use.
	 */
	public void setScaleY(float sy) { scaleY = sy; }
	
	/** {@inheritDoc} */
	@Override
	public void draw(Canvas canvas) {
		int saveCount = canvas.save();
		// Scales about the centre of the intrinsic bounds, so the icon grows or shrinks in place.
		canvas.scale(scaleX, scaleY, intrinsicWidth / 2, intrinsicHeight / 2);
		super.draw(canvas);
		// Restoring keeps the scale off later drawing on this canvas.
		canvas.restoreToCount(saveCount);
	}
}
