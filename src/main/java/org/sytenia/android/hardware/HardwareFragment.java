/*
 * Runs the screen that lists hardware for the current mode, Bluetooth or USB, along with the
 * actions on each entry. onCreate fetches the services from the application. createView builds the
 * layout, registers this fragment as a listener on both managers and hands hardwareItems to a
 * HardwareAdapter; onDestroyView removes those listeners. The mode is read on resume and on mode
 * events, and reloadItems refills and sorts the shared list. Tapping a row makes it the store's
 * current hardware and opens menu 100, whose actions all work on that current item, with rename
 * going through dialog 4.
 */
package org.sytenia.android.hardware;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.sytenia.android.activity.DialogMenuFragment;
import org.sytenia.android.activity.ScanningActivity;
import org.sytenia.android.application.HelpPreferences;
import org.sytenia.android.application.IntCounter;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.bluetooth.BluetoothPowerManager;
import org.sytenia.android.bluetooth2.EventSender;
import org.sytenia.android.dialog.DialogState;
import org.sytenia.android.dialog.ResultDialog;
import org.sytenia.android.popup.PopupDialog;
import org.smartrobot.sytenia.launcher.R;

public final class HardwareFragment extends DialogMenuFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        org.sytenia.android.manager.HardwareListener,
        ActionListener,
        HardwareListener {

    /**
     * One comparator shared by all instances, applied after every reload and every toggle so the
     * order stays the same.
     */
    private static final Comparator<HardwareItem> DEVICE_ORDER;

    static {
        DEVICE_ORDER = new HardwareComparator();
    }

    /**
     * Set only while menu 100 is showing, so onHardwareChanged can dismiss it.
     */
    private HardwareMenuDialog activeMenu;
    private HardwareAdapter hardwareAdapter;
    /**
     * Backing list of the adapter; it is cleared and refilled in place and never replaced, so the
     * adapter keeps the same reference.
     */
    private final ArrayList<HardwareItem> hardwareItems = new ArrayList<HardwareItem>();
    private ImageView iconView;
    private DialogState nameSource;
    /**
     * A different HardwareManager type from listStore: this one connects and stops devices, while
     * listStore holds the list, names, current item and mode.
     */
    private org.sytenia.android.manager.HardwareManager modeController;
    private HardwareManager listStore;
    private TextView modeTitle;
    private View usbModeButton;
    private ImageView usbCheckbox;
    private IntCounter applicationState;
    View helpHardware;
    View addButton;
    HelpPreferences helpPreferences;

    public static HardwareFragment newInstance() {
        return new HardwareFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The services are fetched here because createView and every handler use them, and the
        // fragment lifecycle runs onCreate before the view is created.
        SyteniaApplication app = (SyteniaApplication) getActivity().getApplication();
        applicationState = app.getStateManager();
        nameSource = app.getDialogState();
        modeController = app.getDeviceScanner();
        listStore = app.getBluetoothManager();
        helpPreferences = app.getHelpPreferences();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.hardware_fragment, container, false);
        iconView = (ImageView) view.findViewById(R.id.icon);
        usbModeButton = view.findViewById(R.id.button_usb_mode);
        usbCheckbox = (ImageView) view.findViewById(R.id.checkbox_usb_mode);
        View helpButton = view.findViewById(R.id.button_help);
        modeTitle = (TextView) view.findViewById(R.id.mode);
        addButton = view.findViewById(R.id.button_add);
        ListView itemList = (ListView) view.findViewById(R.id.items);
        View emptyView = view.findViewById(R.id.help_usage);
        TextView helpText = (TextView) view.findViewById(R.id.help_basic);
        TextView helpImage = (TextView) view.findViewById(R.id.help_more);
        helpHardware = view.findViewById(R.id.help_hardware);

        HardwareManager hardwareManager = listStore;

        // Without Bluetooth, the screen shows USB-only help and hides the USB-mode toggle.
        if (BluetoothPowerManager.isAvailable()) {
            helpText.setText(R.string.help_hardware_usage_basic);
        } else {
            helpText.setText(R.string.help_hardware_usage_usb);
            usbModeButton.setVisibility(View.GONE);
        }
        setUsbChecked(hardwareManager.isUsbMode());
        usbModeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // These three registrations are undone in onDestroyView.
        hardwareManager.addStatusListener(this);
        hardwareManager.addModeListener(this);
        modeController.addListener(this);

        // the '1' in the help text is replaced by the help button icon
        Activity activity = getActivity();
        String icon = activity.getString(R.string.help_hardware_usage_more);
        int index = icon.indexOf('1');
        SpannableString ss = new SpannableString(icon);
        Drawable drawable = activity.getDrawable(R.drawable.ic_btn_help);
        // The icon is sized to the text's line height so it fits the line, and the span covers
        // only that one character.
        int size = helpImage.getLineHeight();
        drawable.setBounds(0, 0, size, size);
        ss.setSpan(new ImageSpan(drawable), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpImage.setText(ss);

        hardwareAdapter = new HardwareAdapter(this, activity, hardwareItems, listStore);
        itemList.setAdapter(hardwareAdapter);
        itemList.setOnItemClickListener(this);
        itemList.setEmptyView(emptyView);
        return view;
    }

    @Override
    protected ResultDialog createDialog(int dialogId) {
        ResultDialog dialog = null;

        switch (dialogId) {
            case 4: // device name dialog
                dialog = DeviceNameDialog.create(getActivity(), dialogId);
                break;
        }
        return dialog;
    }

    @Override
    protected PopupDialog createMenu(int menuId) {
        PopupDialog menu = null;
        HardwareItem hardware;

        switch (menuId) {
            case 100: // hardware action menu
                // The menu is built for the store's current hardware, which onItemClick sets just
                // before showMenu(100); if there is none, no menu is made.
                hardware = listStore.getCurrentHardware();
                if (hardware != null) {
                    menu = HardwareMenuDialog.create(getActivity(), hardware);
                }
                break;
        }
        return menu;
    }

    @Override
    protected PopupDialog showMenu(int menuId) {
        PopupDialog menu = super.showMenu(menuId);
        if (menuId == 100) {
            // Kept so onHardwareChanged can close it, and cleared again in onMenuDismissed.
            activeMenu = (HardwareMenuDialog) menu;
        }
        return menu;
    }

    @Override
    protected void onMenuDismissed(int menuId) {
        super.onMenuDismissed(menuId);
        if (menuId == 100) {
            activeMenu = null;
        }
    }

    @Override
    protected void onDialogEvent(int dialogId, int type, Object data) {
        String oldName;
        String newName;
        HardwareManager hardwareManager;
        HardwareItem hardwareDevice;
        byte[] nameBytes;
        int nameLength;

        switch (dialogId) {
            case 4:
                // Only event type 2 applies a new name; other types are ignored.
                if (type == 2) {
                    hardwareManager = listStore;
                    hardwareDevice = hardwareManager.getCurrentHardware();
                    if (hardwareDevice != null) {
                        oldName = hardwareManager.getDeviceName(hardwareDevice.getAddress());
                        newName = nameSource.getTitle();

                        // An unchanged name sends nothing and skips the refresh.
                        if (!newName.equals(oldName)) {
                            try {
                                nameBytes = newName.getBytes("UTF-8");
                                // The name is cut to the device's maximum byte count. For example,
                                // with a limit of 2 and the name "aé" (bytes 61 C3 A9), the cut
                                // starts at 2. The byte there, A9, is a continuation byte, so the
                                // cut moves back to 1 and the name becomes "a".
                                nameLength = Math.min(nameBytes.length, hardwareDevice.getMaxNameBytes());
                                // cut before a character's continuation bytes, not through them
                                while (nameLength > 0 && nameLength < nameBytes.length && (nameBytes[nameLength] & 0xC0) == 0x80) {
                                    nameLength--;
                                }
                                // A cut that reaches zero sends nothing. Otherwise the name is
                                // sent only while the device is enabled, in state 2 and has a
                                // command sender.
                                if (nameLength > 0) {
                                    newName = new String(nameBytes, 0, nameLength, "UTF-8");
                                    EventSender commands = hardwareDevice.getCallbacks();
                                    if (commands != null && hardwareDevice.isEnabled() && hardwareDevice.getSecondaryValue() == 2) {
                                        commands.send(1, nameLength, nameBytes);
                                        // The trimmed name is stored and saved only after it was
                                        // sent, so the stored list matches what went to the
                                        // device.
                                        hardwareManager.putDeviceName(hardwareDevice.getAddress(), newName);
                                        hardwareManager.saveHardwareList();
                                    }
                                }
                            } catch (Exception e) {
                                // ignore
                            }
                            // Runs for any changed name, even when nothing was sent or an
                            // exception skipped storing it.
                            hardwareAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onMenuEvent(int menuId, int action) {
        HardwareItem hardware;
        HardwareMenu menuHandler;

        if (menuId == 100) {
            switch (action) {
                // Each action reads the store's current hardware again and does nothing if there
                // is none.
                case 1: // rename
                    hardware = listStore.getCurrentHardware();
                    if (hardware != null) {
                        // Seeds the shared dialog state with the current name before dialog 4
                        // opens; onDialogEvent later reads the edited title from the same object.
                        nameSource.setTitle(listStore.getDeviceName(hardware.getAddress()));
                        showDialog(4);
                    }
                    break;
                case 2: // show info
                    if (listStore.getCurrentHardware() != null) {
                        startActivity(new Intent(getActivity(), HardwareInfoActivity.class));
                    }
                    break;
                // Stops the device before dropping it from both the shown list and the store, then
                // renumbers the rest of its capability group and saves.
                case 0: // remove
                    hardware = listStore.getCurrentHardware();
                    if (hardware != null) {
                        hardware.setEnabled(false);
                        modeController.stopHardware(hardware);
                        hardwareItems.remove(hardware);
                        listStore.removeHardware(hardware);
                        listStore.reindexHardware(hardware.getCapability());
                        listStore.saveHardwareList();
                        hardwareAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    hardware = listStore.getCurrentHardware();
                    if (hardware != null) {
                        // Actions other than 0, 1 and 2 go to the menu registered for the item's
                        // component id, if there is one.
                        menuHandler = HardwareRegistry.getMenu(hardware.getComponentId());
                        if (menuHandler != null) {
                            menuHandler.performAction(action, getActivity());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This static flag is true only between onResume and onPause.
        HardwareManager.setReady(true);
        int mode = listStore.getMode();
        // showMode runs before reloadItems so that reloadItems can hide the add button again when
        // the help overlay appears.
        showMode(mode);
        reloadItems(mode);
    }

    private void reloadItems(int mode) {
        ArrayList<HardwareItem> items = hardwareItems;

        items.clear();
        items.addAll(listStore.getListByMode(mode));
        Collections.sort(items, DEVICE_ORDER);
        hardwareAdapter.notifyDataSetChanged();
        // The help overlay appears only when the list has entries, the preference returns true and
        // the overlay is not already visible. It then hides the add button with INVISIBLE.
        if (items.size() > 0 && helpPreferences.getHardwareHelpShown() && helpHardware.getVisibility() != View.VISIBLE) {
            helpHardware.setOnTouchListener(new HelpTouchListener(this));
            helpHardware.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HardwareManager.setReady(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in createView.
        listStore.removeStatusListener(this);
        listStore.removeModeListener(this);
        modeController.removeListener(this);
    }

    @Override
    public void onAction(int mode) {
        // onAction updates both the mode header and the list, while onModeChanged only reloads the
        // list.
        showMode(mode);
        reloadItems(mode);
    }

    @Override
    public void onValueUpdated(int deviceId, int capability) {
    }

    @Override
    public void onHardwareChanged(int deviceId) {
        hardwareAdapter.notifyDataSetChanged();
        // Copied to a local so the null check and the dismiss use the same reference.
        HardwareMenuDialog activeMenu = this.activeMenu;
        if (activeMenu != null) {
            activeMenu.dismissDialog();
        }
    }

    @Override
    public void onModeChanged(int mode) {
        reloadItems(mode);
    }

    @Override
    public void onClick(View button) {
        int buttonId = button.getId();
        boolean isUsbMode;

        switch (buttonId) {
            case R.id.button_add:
                applicationState.set(3);
                Activity activity = getActivity();
                startActivity(new Intent(activity, ScanningActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.button_help:
                startActivity(new Intent(getActivity(), HardwareHelpActivity.class));
                break;
            case R.id.button_usb_mode:
                // The new state comes from the store rather than the checkbox image, and the
                // checkbox is updated before the store.
                isUsbMode = !listStore.isUsbMode();
                setUsbChecked(isUsbMode);
                listStore.setUsbMode(isUsbMode);
                break;
        }
    }

    private void setUsbChecked(boolean check) {
        usbCheckbox.setImageResource(check ? R.drawable.btn_checkbox_on : R.drawable.btn_checkbox_off);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Positions outside the shared list are ignored.
        if (position >= 0 && position < hardwareItems.size()) {
            HardwareItem item = hardwareItems.get(position);
            // The current hardware must be set before showMenu(100), because createMenu and every
            // menu action read it.
            listStore.setCurrentHardware(item);
            showMenu(100);
        }
    }

    /**
     * Called from the adapter's enable button. It flips the enabled state, connects or stops the
     * device, renumbers its capability group and saves, then re-sorts the list in place before
     * refreshing.
     */
    void toggleItem(HardwareItem item) {
        if (item != null) {
            if (item.isEnabled()) {
                item.setEnabled(false);
                modeController.stopHardware(item);
            } else {
                item.setEnabled(true);
                modeController.connectHardware(item);
            }
            listStore.reindexHardware(item.getCapability());
            listStore.saveHardwareList();
            Collections.sort(hardwareItems, DEVICE_ORDER);
            hardwareAdapter.notifyDataSetChanged();
        }
    }

    private void showMode(int mode) {
        // Mode 0 shows Bluetooth with the add button; any other value shows USB and hides the
        // button.
        if (mode == 0) {
            addButton.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.ic_bluetooth);
            modeTitle.setText(R.string.title_bluetooth_mode);
        } else {
            addButton.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.ic_usb);
            modeTitle.setText(R.string.title_usb_mode);
        }
    }

}
