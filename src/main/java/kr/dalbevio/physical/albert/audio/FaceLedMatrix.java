/*
 * Draws a hardware icon with two markers. drawAll picks one random cell of a 7-by-7 grid, and draw
 * and getPixelColors both derive their output from that cell's two coordinates.
 */
package kr.dalbevio.physical.albert.audio;

import android.graphics.Canvas;

import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

final class FaceLedMatrix extends HardwareIconDrawable
{
	// Encodes two coordinates (0..6 each) in one value
	private int cellIndex;

	/**
	 * Arg 0 gives the first coordinate (cellIndex / 7), and any other value gives the second
	 * (cellIndex % 7); for example, cellIndex 23 gives 3 and 2.
	 */
	private int getCellCoord(int arg)
	{
		if (arg == 0)
			return cellIndex / 7;
		else
			return cellIndex % 7;
	}

	@Override
	public void drawAll()
	{
		// Math.random() is below 1, so the result is 0..48 and each coordinate stays in 0..6.
		cellIndex = (int) (Math.random() * 49);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The first marker uses the first coordinate and the second marker uses the second, so
		// both markers change together on each drawAll.
		int left = ScaleHelper.toPixels(33.29032f);
		int top = ScaleHelper.toPixels(11.612904f);
		int cell = getCellCoord(0);
		drawMarker(canvas, left, top, pattern(cell), label(cell), color(cell));

		left = ScaleHelper.toPixels(20.903225f);
		top = ScaleHelper.toPixels(9.290322f);
		cell = getCellCoord(1);
		drawMarker(canvas, left, top, pattern(cell), label(cell), color(cell));
	}

	public int[] getPixelColors(int index)
	{
		// The index follows getCellCoord, so 0 selects the first coordinate and any other value
		// the second.
		return pattern(getCellCoord(index));
	}
}
