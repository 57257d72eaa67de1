/*
 * Application object that builds and owns the app-wide managers and exposes them through getters.
 * onCreate only constructs the object graph: it shares one IntCounter among them and wires the
 * hardware managers into each other. startServices, guarded by the initialized flag, initializes
 * helpers, loads preferences, starts the theme manager and registers the package receiver.
 * shutdown sets the counter, broadcasts a connection-state change, shuts down Bluetooth power
 * handling and releases everything, after which startServices can run again.
 */
package org.sytenia.android.application;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import org.sytenia.android.apps.AppLauncher;
import org.sytenia.android.apps.LauncherModel;
import org.sytenia.android.bluetooth.BluetoothPowerManager;
import org.sytenia.android.bluetooth.BluetoothScanManager;
import org.sytenia.android.bluetooth2.DriverRegistry;
import org.sytenia.android.cache.CacheRegistry;
import org.sytenia.android.compat.CompatUtils;
import org.sytenia.android.compat.UpgradeDownloader;
import org.sytenia.android.config.UsbDongleService;
import org.sytenia.android.dialog.DialogState;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.hardware.HardwareRegistry;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.requirement.RequirementRegistry;
import org.sytenia.android.sound.SoundPlayer;
import org.sytenia.android.sound.VolumeController;
import org.sytenia.android.status.ThemeManager;
import org.sytenia.android.widget.ScaleHelper;

public final class SyteniaApplication extends Application {
    /**
     * Set by startServices and cleared by releaseResources. It keeps a second startServices call
     * from registering the receiver again.
     */
    private boolean initialized;
    private LauncherModel packageReceiver;
    private BluetoothScanManager connectionMonitor;
    private org.sytenia.android.manager.HardwareManager deviceScanner;
    private UsbDongleService connectionService;
    private org.sytenia.android.bluetooth2.HardwareManager dataStore;
    private IntCounter stateManager;
    private NotifierDelegate notifiers;
    private HelpPreferences helpPreferences;
    private HardwareManager bluetoothManager;
    private ThemeManager themeManager;
    private DialogState dialogState;
    /**
     * Null until setUpgradeDownloader is called, and set back to null on release.
     */
    private UpgradeDownloader upgradeDownloader;
    private AppLauncher appLauncher;

    /**
     * Undoes startServices and resets each manager built in onCreate. The manager objects stay
     * referenced, so the getters still return them afterwards.
     */
    private void releaseResources() {
        // unregisterReceiver throws when the receiver is not registered, for example if
        // startServices never ran, and that case is ignored here. One call removes both filters
        // registered for this receiver.
        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception e) {
        }
        upgradeDownloader = null;
        HardwareTypeRegistry.clearAll();
        DriverRegistry.clear();
        CacheRegistry.clear();
        CompatUtils.clearCachedText();
        stateManager.reset();
        dialogState.reset();
        connectionService.release();
        connectionMonitor.release();
        deviceScanner.stop();
        bluetoothManager.reset();
        RequirementRegistry.clear();
        HardwareRegistry.clear();
        dataStore.stopAll();
        themeManager.stop();
        SoundPlayer.releaseAll();
        VolumeController.releaseManager();
        packageReceiver.release();
        notifiers.clear();
        initialized = false;
    }

    public IntCounter getStateManager() {
        return stateManager;
    }

    public void setUpgradeDownloader(UpgradeDownloader downloader) {
        upgradeDownloader = downloader;
    }

    public DialogState getDialogState() {
        return dialogState;
    }

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    public HelpPreferences getHelpPreferences() {
        return helpPreferences;
    }

    public LauncherModel getPackageReceiver() {
        return packageReceiver;
    }

    public NotifierDelegate getNotifiers() {
        return notifiers;
    }

    public BluetoothScanManager getConnectionMonitor() {
        return connectionMonitor;
    }

    public org.sytenia.android.manager.HardwareManager getDeviceScanner() {
        return deviceScanner;
    }

    public HardwareManager getBluetoothManager() {
        return bluetoothManager;
    }

    public UsbDongleService getConnectionService() {
        return connectionService;
    }

    public org.sytenia.android.bluetooth2.HardwareManager getDataStore() {
        return dataStore;
    }

    public AppLauncher getAppLauncher() {
        return appLauncher;
    }

    public UpgradeDownloader getUpgradeDownloader() {
        return upgradeDownloader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This single IntCounter is handed to the scanner, the hardware manager and the scan
        // manager, so they share one state value.
        stateManager = new IntCounter();
        dialogState = new DialogState();
        themeManager = new ThemeManager(this);
        helpPreferences = new HelpPreferences(this);
        packageReceiver = new LauncherModel(this);
        notifiers = new NotifierDelegate(this);
        // deviceScanner is built before bluetoothManager, which needs it. It then receives
        // bluetoothManager through setHardwareSet, closing a two-way link that the constructors
        // alone cannot form.
        deviceScanner = new org.sytenia.android.manager.HardwareManager(this, stateManager);
        bluetoothManager = new HardwareManager(this, stateManager, deviceScanner);
        deviceScanner.setHardwareSet(bluetoothManager);
        connectionMonitor = new BluetoothScanManager(this, stateManager, bluetoothManager);
        connectionService = new UsbDongleService(this, deviceScanner, bluetoothManager);
        dataStore = new org.sytenia.android.bluetooth2.HardwareManager(deviceScanner, bluetoothManager);
        appLauncher = new AppLauncher(deviceScanner);
    }

    public void startServices() {
        if (!initialized) {
            ScaleHelper.init(this);
            DeviceLibraryInitializer.initialize();
            BluetoothPowerManager.initialize(this);
            themeManager.start();
            helpPreferences.loadPreferences();
            // Connection sounds default to on when the preference was never saved.
            SoundPlayer.setEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("connection_sound", true));
            bluetoothManager.loadPreferences();
            // Package add, remove and change broadcasts carry a package: URI, so this filter names
            // that scheme.
            IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            filter.addAction("android.intent.action.PACKAGE_CHANGED");
            filter.addDataScheme("package");
            registerReceiver(packageReceiver, filter);
            // The external-applications broadcasts carry no data URI, and a filter that names a
            // scheme matches only intents carrying such data, so these actions get a second filter
            // without a scheme.
            IntentFilter externalFilter = new IntentFilter();
            externalFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
            externalFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
            registerReceiver(packageReceiver, externalFilter);
            initialized = true;
        }
    }

    public void shutdown() {
        // The counter is set to 17 before the broadcast announces connection state 5 to receivers
        // of the CONNECTION_STATE action.
        stateManager.set(17);
        Intent intent = new Intent("org.sytenia.intent.action.CONNECTION_STATE");
        intent.putExtra("org.sytenia.intent.extra.CONNECTION_STATE", 5);
        sendBroadcast(intent);
        // The saved bluetooth preference, true when unset, is passed to the power manager's
        // shutdown before resources are released.
        BluetoothPowerManager.shutdown(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bluetooth", true));
        releaseResources();
    }
}
