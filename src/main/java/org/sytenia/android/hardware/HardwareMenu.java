/*
 * Abstract base for a per-device menu. Subclasses add MenuItem entries and implement performAction
 * for an item id, while updateEnabled gives every item the enabled state of a device.
 */
package org.sytenia.android.hardware;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

import org.sytenia.android.popup.MenuItem;

public abstract class HardwareMenu {
    /**
     * getItems returns this list itself, not a copy, so callers see later additions and
     * enabled-state changes.
     */
    private ArrayList items = new ArrayList();

    protected HardwareMenu() {
    }

    public abstract void performAction(final int id, final Activity activity);

    protected void addItem(final MenuItem item) {
        if (item == null) return;

        items.add(item);
    }

    public ArrayList getItems() {
        return items;
    }

    protected MenuItem getItem(final int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < items.size() ? (MenuItem)items.get(index) : null;
    }

    public void updateEnabled(final HardwareItem device) {
        if (device == null) return;

        final boolean enabled = device.isEnabled();
        for (final Iterator i = items.iterator(); i.hasNext(); ) {
            final MenuItem item = (MenuItem)i.next();
            item.setEnabled(enabled);
        }
    }
}
