/*
 * Binds each HardwareItem to a recycled row of the hardware list and passes taps on a row's enable
 * button to the owning HardwareFragment. getView inflates a row only once and keeps its child
 * views in a HardwareViewHolder stored as the row's tag. On every bind it sets text, icons and
 * visibility from the item, plus the device name looked up by address in the shared
 * HardwareManager. The enable button carries its item as its tag, so the one onClick handler can
 * tell which item to toggle.
 */
package org.sytenia.android.hardware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.sytenia.android.view.HardwareIdentityView;
import org.smartrobot.sytenia.launcher.R;

final class HardwareAdapter extends ArrayAdapter<HardwareItem> implements
        View.OnClickListener {

    private final LayoutInflater inflater;
    /**
     * Read on every bind for the device-name text, so a renamed device shows its new name after
     * notifyDataSetChanged.
     */
    private final HardwareManager listStore;
    final HardwareFragment fragment;

    HardwareAdapter(HardwareFragment fragment, Context context, ArrayList<HardwareItem> items, HardwareManager listStore) {
        super(context, 0, items);
        this.fragment = fragment;
        this.listStore = listStore;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        HardwareViewHolder holder;
        HardwareItem item;
        int secondaryValue;

        // A row is inflated only when the list has none to recycle; a recycled row already holds
        // its holder in its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.hardware_item, parent, false);
            holder = new HardwareViewHolder();
            holder.rowView = view.findViewById(R.id.image);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.identityView = (HardwareIdentityView) view.findViewById(R.id.identity);
            holder.enableButton = (ImageButton) view.findViewById(R.id.enable);
            holder.indexText = (TextView) view.findViewById(R.id.index);
            holder.connectedIcon = (ImageView) view.findViewById(R.id.connected);
            holder.connectingView = view.findViewById(R.id.connecting);
            holder.productName = (TextView) view.findViewById(R.id.product_name);
            holder.deviceName = (TextView) view.findViewById(R.id.device_name);
            holder.addressText = (TextView) view.findViewById(R.id.address);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HardwareViewHolder) view.getTag();
        }

        item = getItem(position);
        if (item != null) {

            HardwareIconDrawable iconDrawable = item.getIconDrawable();
            // The row tag is replaced on every bind, so a recycled row never keeps the previous
            // item's drawable.
            holder.rowView.setTag(iconDrawable);

            // state 2: connected
            if (item.isEnabled() && item.getSecondaryValue() == 2) {
                holder.identityView.setIdentity(iconDrawable);
                holder.identityView.setVisibility(View.VISIBLE);
                holder.rowView.setOnClickListener(new ActionClickListener(this));

            } else {
                // Each visibility is set in both branches because a recycled row may still show
                // the previous item's state.
                holder.identityView.setVisibility(View.GONE);
                holder.rowView.setOnClickListener(new NoOpClickListener(this));
            }

            holder.icon.setImageResource(item.getIconRes());
            holder.productName.setText(item.getProductName());
            holder.deviceName.setText(listStore.getDeviceName(item.getAddress()));
            holder.addressText.setText(item.getAddress());

            if (!item.isEnabled()) {
                holder.indexText.setVisibility(View.GONE);
            } else {
                // The primary value shows as the index text only for enabled items; for example, a
                // value of 3 shows "3".
                holder.indexText.setText("" + item.getPrimaryValue());
                holder.indexText.setVisibility(View.VISIBLE);
            }
            // The tag ties the shared button listener to this row's current item, so it must be
            // reset on each bind.
            holder.enableButton.setTag(item);
            holder.enableButton.setImageResource(item.getToggleDrawable());
            holder.enableButton.setOnClickListener(this);

            if (item.isEnabled()) {
                secondaryValue = item.getSecondaryValue();
                // An enabled item that is not in state 2 shows the connecting view instead of the
                // connected icon.
                if (secondaryValue == 2) {
                    holder.connectedIcon.setImageResource(item.getConnectedDrawable());
                    holder.connectedIcon.setVisibility(View.VISIBLE);
                    holder.connectingView.setVisibility(View.GONE);
                } else {
                    holder.connectedIcon.setVisibility(View.GONE);
                    holder.connectingView.setVisibility(View.VISIBLE);
                }
            } else {
                // Disabled rows hide the connected icon with INVISIBLE rather than GONE, so its
                // space stays in the layout.
                holder.connectedIcon.setVisibility(View.INVISIBLE);
                holder.connectingView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onClick(View button) {
        // Only the enable button is handled, and its tag is the item set in getView.
        int buttonId = button.getId();
        HardwareItem item;

        switch (buttonId) {

            case R.id.enable:
                item = (HardwareItem) button.getTag();
                fragment.toggleItem(item);
                break;
        }
    }
}
