/*
 * Screen for finding and adding new Bluetooth hardware, driven by the shared application flow
 * state. Tapping start stops existing connections, sets state 4 and begins a scan, which moves the
 * state to 5. Updates from the scan manager call refreshState, which in state 9 refills and sorts
 * the found-device list and otherwise only redraws the header. Picking a device stops the scan,
 * registers and saves the hardware, and sets state 16. Closing, cancelling or a nonzero action
 * stops any scan and leaves. Listeners set in onCreate are detached in onDestroy.
 */
package org.sytenia.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.sytenia.android.application.IntCounter;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.bluetooth.BluetoothPowerManager;
import org.sytenia.android.bluetooth.BluetoothScanManager;
import org.sytenia.android.bluetooth.UpdateListener;
import org.sytenia.android.hardware.ActionListener;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareManager;
import org.smartrobot.sytenia.launcher.R;

/**
 * The new hardware scanning activity.
 */
public final class ScanningActivity extends ClosableActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        UpdateListener, ActionListener  {

    // Comparator object
    private static final Comparator itemComparator = new HardwareComparator();

    // Hardware item list
    private ArrayList items = new ArrayList();

    // Views
    private View headerIcon;
    private ProgressBar headerProgress;
    private TextView headerMessage;
    private TextView bodyMessage;
    private View startButton;
    private View cancelButton;

    // Adapter instance
    private FoundDeviceAdapter adapter;

    // Hardware manager instances
    private org.sytenia.android.manager.HardwareManager deviceScanner;
    private HardwareManager bluetoothManager;

    // Scan manager instance
    private BluetoothScanManager scanController;

    // Application flow state manager instance
    private IntCounter appFlow;

    // Refresh display depending on flow state.
    private void refreshState() {
        switch (appFlow.get()) {
            case 4:
                // Scanning was requested, so start it.
                updateHeader();
                // updateHeader runs first, while the state is still 4; startScan then moves it to
                // 5.
                startScan();
                break;
            case 9:
                // Refresh items list.
                final ArrayList items = this.items;
                items.clear();
                // The scan manager's current devices are copied into the list and sorted with
                // itemComparator before the adapter is notified. For example, three found devices
                // give three sorted rows, and the header switches to the choose text.
                items.addAll(scanController.getDevices());
                Collections.sort(items, itemComparator);
                adapter.notifyDataSetChanged();
                updateHeader();
                break;
            default:
                updateHeader();
                break;
        }
    }

    // Refresh header.
    private void updateHeader() {
        final int state = appFlow.get();

        // Refresh header's title text.
        switch (state) {
            // States 3 and 6 have fixed texts. Every other state picks between the scanning and
            // choose texts by whether any items are listed.
            case 3:
                headerMessage.setText(R.string.header_scanning_prepare);
                break;
            case 6:
                headerMessage.setText(R.string.message_bluetooth_on);
                break;
            default:
                if (items.isEmpty()) {
                    headerMessage.setText(R.string.header_scanning);
                }
                else {
                    headerMessage.setText(R.string.header_scanning_choose);
                }
                break;
        }

        // Refresh header's main view.
        if (state == 3) {
            // State 3 shows the idle icon and either the start button or, without Bluetooth, an
            // unsupported message with neither button. Every other state shows the spinner and the
            // cancel button.
            headerIcon.setVisibility(View.VISIBLE);
            headerProgress.setVisibility(View.GONE);

            // If bluetooth is available, then show the start button, else show unsupported message.
            if (BluetoothPowerManager.isAvailable()) {
                bodyMessage.setText(R.string.message_scanning_prepare);
                startButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
            else {
                bodyMessage.setText(R.string.message_scanning_unsupported);
                startButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }
        }
        else {
            headerIcon.setVisibility(View.GONE);
            headerProgress.setVisibility(View.VISIBLE);
            bodyMessage.setText(R.string.message_scanning_new_hardware);
            startButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    // Start scanning.
    private void startScan() {
        headerMessage.setText(R.string.header_scanning);
        // The state is set before the scan starts, so any refreshState the scan triggers sees 5
        // rather than 4, which would call startScan again.
        appFlow.set(5);
        scanController.startScan();
    }

    // Stop scanning.
    private void stopScan() {
        // Only states 4 to 7 and 9 stop the scan manager; in state 3 and any other state this does
        // nothing.
        switch (appFlow.get()) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                final BluetoothScanManager scanController = this.scanController;
                scanController.stopScan();
                break;
        }
    }

    @Override
    public void onAction(int action) {
        // Action 0 is ignored. Any other value stops scanning and closes the screen without
        // changing the flow state.
        if (action != 0) {
            stopScan();
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCloseClicked() {
        stopScan();
        items.clear();
        // MainActivity.handleState takes no action for 16, so it does not reopen this screen.
        appFlow.set(16);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onDevicesUpdated() {
        refreshState();
    }

    @Override
    public void onBackPressed() {
        onCloseClicked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start:
                // Existing connections stop before scanning. State 4 then makes refreshState
                // update the header and call startScan.
                deviceScanner.stopConnections();
                appFlow.set(4);
                refreshState();
                break;
            case R.id.button_cancel:
                onCloseClicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize instance properties.
        final SyteniaApplication a = (SyteniaApplication)getApplication();
        this.appFlow = a.getStateManager();
        this.scanController = a.getConnectionMonitor();
        this.deviceScanner = a.getDeviceScanner();
        this.bluetoothManager = a.getBluetoothManager();
        this.scanController.setListener(this);
        this.bluetoothManager.addStatusListener(this);

        // Set content view.
        setContentView(R.layout.scanning_page);

        // Get views.
        headerIcon = findViewById(R.id.header_icon);
        headerProgress = (ProgressBar)findViewById(R.id.header_progress);
        headerMessage = (TextView)findViewById(R.id.header_message);
        final ListView listView = (ListView)findViewById(R.id.items);
        final View helpView = findViewById(R.id.help_usage);
        bodyMessage = (TextView)findViewById(R.id.body_message);
        startButton = findViewById(R.id.button_start);
        cancelButton = findViewById(R.id.button_cancel);
        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Initialize adapter instance.
        final FoundDeviceAdapter adapter = new FoundDeviceAdapter(this, this, items, bluetoothManager);
        this.adapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The help view shows in place of the list while the adapter is empty.
        listView.setEmptyView(helpView);
        setStatusBarColor(0xFF2A2A2A);
        setTitleBarColor(0xFF424242);
        setTitleResource(R.string.title_scanning);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners registered in onCreate are detached here.
        scanController.setListener(null);
        bluetoothManager.removeStatusListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions outside the current list, and null entries, are ignored.
        if (position >= 0 && position < items.size()) {
            final HardwareItem item = (HardwareItem)items.get(position);
            if (item != null) {
                final BluetoothScanManager scanController = this.scanController;
                // The scan listener is cleared before stopping, so a later update does not call
                // refreshState on this closing screen.
                scanController.setListener(null);
                scanController.stopScan();
                // The device is added to the scanner, registered with the Bluetooth manager and
                // the list is saved, in that order, before state 16 is set and the screen closes.
                deviceScanner.addHardware(item);
                bluetoothManager.registerHardware(item);
                bluetoothManager.saveHardwareList();
                appFlow.set(16);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-evaluates the state, so returning in state 4 starts the scan.
        refreshState();
    }

}
