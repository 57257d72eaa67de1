/*
 * Picks one random cell of a 7×7 grid on each drawAll and splits it into a row and a column. The
 * icon then shows two markers from these, and the protocol reads them as colour triples through
 * getCellColors.
 */
package kr.dalbevio.physical.zerone;

import android.graphics.Canvas;
import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

final class ZeroneDisplay extends HardwareIconDrawable
{
	private int cellIndex;
	
	private int cellCoordinate(final int index) {
		// Index 0 yields the row and any other index yields the column; a cellIndex of 23 gives
		// row 3 and column 2.
		return (index == 0) ? (this.cellIndex / 7) : (this.cellIndex % 7);
	}
	
	@Override
	public void drawAll() {
		// Range 0–48, which keeps both the row and the column within 0–6.
		this.cellIndex = (int)(Math.random() * 49.0);
	}
	
	@Override
	public void draw(final Canvas canvas) {
		int x = ScaleHelper.toPixels(37.16129f);
		final int y = ScaleHelper.toPixels(27.870968f);
		int coordinate = this.cellCoordinate(0);
		this.drawMarker(canvas, x, y, this.pattern(coordinate), this.label(coordinate), this.color(coordinate));
		x = ScaleHelper.toPixels(10.83871f);
		coordinate = this.cellCoordinate(1);
		this.drawMarker(canvas, x, y, this.pattern(coordinate), this.label(coordinate), this.color(coordinate));
	}
	
	public int[] getCellColors(final int index) {
		return this.pattern(this.cellCoordinate(index));
	}
}
