/*
 * Startup screen that shows the version name and steps through the launch sequence: runtime
 * permissions, an upgrade prompt, loading the saved hardware list, and handing off home. routeNext
 * drives it from two shared values. The dialog state status reopens a pending exit, upgrade or
 * help dialog, and the application flow state chooses between permission checks, loading and
 * showHome. routeNext runs on every resume and again after dialog results and permission answers,
 * so leaving and returning continues the same step. Exit choices go through openMainActivity,
 * which sets flow state 17 so that MainActivity shuts the application down.
 */
package org.sytenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.sytenia.android.application.IntCounter;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.compat.CompatUtils;
import org.sytenia.android.compat.VersionUtils;
import org.sytenia.android.dialog.ExitDialog;
import org.sytenia.android.dialog.DialogState;
import org.sytenia.android.dialog.HelpDialog;
import org.sytenia.android.dialog.ResultDialog;
import org.sytenia.android.dialog.UpgradeDialog;
import org.sytenia.android.hardware.HardwareLoadListener;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.config.UsbDongleService;
import org.smartrobot.sytenia.launcher.R;

/**
 * Dialog ids used here are 0 for exit, 2 for upgrade, and 8 and 9 for help.
 */
public final class SplashActivity extends DialogActivity implements HardwareLoadListener {

