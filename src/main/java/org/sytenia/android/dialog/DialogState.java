/*
 * Holds the dialogs' shared state: a status code, a selected name with a set of other selected
 * names, a folder id, an app item, an item list and several text values. reset returns every field
 * to its starting value, and the two sets and the list are cleared in place, so references already
 * handed out by the getters stay valid and see the change.
 */
package org.sytenia.android.dialog;

import java.util.ArrayList;
import java.util.HashSet;

import org.sytenia.android.apps.AppItem;

public final class DialogState {

    private final HashSet selectedItems = new HashSet();
    private final HashSet checkedItems = new HashSet();
    private AppItem app;
    private final ArrayList items = new ArrayList();
    private int status;
    private String title;
    /**
     * -1 is the starting value, both here and after reset.
     */
    private long folderId = -1;
    private String selectedName;
    private String message;
    private String summary;
    private String appName;

    public void reset() {
        status = 0;
        title = null;
        selectedItems.clear();
        folderId = -1;
        selectedName = null;
        checkedItems.clear();
        message = null;
        summary = null;
        appName = null;
        app = null;
        items.clear();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int s) {
    	status = s;
    }

    /**
     * Reads the message field, which is also the field setTitle writes.
     */
    public String getTitle() {
        return message;
    }

    public void setTitle(String t) {
    	this.message = t;
    }

    /**
     * Returns the live set, not a copy, so callers share it with selectItems and reset.
     */
    public HashSet getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the set's contents with the list's names minus selectedItem; for example, [a, b, a]
     * with b leaves {a} and selectedName b. A non-String element throws ClassCastException.
     */
    public void selectItems(ArrayList selected, String selectedItem) {
        HashSet selection = selectedItems;
        selection.clear();
        for (int i = selected.size() - 1; i >= 0; i--) {
            selection.add((String) selected.get(i));
        }
        selection.remove(selectedItem);
        selectedName = selectedItem;
    }

    public String getMessage() {
        return summary;
    }

    public void setMessage(String m) {
    	summary = m;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long id) {
        folderId = id;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String name) {
        selectedName = name;
    }

    public String getSummary() {
        return appName;
    }

    public void setSummary(String app) {
    	appName = app;
    }

    public AppItem getApp() {
        return app;
    }

    public void setApp(AppItem a) {
        app = a;
    }

    public ArrayList getItems() {
        return items;
    }

}
