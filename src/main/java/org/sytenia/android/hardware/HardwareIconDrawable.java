/*
 * Base class that draws coloured, lettered circle markers onto a Canvas for hardware icons.
 * Pattern numbers 0 to 6 index three parallel tables: a letter, an RGB fill, and a label colour.
 * Subclasses implement drawAll and feed label, pattern and color results into drawMarker.
 */
package org.sytenia.android.hardware;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.sytenia.android.widget.ScaleHelper;

public abstract class HardwareIconDrawable {

    /**
     * LABELS, PATTERNS and COLORS are indexed by the same pattern number, so they must keep the
     * same length and order.
     */
    private static final String[] LABELS = {"R", "Y", "G", "S", "B", "P", "W"};
    private static final int[][] PATTERNS;
    private static final int[] COLORS;

    static {
        PATTERNS = new int[][]{
                {255, 0, 0}, // R
                {255, 255, 0}, // Y
                {0, 255, 0}, // G
                {0, 255, 255}, // S
                {0, 0, 255}, // B
                {255, 0, 255}, // P
                {255, 255, 255} // W
        };
        // Text colour drawn over each fill, at the same index as in PATTERNS.
        COLORS = new int[]{
                Color.WHITE, // R
                Color.BLACK, // Y
                Color.BLACK, // G
                Color.BLACK, // S
                Color.WHITE, // B
                Color.WHITE, // P
                Color.BLACK     // W
        };
    }

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint textPaint;
    private final Rect textBounds;

    protected HardwareIconDrawable() {
        this(0);
    }

    /**
     * Any non-zero flags value skips initPaints, which leaves the stroke and text paints at Paint
     * defaults and skips the initial drawAll.
     */
    protected HardwareIconDrawable(int flags) {
        fillPaint = new Paint();
        strokePaint = new Paint();
        textPaint = new Paint();
        textBounds = new Rect();
        if (flags == 0) {
            initPaints();
        }
    }

    private void initPaints() {
        Paint paint;

        paint = strokePaint;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScaleHelper.toPixels(1.0f));
        paint.setColor(Color.BLACK);

        paint = textPaint;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(ScaleHelper.toPixels(0.5f));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(ScaleHelper.toPixels(8.0f));
        // Runs during construction, before a subclass's own field initializers, so an override of
        // drawAll sees those fields still at their default values.
        drawAll();
    }

    public abstract void drawAll();

    /**
     * Draws nothing; markers reach a canvas only through drawMarker.
     */
    public void draw(Canvas canvas) {
        // ignore
    }

    /**
     * Draws a circle of radius 6 units centred 12 units right and 8 units down from (x, y), filled
     * with the pattern's RGB and outlined with the stroke paint, then centres the label on it. A
     * null pattern draws nothing, and a null label skips the text.
     */
    protected void drawMarker(Canvas canvas, int x, int y, int[] pattern, String label, int labelColor) {
        int cx;
        int cy;
        if (pattern != null) {
            int radius;
            Paint fill = this.fillPaint;
            Paint stroke = this.strokePaint;

            cx = ScaleHelper.toPixels(12.0f);
            cy = ScaleHelper.toPixels(8.0f);
            radius = ScaleHelper.toPixels(6.0f);
            fill.setARGB(255, pattern[0], pattern[1], pattern[2]);
            canvas.drawCircle((float) (x + cx), (float) (y + cy), (float) radius, fill);
            // The fill is drawn first and the stroke second, so the outline stays visible on top
            // of the fill.
            canvas.drawCircle((float) (x + cx), (float) (y + cy), (float) radius, stroke);
            if (label != null) {
                Paint paint = textPaint;
                paint.setColor(labelColor);
                Rect bounds = textBounds;
                paint.getTextBounds(label, 0, label.length(), bounds);
                // Offsets the text by half its measured bounds to centre it on the circle. For
                // example, bounds 6 wide and 8 high at centre (24, 16) draw from x 21 with
                // baseline 20.
                canvas.drawText(
                        label,
                        (float) (x + cx - (bounds.width() / 2)),
                        (float) ((y + cy) + (bounds.height() / 2)),
                        paint
                );
            }
        }
    }

    /**
     * An out-of-range number returns null here and from pattern, and 0 from color, so drawMarker
     * draws nothing for it.
     */
    protected String label(int pattern) {
        if (pattern >= 0 && pattern < LABELS.length) {
            return LABELS[pattern];
        }
        return null;
    }

    protected int[] pattern(int pattern) {
        if (pattern >= 0 && pattern < PATTERNS.length) {
            return PATTERNS[pattern];
        }
        return null;
    }

    protected int color(int pattern) {
        if (pattern >= 0 && pattern < COLORS.length) {
            return COLORS[pattern];
        }
        return 0;
    }
}
