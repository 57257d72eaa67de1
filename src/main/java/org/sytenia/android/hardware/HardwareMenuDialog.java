/*
 * Popup menu for one hardware device, titled with its product name and showing its icon. The
 * constructor builds the items in a fixed order: a delete entry (id 0) only for devices with
 * capability 0, then the items of the menu registered for the component id, then an info entry (id
 * 2). refreshMenu recomputes the registered menu's enabled states and redraws the list.
 */
package org.sytenia.android.hardware;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.sytenia.android.popup.MenuDialog;
import org.sytenia.android.popup.MenuItem;
import org.smartrobot.sytenia.launcher.R;

public final class HardwareMenuDialog extends MenuDialog {
    private final HardwareItem device;

    private HardwareMenuDialog(final Context context, final HardwareItem device) {
        super(context, 100, device.getProductName());

        this.device = device;

        clearItems();

        if (device.getCapability() == 0) {
            addItem(new MenuItem(0, R.drawable.ic_menu_delete, R.string.menu_delete));
        }

        final HardwareMenu menu = HardwareRegistry.getMenu(device.getComponentId());
        if (menu != null) {
            menu.updateEnabled(device);
            // addItems adds references to the registered menu's MenuItem objects, so a later
            // updateEnabled on that menu changes these same entries, which refreshMenu relies on.
            addItems(menu.getItems());
        }

        addItem(new MenuItem(2, R.drawable.ic_menu_info, R.string.menu_info));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.hardware_popup_menu_dialog, parent, false);
    }

    public static HardwareMenuDialog create(final Context context, final HardwareItem device) {
        return new HardwareMenuDialog(context, device);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView iconView = (ImageView)findViewById(R.id.icon);
        iconView.setImageResource(device.getIconRes());
    }

    /**
     * refreshItems uses the adapter created in onCreate, so this may only be called once the
     * dialog has been created.
     */
    public void refreshMenu() {
        final HardwareItem device = this.device;
        if (device == null) return;

        final HardwareMenu menu = HardwareRegistry.getMenu(device.getComponentId());
        if (menu != null) {
            menu.updateEnabled(device);
            refreshItems();
        }
    }
}
