/*
 * Home screen activity that hosts a three-page ViewPager with tab buttons and a drag-and-drop
 * layer. A logo gives way to a progress view while hardware is active. handleState reads the
 * application-wide flow state counter and, depending on its value, forwards to SplashActivity or
 * ScanningActivity, starts hardware connections, or shuts the application down. Callbacks from the
 * device scanner and the theme manager feed updateProgress and applyTheme. A preference flag is
 * set in onCreate and cleared in onDestroy; when it is still set at the next start, that run is
 * treated as abnormal and Bluetooth power is turned off.
 */
package org.sytenia.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.sytenia.android.application.IntCounter;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.bluetooth.BluetoothPowerManager;
import org.sytenia.android.compat.VersionUtils;
import org.sytenia.android.dialog.ExitDialog;
import org.sytenia.android.dialog.ResultDialog;
import org.sytenia.android.dnd.DragController;
import org.sytenia.android.dnd.DragLayer;
import org.sytenia.android.dnd.DragSpace;
import org.sytenia.android.hardware.HardwareManager;
import org.sytenia.android.status.Theme;
import org.sytenia.android.status.ThemeListener;
import org.sytenia.android.status.ThemeManager;
import org.sytenia.android.manager.HardwareListener;
import org.sytenia.android.market.UpdateLauncher;
import org.smartrobot.sytenia.launcher.R;

/**
 * The main activity class.
 */
public final class MainActivity extends TitleBarActivity implements View.OnClickListener, HardwareListener, ThemeListener {

    /**
     * These titles are indexed by tab position 0 to 2, matching the pager pages chosen in onClick
     * and the cases in selectTab; currentTab starts at 1, the middle page.
     */
    private static final int[] titleIds = {R.string.title_hardwares, R.string.title_apps, R.string.title_settings};

    // The application instance
    private SyteniaApplication application;

    // Hardware manager instances
    private HardwareManager bluetoothManager;
    private org.sytenia.android.manager.HardwareManager deviceScanner;

    // Drag-and-drop and views
    private DragController dragController;
    private View logoView;
    private View progressView;
    private TextView progressTitle;

    // View pager
    private ViewPager pager;

    // Tab buttons
    private ImageButton hardwaresButton;
    private ImageButton appsButton;
    private ImageButton settingsButton;

    // Other instances
    private ThemeManager themeManager;
    /**
     * This flow state is shared with SplashActivity and ScanningActivity, which change it;
     * handleState reads it when this activity is created or receives a new intent.
     */
    private IntCounter flowState;

    // Selected tab
    int currentTab = 1;

    // Set status bar and title bar's colors from appearance object.
    private void applyTheme(Theme theme) {
        setStatusBarColor(theme.getStatusBarColor());
        setTitleBarColor(theme.getTitleBarColor());
    }

    // Handle activity navigation depending on current state.
    private void handleState() {
        // States 0 to 2 go to the splash screen, and states 3 to 7, 9 and 10 go to scanning, both
        // without a transition animation. Any other value, such as 8, 12 to 14 or 16, does
        // nothing.
        switch (flowState.get()) {
            case 0:
            case 1:
            case 2:
                startActivity(new Intent(this, SplashActivity.class));
                overridePendingTransition(0, 0);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
                startActivity(new Intent(this, ScanningActivity.class));
                overridePendingTransition(0, 0);
                break;
            case 11:
                // With saved hardware, connections start from index 0 and the state stays 11. With
                // none, the flow moves to 16; for example, a count of 0 sets 16 and starts
                // nothing.
                final int count = deviceScanner.getHardwareCount();
                if (count > 0) {
                    flowState.set(11);
                    bluetoothManager.reindexHardware(0);
                    deviceScanner.startConnections();
                }
                else {
                    flowState.set(16);
                }
                break;
            case 15:
                // State 15 is only advanced to 16 here, with no navigation.
                flowState.set(16);
                break;
            case 17:
                // SplashActivity.openMainActivity sets 17 just before starting this activity, so
                // reaching 17 here shuts the application down.
                finishApp();
                break;
        }
    }

    // Finish the application.
    private void finishApp() {
        // Application-level shutdown runs before this activity finishes.
        application.shutdown();
        finish();
    }

    // Select a tab.
    final void selectTab(int index) {
        // An index outside 0 to 2 throws from the titleIds lookup before any button image changes.
        setTitleResource(titleIds[index]);
        switch (index) {
            case 0:
                hardwaresButton.setImageResource(R.drawable.ic_titlebar_hardwares_on);
                appsButton.setImageResource(R.drawable.ic_titlebar_apps_off);
                settingsButton.setImageResource(R.drawable.ic_titlebar_settings_off);
                break;
            case 1:
                hardwaresButton.setImageResource(R.drawable.ic_titlebar_hardwares_off);
                appsButton.setImageResource(R.drawable.ic_titlebar_apps_on);
                settingsButton.setImageResource(R.drawable.ic_titlebar_settings_off);
                break;
            case 2:
                hardwaresButton.setImageResource(R.drawable.ic_titlebar_hardwares_off);
                appsButton.setImageResource(R.drawable.ic_titlebar_apps_off);
                settingsButton.setImageResource(R.drawable.ic_titlebar_settings_on);
                break;
        }
    }

