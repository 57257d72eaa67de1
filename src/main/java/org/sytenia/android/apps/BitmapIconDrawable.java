/*
 * Drawable that draws one bitmap at its top-left corner with an optional Paint. It reports the
 * bitmap's size as both its intrinsic and minimum size, or 0 when there is no bitmap. It is always
 * reported as translucent, and alpha and color filter changes are ignored.
 */
package org.sytenia.android.apps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapIconDrawable extends Drawable {
	protected int intrinsicWidth;
	protected int intrinsicHeight;
	private Bitmap bitmap;
	private Paint paint;

	public BitmapIconDrawable(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	/**
	 * A drawable that is not a BitmapDrawable is ignored, leaving no bitmap and a size of 0.
	 */
	public BitmapIconDrawable(Drawable drawable) {
		setDrawable(drawable);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			intrinsicWidth = bitmap.getWidth();
			intrinsicHeight = bitmap.getHeight();
		} else {
			intrinsicHeight = 0;
			intrinsicWidth = 0;
		}
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public void setDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			setBitmap(bitmap);
		}
	}

	public void draw(Canvas canvas) {
		if (bitmap != null) {
			// Drawn unscaled at 0,0 whatever the bounds are; a null paint draws the bitmap
			// unmodified.
			canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
		}
	}

	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	public int getMinimumHeight() {
		return intrinsicHeight;
	}

	public int getMinimumWidth() {
		return intrinsicWidth;
	}

	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void setAlpha(int alpha) {
	}

	public void setColorFilter(ColorFilter filter) {
	}
}
