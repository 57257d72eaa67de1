/*
 * Dialog that lists required hardware in columns, each item showing an icon and a name. Each entry
 * of the outer list becomes a column, and every item after the first in a column shows the view
 * with id or. The run button finishes with code 1 and the cancel button notifies cancellation,
 * both through ResultDialog. The column list is kept by reference and is read only when the
 * content view is built.
 */
package org.sytenia.android.hardware;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.sytenia.android.dialog.ResultDialog;
import org.sytenia.android.requirement.RequirementItem;
import org.sytenia.android.widget.ScaleHelper;
import org.smartrobot.sytenia.launcher.R;

public final class RequirementDialog extends ResultDialog implements View.OnClickListener {
    /**
     * A list of lists of RequirementItem: the outer list gives the columns in order, and each
     * inner list gives one column's items in order.
     */
    private final ArrayList columns;

    private RequirementDialog(final Context context, final int theme, final ArrayList list) {
        super(context, theme);
        columns = list;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        final View root = inflater.inflate(R.layout.hardware_requirement_dialog, parent, false);

        root.findViewById(R.id.button_run).setOnClickListener(this);
        root.findViewById(R.id.button_cancel).setOnClickListener(this);

        final LinearLayout itemsView = (LinearLayout)root.findViewById(R.id.items);
        final LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every item gets the same width, 80 converted by ScaleHelper.toPixels, while each column
        // wraps its content.
        final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ScaleHelper.toPixels(80.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
        for (final Iterator colIt = columns.iterator(); colIt.hasNext(); ) {
            final ArrayList column = (ArrayList)colIt.next();

            final View columnView = inflater.inflate(R.layout.hardware_requirement_column, itemsView, false);
            final LinearLayout columnItemsView = (LinearLayout)columnView.findViewById(R.id.items);
            for (final Iterator itemIt = column.iterator(); itemIt.hasNext(); ) {
                final RequirementItem item = (RequirementItem)itemIt.next();
                final View itemView = inflater.inflate(R.layout.hardware_requirement_item, columnItemsView, false);
                final ImageView iconView = (ImageView)itemView.findViewById(R.id.icon);
                iconView.setImageResource(item.getIconRes());
                // If setting the name throws Resources.NotFoundException, the item is still added
                // with its icon and the layout's default text.
                try {
                    final TextView nameView = (TextView)itemView.findViewById(R.id.name);
                    nameView.setText(item.getProductName());
                } catch (Resources.NotFoundException e) {
                    // Ignore
                }

                // The child count is checked before this item is added. The first item in a column
                // therefore gets no marker, and each later one does; for example, three items give
                // markers on the second and third.
                if (columnItemsView.getChildCount() > 0) {
                    itemView.findViewById(R.id.or).setVisibility(View.VISIBLE);
                }

                columnItemsView.addView(itemView, itemParams);
            }

            itemsView.addView(columnView, columnParams);
        }

        return root;
    }

    public static RequirementDialog create(final Context context, final int theme, final ArrayList columns) {
        return new RequirementDialog(context, theme, columns);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                notifyCancelled();
                break;
            case R.id.button_run:
                finishWithCode(1);
                break;
        }
    }
}
