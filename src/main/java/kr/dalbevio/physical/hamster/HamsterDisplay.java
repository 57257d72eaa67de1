package kr.dalbevio.physical.hamster;

import android.graphics.Canvas;

import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

final class HamsterDisplay extends HardwareIconDrawable {
    private static final int[] faceOrder = {4, 6, 2, 3, 1, 5, 7};

    private int index;

    private int splitIndex(int part) {
        return part == 0 ? index / 7 : index % 7;
    }

    public int getOrderValue(int part) {
        return faceOrder[splitIndex(part)];
    }

    @Override
    public void drawAll() {
        index = (int) (Math.random() * 49);
    }

    @Override
    public void draw(Canvas canvas) {
        int startX = ScaleHelper.toPixels(20.903225f);
        int startY = ScaleHelper.toPixels(30.0f * 160.0f / 100.0f);
        int part = splitIndex(0);
        int[] patternCode = pattern(part);
        String labelResId = label(part);
        int colorResId = color(part);
        drawMarker(canvas, startX, startY, patternCode, labelResId, colorResId);

        startX = ScaleHelper.toPixels(0.7741935f);
        startY = ScaleHelper.toPixels(37.16129f);
        part = splitIndex(1);
        patternCode = pattern(part);
        labelResId = label(part);
        colorResId = color(part);
        drawMarker(canvas, startX, startY, patternCode, labelResId, colorResId);
    }
}