    // Update progress view.
    private void updateProgress(int value) {
        // The value is passed straight to hasActiveHardware. Callers supply either listener flags
        // or the Bluetooth manager's mode.
        if (deviceScanner.hasActiveHardware(value)) {
            logoView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }
        else {
            logoView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
        final int state = flowState.get();
        // Only states 12 to 14 set the progress title; any other state leaves the previous text in
        // place.
        switch (state) {
            case 12:
                progressTitle.setText("");
                break;
            case 13:
                progressTitle.setText(R.string.title_bluetooth_on);
                break;
            case 14:
                progressTitle.setText(R.string.title_connecting);
                break;
        }
    }

    @Override
    protected void onDialogEvent(int id, int event, Object result) {
        switch (id) {
            case 0:
                // Exit dialog 0 with event 1 ends the application; any other event leaves it
                // running.
                if (event == 1) {
                    finishApp();
                }
                break;
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        applyTheme(theme);
        // After every theme change the pager returns to the middle page without animation.
        pager.setCurrentItem(1, false);
    }

    @Override
    public void onValueUpdated(int flags, int type) {
        updateProgress(flags);
    }

    @Override
    protected ResultDialog createDialog(int id) {
        ResultDialog dialog = null;
        switch (id) {
            case 0:
                dialog = ExitDialog.create(this, id);
                break;
        }
        return dialog;
    }

    /**
     * Get drag controller.
     *
     * @return The drag controller instance.
     */
    public DragController getDragController() { return dragController; }

    @Override
    protected void onDialogCancelled(int id) {
        switch (id) {
            case 0:
                // Cancelling the exit dialog re-runs handleState, so navigation continues from the
                // current flow state.
                handleState();
                break;
        }
    }

    @Override
    public void onHardwareChanged(int flags) {
        updateProgress(flags);
    }

    @Override
    public void onBackPressed() {
        final int state = flowState.get();
        // In state 17 the back key exits directly; in any other state the exit dialog asks first.
        if (state == 17) {
            finishApp();
        }
        else {
            openDialog(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab button moves the pager to its page, 0 to 2, with the default animation.
        switch (v.getId()) {
            case R.id.button_hardwares:
                pager.setCurrentItem(0);
                break;
            case R.id.button_apps:
                pager.setCurrentItem(1);
                break;
            case R.id.button_settings:
                pager.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both update checks are started before the application objects are read.
        VersionUtils.startUpdateCheck(this);
        UpdateLauncher.startCheck(this);

        // Initialize properties
        final SyteniaApplication a = (SyteniaApplication)getApplication();
        this.application = a;
        // All four managers come from the application object, so they are the same instances that
        // SplashActivity and ScanningActivity use.
        this.flowState = a.getStateManager();
        this.themeManager = a.getThemeManager();
        this.deviceScanner = a.getDeviceScanner();
        this.bluetoothManager = a.getBluetoothManager();

        // Start services
        a.startServices();

        // Add handler
        deviceScanner.addListener(this);
        // Both registrations are matched by removeListener calls in onDestroy.
        themeManager.addListener(this);

        // Set content view
        setContentView(R.layout.main_page);

        // Get views
        final DragSpace space = (DragSpace)findViewById(R.id.drag_space);
        final DragLayer layer = (DragLayer)findViewById(R.id.drag_layer);
        logoView = findViewById(R.id.logo_title);
        progressView = findViewById(R.id.progress);
        progressTitle = (TextView)findViewById(R.id.progress_title);

        // Get tab buttons
        settingsButton = (ImageButton)findViewById(R.id.button_settings);
        appsButton = (ImageButton)findViewById(R.id.button_apps);
        hardwaresButton = (ImageButton)findViewById(R.id.button_hardwares);
        settingsButton.setOnClickListener(this);
        appsButton.setOnClickListener(this);
        hardwaresButton.setOnClickListener(this);

        // Initialize drag controller
        dragController = layer.getDragController();
        // The controller taken from the drag layer is bound to the drag space view and exposed to
        // others through getDragController.
        dragController.setDragSpace(space);

        // Get view pager and set adapter
        final ViewPager pager = (ViewPager)findViewById(R.id.pager);
        this.pager = pager;
        pager.setOnPageChangeListener(new PageChangeListener(this));
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        // Check abnormal termination
        final SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is still true only if an earlier run set it in onCreate and never reached
        // onDestroy. This check must come before the write below, or it would always see true.
        if (prf.getBoolean("runtime_abend", false)) {
            BluetoothPowerManager.disable();
        }

        // Set selected tab index
        pager.setCurrentItem(currentTab, false);

        // Set status bar and title bar colors
        applyTheme(themeManager.getTheme());

        // Set title string
        selectTab(currentTab);

        // Set abnormal termination flag
        SharedPreferences.Editor ed = prf.edit();
        ed.putBoolean("runtime_abend", true);
        // commit writes the flag synchronously. handleState runs after it, as the last step, once
        // views, theme and listeners are ready, because it may start another activity or end the
        // application.
        ed.commit();

        // Handle current state
        handleState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceScanner.removeListener(this);
        themeManager.removeListener(this);

        // Clear abnormal termination flag
        final SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The flag is reset on a normal destroy so that the next onCreate does not treat this run
        // as abnormal.
        ed.putBoolean("runtime_abend", false);
        ed.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back with a new intent, state routing runs again, so a
        // state such as 17 set elsewhere can end the application.
        handleState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If hardware manager is running, then pause it.
        if (deviceScanner.isStopped()) {
            bluetoothManager.reindexHardware(0);
            deviceScanner.startConnections();
        }

        // Update progress view
        updateProgress(bluetoothManager.getMode());
    }

}
