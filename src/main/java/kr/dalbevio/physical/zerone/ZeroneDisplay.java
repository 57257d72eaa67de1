package kr.dalbevio.physical.zerone;

import android.graphics.Canvas;
import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

final class ZeroneDisplay extends HardwareIconDrawable
{
	private int cellIndex;
	
	private int cellCoordinate(final int index) {
		return (index == 0) ? (this.cellIndex / 7) : (this.cellIndex % 7);
	}
	
	@Override
	public void drawAll() {
		final double p = Math.random();
		this.cellIndex = (int)(p * 49.0);
	}
	
	@Override
	public void draw(final Canvas canvas) {
		int v = ScaleHelper.toPixels(37.16129f);
		final int v2 = ScaleHelper.toPixels(27.870968f);
		int q = this.cellCoordinate(0);
		this.drawMarker(canvas, v, v2, this.pattern(q), this.label(q), this.color(q));
		v = ScaleHelper.toPixels(10.83871f);
		q = this.cellCoordinate(1);
		this.drawMarker(canvas, v, v2, this.pattern(q), this.label(q), this.color(q));
	}
	
	public int[] getCellColors(final int index) {
		return this.pattern(this.cellCoordinate(index));
	}
}
