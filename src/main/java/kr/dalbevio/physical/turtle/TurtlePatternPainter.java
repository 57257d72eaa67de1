/*
 * Draws a hardware icon with two markers, chosen as a random pair of distinct numbers from 0 to 6.
 * drawAll picks one of the 21 unordered pairs, and draw and patternAt read that pair, so their
 * output changes only after another drawAll. Each marker's pattern, label and colour come from
 * inherited helpers.
 */
package kr.dalbevio.physical.turtle;

import android.graphics.Canvas;

import org.sytenia.android.hardware.HardwareIconDrawable;
import org.sytenia.android.widget.ScaleHelper;

/**
 * A hardware icon painter for Turtle.
 */
public final class TurtlePatternPainter extends HardwareIconDrawable {
    /**
     * Each row lists the smaller number first. Seven values taken two at a time give 21 rows.
     */
    private static final int[][] PAIRS= new int[][] {
        {0, 1},
        {0, 2},
        {0, 3},
        {0, 4},
        {0, 5},
        {0, 6},
        {1, 2},
        {1, 3},
        {1, 4},
        {1, 5},
        {1, 6},
        {2, 3},
        {2, 4},
        {2, 5},
        {2, 6},
        {3, 4},
        {3, 5},
        {3, 6},
        {4, 5},
        {4, 6},
        {5, 6},
    };

    /**
     * Holds the row of PAIRS in use. It stays 0, the pair {0, 1}, until drawAll first runs.
     */
    private int index;

    // Private Methods
    private int pairValue(final int n) {
        int pair= n;
        // Any n other than 0 or 1 falls back to the first element, so pairValue(5) equals
        // pairValue(0).
        if (pair< 0 || pair> 1) {pair= 0;}
        return TurtlePatternPainter.PAIRS[this.index][pair];
    }

    @Override
    public void drawAll() {
        // Math.random() is below 1, so the index lands in 0..20 and never equals PAIRS.length.
        this.index= (int) (Math.random()* TurtlePatternPainter.PAIRS.length);
    }

    @Override
    public void draw(final Canvas canvas) {
        final int width= ScaleHelper.toPixels(8.5161295f);
        final int height= ScaleHelper.toPixels(47.225807f);
        int pair= this.pairValue(0);
        this.drawMarker(canvas, width, height, this.pattern(pair), this.label(pair), this.color(pair));
        final int secondWidth= ScaleHelper.toPixels(19.35484f);
        pair= this.pairValue(1);
        this.drawMarker(canvas, secondWidth, height, this.pattern(pair), this.label(pair), this.color(pair));
    }

    public int[] patternAt(final int n) {
        return this.pattern(this.pairValue(n));
    }
}
