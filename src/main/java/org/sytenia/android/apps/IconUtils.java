package org.sytenia.android.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import org.sytenia.android.widget.ScaleHelper;
import org.smartrobot.sytenia.launcher.R;

/**
 * 아이콘 유틸리티.
 *
 *
 */
final class IconUtils {
    @SuppressWarnings("deprecation")
    private static final Rect tmpBounds = new Rect();

    @SuppressWarnings("deprecation")
    private static Bitmap folderIcon;
    @SuppressWarnings("deprecation")
    private static Bitmap appIconBackground;
    @SuppressWarnings("deprecation")
    private static Paint dimPaint;

    @SuppressWarnings("deprecation")
    private static final Canvas canvas = new Canvas();

    static {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * 폴더 아이콘을 가져옵니다.
     *
     * @param context 컨텍스트
     * @return 폴더 아이콘
     */
    @SuppressWarnings("deprecation")
    static Bitmap getFolderIcon(Context context) {
        if (folderIcon == null) {
            if (context == null) {
                return null;
            }
            Drawable d = context.getDrawable(R.drawable.ic_apps_folder);
            Bitmap b = createIcon(context, d);
            folderIcon = b;
        }
        return folderIcon;
    }

    /**
     * 라벨 없이 아이콘 생성.
     *
     * @param context  컨텍스트
     * @param drawable 아이콘 소스
     * @return 아이콘 비트맵
     */
    static Bitmap createIcon(Context context, Drawable drawable) {
        return renderIcon(context, drawable, 48);
    }

    /**
     * 지정된 크기에 라벨 없이 아이콘 생성.
     *
     * @param context   컨텍스트
     * @param drawable  아이콘 소스
     * @param sizeInDip 아이콘 크기 (dip)
     * @return 아이콘 비트맵
     */
    @SuppressWarnings("deprecation")
    private static Bitmap renderIcon(Context context, Drawable drawable, int sizeInDip) {
        synchronized (canvas) {
            final int iconSize = ScaleHelper.toPixels(sizeInDip);

            if (drawable instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) drawable;
                painter.setIntrinsicWidth(iconSize);
                painter.setIntrinsicHeight(iconSize);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap.getDensity() == 0) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }

            int width = iconSize + 2;
            int height = iconSize + 2;
            Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = IconUtils.canvas;
            canvas.setBitmap(icon);

            int left = (width - iconSize) / 2;
            int top = (height - iconSize) / 2;

            tmpBounds.set(drawable.getBounds());
            drawable.setBounds(left, top, left + iconSize, top + iconSize);
            drawable.draw(canvas);
            drawable.setBounds(tmpBounds);

            return icon;
        }
    }

    /**
     * 지정된 텍스트에 따라 아이콘 오버레이 색을 생성합니다.
     *
     * @param text 아이콘 서브 텍스트
     * @return 텍스트에 따라 일관된 색상 오버레이가 있는 페인트 오브젝트
     */
    @SuppressWarnings("deprecation")
    static Paint createTintPaint(Object text) {
        int tint = text != null ? (0x60000000 | Math.abs(text.hashCode()) % 10066329) : 0x60000000;
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
        return paint;
    }

    /** 캐시된 아이콘들을 제거합니다. */
    @SuppressWarnings("deprecation")
    static void clearCache() {
        canvas.setBitmap(null);
        dimPaint = null;
        folderIcon = null;
        appIconBackground = null;
    }

    /**
     * 애플리케이션 아이콘의 기본 백그라운드 리턴.
     *
     * @param context 컨텍스트
     * @return 애플리케이션 아이콘의 기본 백그라운드 아이콘
     */
    @SuppressWarnings("deprecation")
    static Bitmap getAppIconBackground(Context context) {
        if (appIconBackground == null) {
            if (context == null) {
                return null;
            }
            Drawable d = context.getDrawable(R.drawable.bg_app_icon_1);
            Bitmap b = renderIcon(context, d, 56);
            appIconBackground = b;
        }
        return appIconBackground;
    }

    /**
     * 아이콘을 어둡게(Dimming) 그리는 페인트 오브젝트를 반환합니다.
     *
     * @return 아이콘을 어둡게 그리는 페인트 오브젝트
     */
    @SuppressWarnings("deprecation")
    static Paint getDimPaint() {
        if (dimPaint == null) {
            dimPaint = new Paint();
            dimPaint.setColorFilter(new PorterDuffColorFilter(0x60000000, PorterDuff.Mode.SRC_ATOP));
        }
        return dimPaint;
    }
}
