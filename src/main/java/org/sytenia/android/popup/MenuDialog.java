/*
 * Popup dialog backed by a list of MenuItem objects that can be filled before or after creation.
 * onCreate binds this same list to the R.id.items ListView through a MenuAdapter, and refreshItems
 * redraws the rows after items or their states change.
 */
package org.sytenia.android.popup;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import org.smartrobot.sytenia.launcher.R;

public abstract class MenuDialog extends PopupDialog {
    /**
     * Shared by reference with the adapter, so changes made after onCreate only appear once
     * refreshItems is called.
     */
    private final ArrayList items = new ArrayList();
    private MenuAdapter adapter;

    protected MenuDialog(final Context context, final int theme, final int titleId) {
        super(context, theme, titleId);
    }

    public void addItems(final ArrayList list) {
        if (list == null) return;
        items.addAll(list);
    }

    public void addItem(final MenuItem item) {
        if (item == null) return;
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ListView listView = (ListView)findViewById(R.id.items);
        adapter = new MenuAdapter(this, getContext(), items);
        listView.setAdapter(adapter);
    }

    /**
     * Only valid after onCreate has set the adapter.
     */
    protected void refreshItems() {
        adapter.notifyDataSetChanged();
    }
}
