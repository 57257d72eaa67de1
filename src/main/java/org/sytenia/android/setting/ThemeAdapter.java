/*
 * Grid adapter that shows each Theme as a square preview image. getView inflates a cell only when
 * no view is being reused and keeps its image view in a ThemeViewHolder tag, so recycled cells
 * skip the lookup. Each bind sets the preview and sizes the image height from the parent grid's
 * current width, column count and horizontal spacing.
 */
package org.sytenia.android.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.sytenia.android.status.Theme;
import org.sytenia.android.widget.ScalableGridView;
import org.smartrobot.sytenia.launcher.R;

final class ThemeAdapter extends ArrayAdapter<Theme> {
    private final LayoutInflater inflater;

    ThemeAdapter(Context context, ArrayList<Theme> list) {
        // Resource id 0 is never used for inflation because getView inflates its own theme_item
        // layout.
        super(context, 0, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ThemeViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.theme_item, parent, false);

            holder = new ThemeViewHolder();
            holder.imageView = view.findViewById(R.id.image);

            view.setTag(holder);
        } else {
            holder = (ThemeViewHolder) view.getTag();
        }

        Theme item = getItem(index);
        if (item != null) {
            holder.imageView.setBackgroundResource(item.getPreviewResource());

            // Square cells: the item height equals the width of one grid column
            ScalableGridView gridView = (ScalableGridView) parent;
            int columns = gridView.getNumColumns();
            // For example, with measured width 1000, padding 20 on each side, spacing 10 and 3
            // columns: 1000 - 20 - 20 - 10*2 = 940, so each cell is 940/3 = 313 pixels tall after
            // integer division.
            int width = gridView.getMeasuredWidth() - gridView.getPaddingLeft() -
                    gridView.getPaddingRight() -
                    (gridView.getCustomRequestedHorizontalSpacing() * (columns - 1));

            holder.imageView.getLayoutParams().height = width / columns;
        }
        return view;
    }
}
