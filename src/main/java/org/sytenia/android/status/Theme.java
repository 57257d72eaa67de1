package org.sytenia.android.status;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** One theme of the launcher: its colours and drawables. */
public final class Theme {
    private final int statusBarColor;
    private final int titleBarColor;
    private final int backgroundColor;
    private final int previewResource;
    private final int backgroundResId;
    private final int buttonBackgroundRes;
    private final int textColor;
    private final int textShadowColor;
    private final ColorFilter colorFilter;
    /**
     * One filter and one paint are shared by all users of the theme, so changing them changes
     * every user.
     */
    private final Paint paint;

    Theme(int statusBarColor, int titleBarColor, int backgroundColor, int previewResource,
            int backgroundResId, int buttonBackgroundRes, int textColor, int textShadowColor) {
        this.statusBarColor = statusBarColor;
        this.titleBarColor = titleBarColor;
        this.backgroundColor = backgroundColor;
        this.previewResource = previewResource;
        this.backgroundResId = backgroundResId;
        this.buttonBackgroundRes = buttonBackgroundRes;
        this.textColor = textColor;
        this.textShadowColor = textShadowColor;
        // The tint comes from the title bar colour, not from the background colour. SRC_ATOP keeps
        // the drawable's alpha and replaces its colour.
        colorFilter = new PorterDuffColorFilter(titleBarColor, PorterDuff.Mode.SRC_ATOP);
        paint = new Paint();
        paint.setColorFilter(colorFilter);
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    /** Colour of the bars (the apps menu bar). */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Drawable shown in the theme picker. */
    public int getPreviewResource() {
        return previewResource;
    }

    /** Drawable of the page background. */
    public int getBackgroundResId() {
        return backgroundResId;
    }

    /** Drawable of the buttons. */
    public int getButtonBackgroundRes() {
        return buttonBackgroundRes;
    }

    /** Colour of the item titles. */
    public int getTextColor() {
        return textColor;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    /** Tints a drawable (the folder panel) in the theme colour. */
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    /** Paint that tints a bitmap (the folder icon) in the theme colour. */
    public Paint getPaint() {
        return paint;
    }
}
