/*
 * Chooses a random cell of a 7 x 7 grid on each drawAll call. draw renders two markers from that
 * cell's row and column using the base drawable's pattern, label and color helpers. getEyeColors
 * returns the same patterns.
 */
package kr.dalbevio.physical.albert.ai;

import android.graphics.Canvas;

import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

final class AlbertAiRandomLedPanel extends HardwareIconDrawable
{
	private int cell;

	// row (index 0) or column of the chosen cell in a 7 x 7 grid
	private int cellCoordinate(int index)
	{
		return (index == 0) ? cell / 7 : cell % 7;
	}

	@Override
	public void drawAll()
	{
		// This yields 0..48; for example, 23 gives row 3 and column 2.
		cell = (int)(Math.random() * 49);
	}

	@Override
	public void draw(Canvas canvas)
	{
		int originX = ScaleHelper.toPixels(30.193548f);
		int originY = ScaleHelper.toPixels(17.806452f);
		int cellIndex = cellCoordinate(0);

		drawMarker(canvas, originX, originY, pattern(cellIndex), label(cellIndex), color(cellIndex));

		// The second marker keeps originY, shifts x and uses the column.
		originX = ScaleHelper.toPixels(17.806452f);
		cellIndex = cellCoordinate(1);

		drawMarker(canvas, originX, originY, pattern(cellIndex), label(cellIndex), color(cellIndex));
	}

	public int[] getEyeColors(int index)
	{
		return pattern(cellCoordinate(index));
	}
}
