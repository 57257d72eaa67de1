package kr.dalbevio.physical.albert.school;

import android.graphics.Canvas;

import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

/**
 * The robots tab's icon of Albert School: the two eye colours (drawn as Albert UO's FaceLedMatrix draws them) chosen at
 * random from a 7 x 7 grid, whose 3-bit codes (Hamster's) BoardProtocol shows on the robot's eyes.
 */
final class AlbertSchoolIcon extends HardwareIconDrawable {
	private static final int[] eyeCodes = {4, 6, 2, 3, 1, 5, 7};

	private int cell;

	private int cellCoordinate(int part) {
		return part == 0 ? cell / 7 : cell % 7;
	}

	public int getOrderValue(int part) {
		return eyeCodes[cellCoordinate(part)];
	}

	@Override
	public void drawAll() {
		cell = (int) (Math.random() * 49);
	}

	@Override
	public void draw(Canvas canvas) {
		int left = ScaleHelper.toPixels(33.29032f);
		int top = ScaleHelper.toPixels(11.612904f);
		int part = cellCoordinate(0);
		drawMarker(canvas, left, top, pattern(part), label(part), color(part));

		left = ScaleHelper.toPixels(20.903225f);
		top = ScaleHelper.toPixels(9.290322f);
		part = cellCoordinate(1);
		drawMarker(canvas, left, top, pattern(part), label(part), color(part));
	}
}
