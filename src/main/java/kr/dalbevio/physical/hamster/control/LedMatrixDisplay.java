/*
 * Shows one random cell of a 7-by-7 grid as two markers: drawAll picks a cell from 0 to 48, and
 * draw marks its row (cell / 7) and column (cell % 7) at fixed scaled positions; cell 23 gives row
 * 3, column 2.
 */
package kr.dalbevio.physical.hamster.control;

import android.graphics.Canvas;

import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

final class LedMatrixDisplay extends HardwareIconDrawable
{
	private int cell;

	/**
	 * An argument of 0 selects the row and any other value the column; colorsForCell passes its
	 * argument the same way.
	 */
	private int coordinateOf(int number)
	{
		return (number == 0) ? (cell / 7) : (cell % 7);
	}

	@Override
	public void drawAll()
	{
		cell = (int)(Math.random() * 49.0); // 0 ~ 48
	}

	@Override
	public void draw(Canvas canvas)
	{
		int x, y;
		int coordinate;

		x = ScaleHelper.toPixels(47.225807f);
		y = ScaleHelper.toPixels(37.16129f);
		coordinate = coordinateOf(0);
		drawMarker(canvas, x, y, pattern(coordinate), label(coordinate), color(coordinate));

		x = ScaleHelper.toPixels(25.548388f);
		y = ScaleHelper.toPixels(48.0f);
		coordinate = coordinateOf(1);
		drawMarker(canvas, x, y, pattern(coordinate), label(coordinate), color(coordinate));
	}

	public int[] colorsForCell(int cell)
	{
		return pattern(coordinateOf(cell));
	}
}