    // Launch permissions
    private static final String[] permissions = {
        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    // Delay handler
    private final Handler handler = new Handler();

    // Dialog state instance
    private DialogState launchState;

    // Hardware manager instances
    private org.sytenia.android.manager.HardwareManager deviceScanner;
    private HardwareManager bluetoothManager;

    // USB dongle service instance
    private UsbDongleService dongleService;

    // Application flow state manager instance
    IntCounter appFlow;

    // Handle next step depending on application state.
    private void routeNext() {
        // A nonzero dialog status takes priority and reopens its dialog: status 1 opens exit, 4 to
        // 6 upgrade, 7 help dialog 8, and 8 help dialog 9.
        switch (launchState.getStatus()) {
            case 1:
                openDialog(0);
                break;
            case 4:
            case 5:
            case 6:
                openDialog(2);
                break;
            case 7:
                openDialog(8);
                break;
            case 8:
                openDialog(9);
                break;
            default:
                // Flow state 0 checks permissions and the upgrade prompt, state 1 loads the
                // hardware list, and state 2 goes home; any other value does nothing.
                switch (appFlow.get()) {
                    case 0: {
                        // Location is required only on devices with Bluetooth LE; on other devices
                        // it counts as granted.
                        int locationResult = PackageManager.PERMISSION_GRANTED;
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            locationResult = checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid());
                        }
                        final int storageResult = checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
                        if (locationResult != PackageManager.PERMISSION_GRANTED ||
                                storageResult != PackageManager.PERMISSION_GRANTED) {
                            // Request code 100 is matched in onRequestPermissionsResult. This
                            // break leaves only the inner switch, so nothing else runs until the
                            // answer arrives.
                            requestPermissions(permissions, 100);
                            break;
                        }
                        final SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(this);
                        final String oldVersion = prf.getString("version_name", "");
                        final String newVersion = VersionUtils.getVersionName(this);
                        // The upgrade prompt opens only when the version comparison is positive
                        // and CompatUtils reports that an upgrade is needed. Status 4 makes later
                        // routeNext calls reopen it, and the return skips loading.
                        if (VersionUtils.compareVersions(oldVersion, newVersion) > 0) {
                            if (CompatUtils.needsUpgrade(this)) {
                                launchState.setStatus(4);
                                openDialog(2);
                                return;
                            }
                        }
                    }
                    // State 0 falls through to here once permissions are granted and no upgrade
                    // prompt opens, so a first launch goes straight to loading. Because onResume
                    // calls routeNext, resuming in state 1 calls loadHardwareList again.
                    case 1:
                        appFlow.set(1);
                        bluetoothManager.loadHardwareList();
                        break;
                    case 2:
                        showHome();
                        break;
                }
                break;
        }
    }

    // Show home screen.
    final void showHome() {
        // This uses the same rule as case 11 of MainActivity.handleState: with saved hardware,
        // connect from index 0 in state 11, otherwise move to state 16.
        final int count = deviceScanner.getHardwareCount();
        if (count > 0) {
            appFlow.set(11);
            bluetoothManager.reindexHardware(0);
            deviceScanner.startConnections();
        }
        else {
            appFlow.set(16);
        }
        // The dongle service is started in both cases, before this screen closes.
        dongleService.start();
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Open main activity.
    private void openMainActivity() {
        // State 17 is set before MainActivity starts, so its handleState calls finishApp whether
        // it arrives through onCreate or onNewIntent.
        appFlow.set(17);
        finish();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDialogEvent(int id, int event, Object result) {
        switch (id) {
            case 0:
                // Each result clears the status, so routeNext stops reopening this dialog.
                launchState.setStatus(0);
                if (event == 1) {
                    openMainActivity();
                }
                break;
            case 9:
                launchState.setStatus(0);
                // Event 2 opens this app's system details settings in a new task. Returning
                // triggers onResume, whose routeNext checks the permissions again.
                if (event == 2) {
                    final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case 8:
                launchState.setStatus(0);
                // Event 2 re-runs routeNext with status 0, which requests the permissions again.
                if (event == 2) {
                    routeNext();
                }
                break;
        }
    }

    /**
     * The same one-second delay applies whether or not loading succeeded; onDestroy removes the
     * runnable if it is still pending.
     */
    @Override
    public void onHardwareLoaded(boolean loaded) {
        // Continue after one second.
        handler.postDelayed(new SplashRunnable(this), 1 * 1000);
    }

    @Override
    protected ResultDialog createDialog(int id) {
        ResultDialog dialog = null;
        switch (id) {
            case 0:
                dialog = ExitDialog.create(this, id);
                break;
            case 8:
            case 9:
                dialog = HelpDialog.create(this, id);
                break;
            case 2:
                final UpgradeDialog d = UpgradeDialog.create(this, id);
                dialog = d;
                // Only the upgrade dialog gets this extra listener, bound to this activity.
                d.setListener(new SplashDialogListener(this));
                break;
        }
        return dialog;
    }

    @Override
    protected void onDialogCancelled(int id) {
        // Cancelling the exit or upgrade dialog clears the status and continues the launch
        // sequence. Cancelling a help dialog exits through openMainActivity.
        switch (id) {
            case 2:
            case 0:
                launchState.setStatus(0);
                routeNext();
                break;
            case 8:
            case 9:
                openMainActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        final int state = appFlow.get();
        // In state 2 the back key skips ahead to home. Otherwise status 1 is stored, so routeNext
        // reopens the exit dialog after a resume.
        switch (state) {
            case 2:
                showHome();
                break;
            default:
                launchState.setStatus(1);
                openDialog(0);
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize properties
        final SyteniaApplication a = (SyteniaApplication)getApplication();
        this.appFlow = a.getStateManager();
        this.launchState = a.getDialogState();
        this.deviceScanner = a.getDeviceScanner();
        this.bluetoothManager = a.getBluetoothManager();
        this.dongleService = a.getConnectionService();

        // Set view content
        setContentView(R.layout.splash_page);

        // Set version name
        final TextView versionText = (TextView)findViewById(R.id.version);
        versionText.setText(VersionUtils.getVersionName(this));
        // This is paired with setLoadListener(null) in onDestroy.
        bluetoothManager.setLoadListener(this);

        // On Lollipop, set status bar color
        if (VersionUtils.isLollipop()) {
            final Window w = getWindow();
            // The status bar color takes effect only after translucent status is cleared and
            // system bar backgrounds are drawn.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0xFF102637);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothManager.setLoadListener(null);
        // Removes any SplashRunnable still pending from onHardwareLoaded.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Results whose length differs from the two requested permissions, such as an empty
            // array, are ignored.
            if (grantResults.length == SplashActivity.permissions.length) {
                boolean granted = true;
                for (int permission : grantResults) {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    routeNext();
                }
                else {
                    // If either permission may still show a rationale, help dialog 8 lets the user
                    // retry; otherwise dialog 9 offers the settings screen. The stored status
                    // makes routeNext reopen the same dialog.
                    if (shouldShowRequestPermissionRationale(SplashActivity.permissions[0]) ||
                            shouldShowRequestPermissionRationale(SplashActivity.permissions[1])) {
                        launchState.setStatus(7);
                        openDialog(8);
                    }
                    else {
                        launchState.setStatus(8);
                        openDialog(9);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launch sequence runs on every resume, including the first and after returning from
        // settings.
        routeNext();
    }

}
