/*
 * Keeps a random pair of choices packed into one number from 0 to 48 and draws two markers from
 * it. HamsterProtocol sends the same pair in the bytes that otherwise carry the eye settings.
 */
package kr.dalbevio.physical.hamster;

import android.graphics.Canvas;

import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

final class HamsterDisplay extends HardwareIconDrawable {
    /**
     * Maps each digit 0–6 to the value sent to the device; e.g. digit 1 gives 6.
     */
    private static final int[] faceOrder = {4, 6, 2, 3, 1, 5, 7};

    private int index;

    /**
     * Treats index as two base-7 digits: part 0 is index / 7 and any other part is index % 7, so
     * 23 gives 3 and 2.
     */
    private int splitIndex(int part) {
        return part == 0 ? index / 7 : index % 7;
    }

    public int getOrderValue(int part) {
        return faceOrder[splitIndex(part)];
    }

    @Override
    public void drawAll() {
        // A fresh roll from 0 to 48 covers all 7 × 7 digit pairs.
        index = (int) (Math.random() * 49);
    }

    @Override
    public void draw(Canvas canvas) {
        int startX = ScaleHelper.toPixels(20.903225f);
        int startY = ScaleHelper.toPixels(48.0f);
        int part = splitIndex(0);
        drawMarker(canvas, startX, startY, pattern(part), label(part), color(part));

        startX = ScaleHelper.toPixels(0.7741935f);
        startY = ScaleHelper.toPixels(37.16129f);
        part = splitIndex(1);
        drawMarker(canvas, startX, startY, pattern(part), label(part), color(part));
    }
}
