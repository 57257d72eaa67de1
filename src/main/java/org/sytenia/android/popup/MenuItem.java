/*
 * One popup menu entry identified by an int id, with icon and label given as resource ids. Those
 * three are fixed at construction, while enabled starts true and is the only field that can
 * change.
 */
package org.sytenia.android.popup;

public class MenuItem {
    private final int id;
    private final int iconRes;
    private final int labelRes;
    private boolean enabled = true;

    public MenuItem(final int id, final int iconRes, final int labelRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public int getId() {
        return id;
    }

    /** Drawable resource of the icon, 0 for none. */
    public int getIconRes() {
        return iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
