/*
 * Adapter that renders MenuItem objects as rows of the menu_item layout in MenuDialog's list. Each
 * row takes its item's id as its view id, and a click on an enabled row passes that id to the
 * dialog's notifyItemSelected. Disabled rows are dimmed and lose their click listener.
 */
package org.sytenia.android.popup;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.smartrobot.sytenia.launcher.R;

final class MenuAdapter extends ArrayAdapter implements View.OnClickListener {
    private final LayoutInflater inflater;
    final MenuDialog dialog;

    MenuAdapter(final MenuDialog dialog, final Context context, final ArrayList list) {
        super(context, 0, list);

        this.dialog = dialog;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View root;
        MenuItemViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, so only newly inflated rows pay for
        // the view lookups.
        if (convertView == null) {
            root = inflater.inflate(R.layout.menu_item, parent, false);

            holder = new MenuItemViewHolder();
            holder.icon = (ImageView)root.findViewById(R.id.icon);
            holder.label = (TextView)root.findViewById(R.id.label);

            root.setTag(holder);
        } else {
            root = convertView;
            holder = (MenuItemViewHolder)root.getTag();
        }

        final MenuItem item = (MenuItem)getItem(position);
        if (item == null) return root;

        // The view id carries the item id to onClick, which has no position to work from.
        root.setId(item.getId());

        final int iconResId = item.getIconRes();
        // Icon resource 0 is treated as "no icon", and the view is hidden so it does not keep a
        // recycled row's earlier image.
        if (iconResId == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(iconResId);
            holder.icon.setVisibility(View.VISIBLE);
        }

        try {
            holder.label.setText(item.getLabelRes());
        } catch (Resources.NotFoundException e) {
            // Ignore
        }

        // Both branches set alpha, text color, enabled state and listener, so a recycled row never
        // keeps the state of the item it showed before.
        if (item.isEnabled()) {
            holder.icon.setAlpha(1.0f);
            holder.label.setTextColor(0xff353535);
            root.setEnabled(true);
            root.setOnClickListener(this);
        } else {
            holder.icon.setAlpha(0.2f);
            holder.label.setTextColor(0x60353535);
            root.setEnabled(false);
            root.setOnClickListener(null);
        }

        return root;
    }

    @Override
    public void onClick(final View v) {
        dialog.notifyItemSelected(v.getId());
    }
}
