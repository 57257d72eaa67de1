/*
 * List adapter that draws filter items as label-only menu rows. It reuses row views and keeps
 * their child lookups in a view holder stored as the row's tag.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.smartrobot.sytenia.launcher.R;

final class MenuAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;

	MenuAdapter(Context context, ArrayList items) {
		super(context, 0, items);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// A row is inflated only when no recycled view is given, and the holder set here is what
		// the cast in the else branch expects.
		if (view == null) {
			view = inflater.inflate(R.layout.menu_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.label = (TextView) view.findViewById(R.id.label);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		FilterItem item = (FilterItem) getItem(position);
		if (item != null) {
			// The icon is always hidden, so the row shows only the label. A null item leaves a
			// recycled row's old text in place.
			holder.icon.setVisibility(View.GONE);
			holder.label.setText(item.getLabel());
		}
		return view;
	}

}
