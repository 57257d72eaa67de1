/*
 * Computes one global scale factor from the display and applies it to views. init reads the
 * display metrics and stores the factor in static state. The widgets read that factor in their
 * constructors and pass their layouts to scaleLayout when inflation ends. scaleLayout multiplies a
 * group's padding and, for each direct child, its margins, sizes, padding and text metrics,
 * rounding each to the nearest pixel. init must run before any of these views is built, because
 * the factor stays 0 until then.
 */
package org.sytenia.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

public final class ScaleHelper {

    private static int screenWidth;
    private static int screenHeight;
    private static int offsetX;
    private static int offsetY;
    private static float scale;
    private static float density;

    public static float getScale() {
        return scale;
    }

    /**
     * Applies the layout scale on top of density. For example, 10dp at density 2 and scale 1.2
     * gives (int)(24 + 0.5) = 24.
     */
    public static int toPixels(float dp) {
        return (int) (dp * density * scale + 0.5f);
    }

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        density = dm.density;

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Landscape metrics are swapped so width is always the shorter side, which makes the
        // factor independent of orientation.
        if (height < width) {
            width = dm.heightPixels;
            height = dm.widthPixels;
        }

        screenWidth = width;
        screenHeight = height;

        // Converts pixels to the reference density of 2, using 1 if density is reported as 0. At
        // density 3 the value is 2/3.
        float mdpi = dm.density == 0 ? 1 : 2 / dm.density;

        // Scale relative to a 720x1280 reference screen at density 2;
        // growth above 1 is damped logarithmically.
        float scaleX = (float) width / 720 * mdpi;
        float scaleY = (float) height / 1280 * mdpi;

        scale = (scaleX < scaleY) ? scaleX : scaleY;

        // For example, 1440x2560 at density 3 gives both ratios as 4/3, and the scale becomes 1 +
        // ln(4/3) ≈ 1.288. Factors of 1 or less are kept as they are.
        if (scale > 1) {
            scale = 1 + (float) Math.log(scale);
        }

        // Converts the reference frame back to device pixels. In the 1440x2560 case the frame is
        // 1391x2472, so offsetX is 24 and offsetY is 44. Both offsets are clamped at 0 when the
        // frame is larger than the screen.
        int targetWidth = (int) (720 * scale / mdpi + 0.5f);
        int targetHeight = (int) (1280 * scale / mdpi + 0.5f);

        offsetX = (width - targetWidth) / 2;
        offsetY = (height - targetHeight) / 2;

        if (offsetX < 0) {
            offsetX = 0;
        }

        if (offsetY < 0) {
            offsetY = 0;
        }

    }

    public static void scaleLayout(ViewGroup layout) {
        scaleLayoutBy(layout, scale);
    }

    public static void scaleLayoutBy(ViewGroup layout, float scale) {
        // A null group, or a factor of exactly 1, skips all work, including the children.
        if (null == layout || scale == 1) {
            return;
        }

        int paddingLeft = (int) (layout.getPaddingLeft() * scale + 0.5f);
        int paddingRight = (int) (layout.getPaddingRight() * scale + 0.5f);
        int paddingTop = (int) (layout.getPaddingTop() * scale + 0.5f);
        int paddingBottom = (int) (layout.getPaddingBottom() * scale + 0.5f);

        scaleChildren(layout, scale, paddingLeft, paddingRight, paddingTop, paddingBottom);

    }

    /**
     * Sets the given padding on the group itself, then visits only direct children, so
     * grandchildren are left alone here. Every call multiplies the values again, so running it
     * twice on the same tree scales that tree twice.
     */
    public static void scaleChildren(ViewGroup layout, float scale, int left, int right,
            int top, int bottom) {
        if (null == layout) {
            return;
        }

        layout.setPadding(left, top, right, bottom);

        int i = 0;
        int count = layout.getChildCount();

        for (; i < count; i++) {
            View view = layout.getChildAt(i);

            LayoutParams lp = view.getLayoutParams();

            if (lp != null) {
                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams mp = (MarginLayoutParams) lp;

                    mp.leftMargin = (int) (mp.leftMargin * scale + 0.5f);
                    mp.rightMargin = (int) (mp.rightMargin * scale + 0.5f);
                    mp.topMargin = (int) (mp.topMargin * scale + 0.5f);
                    mp.bottomMargin = (int) (mp.bottomMargin * scale + 0.5f);
                }

                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    Drawable id = iv.getDrawable();

                    if (id instanceof BitmapDrawable) {
                        BitmapDrawable bd = (BitmapDrawable) id;
                        Bitmap b = bd.getBitmap();

                        // A wrap-content image gets a fixed size equal to its bitmap's pixel size
                        // times the scale. Match-parent is left as it is.
                        if (lp.width == LayoutParams.WRAP_CONTENT) {
                            lp.width = (int) (b.getWidth() * scale + 0.5f);
                        } else if (lp.width > 0) {
                            lp.width = (int) (lp.width * scale + 0.5f);
                        }

                        if (lp.height == LayoutParams.WRAP_CONTENT) {
                            lp.height = (int) (b.getHeight() * scale + 0.5f);
                        } else if (lp.height > 0) {
                            lp.height = (int) (lp.height * scale + 0.5f);
                        }
                    } else {
                        // Only positive fixed sizes are scaled, because match-parent and
                        // wrap-content are negative constants that layout resolves later.
                        if (lp.width > 0) {
                            lp.width = (int) (lp.width * scale + 0.5f);
                        }

                        if (lp.height > 0) {
                            lp.height = (int) (lp.height * scale + 0.5f);
                        }
                    }
                } else {
                    if (lp.width > 0) {
                        lp.width = (int) (lp.width * scale + 0.5f);
                    }

                    if (lp.height > 0) {
                        lp.height = (int) (lp.height * scale + 0.5f);
                    }
                }
            }

            // Scalable children scale their own padding in onFinishInflate, which inflation runs
            // before the parent's, so skipping them here prevents that padding from being scaled
            // twice.
            if (!(view instanceof Scalable)) {
                int paddingLeft = view.getPaddingLeft();
                paddingLeft = (int) (paddingLeft * scale + 0.5f);

                int paddingRight = view.getPaddingRight();
                paddingRight = (int) (paddingRight * scale + 0.5f);

                int paddingTop = view.getPaddingTop();
                paddingTop = (int) (paddingTop * scale + 0.5f);

                int paddingBottom = view.getPaddingBottom();
                paddingBottom = (int) (paddingBottom * scale + 0.5f);

                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                // Text size is read and written in pixels without rounding. For example, a 30px
                // size at scale 0.5 becomes 15px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
                tv.setCompoundDrawablePadding((int) (tv.getCompoundDrawablePadding() * scale + 0.5f));
            }
        }
    }
}
