/*
 * Robolectric tests drive the launcher's apps tab through the app's own start path,
 * AppHost.start(), and act as the user and the system would. Fake robot apps are registered in the
 * shadow package manager, and package broadcasts, clicks, back-key pairs and raw touch events sent
 * to the drag layer play the user's and the system's part. After each action, settle() runs the
 * "launcher-loader" thread's looper and the main looper, so loading and UI updates finish before
 * the assertions read the grid, a tile, a dialog or the launcher database. The field main holds
 * the activity being driven: start() sets it, and tests that rebuild the screen reassign it from
 * the controller. titles() reads the adapter's visible items, while tile() only finds views the
 * grid has laid out.
 */
package org.sytenia.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.dialog.FolderNameDialog;
import org.sytenia.android.dialog.UpgradeDialog;
import org.sytenia.android.dnd.DragLayer;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.android.hardware.RequirementDialog;
import org.sytenia.android.status.Theme;

/** The apps tab as a user runs it, from the app's start (AppHost). */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {
    /**
     * install() stores one of these two ids as an app's org.sytenia.hardware.id meta-data; only
     * the hamster is ever connected, through connectHamster(), so a TURTLE app stays one whose
     * robot is missing.
     */
    private static final String HAMSTER = "kr.dalbevio.physical.hamster";
    private static final String TURTLE = "kr.dalbevio.physical.turtle";

    /**
     * Set by start(); after a configuration change the controller may hold a recreated activity,
     * so those tests assign controller.get() to it again before touching views.
     */
    private MainActivity main;

    /**
     * The third activity has no MAIN plus launcher-category filter and no hardware meta-data, so
     * it must be left out; the expected order puts the App Market entry ahead of the two robot
     * apps.
     */
    @Test
    public void theGridShowsTheMarketAndTheInstalledRobotAppsOnly() {
        install("com.example.draw", "Draw", HAMSTER);
        install("com.example.paint", "Paint", TURTLE);
        // Registered bare, without an intent filter, unlike what install() does.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.example.other", "com.example.other.Other"));
        start();
        assertEquals("[App Market, Draw, Paint]", titles().toString());
    }

    /**
     * Covers the three package broadcasts in turn: a fresh install, an update (EXTRA_REPLACING
     * true) and a removal, each checked right after settle().
     */
    @Test
    public void theGridFollowsInstallsUpdatesAndRemovals() {
        install("com.example.draw", "Draw", HAMSTER);
        start();

        // Registering the package alone tells the launcher nothing; the broadcast below is what
        // makes it reload.
        install("com.example.paint", "Paint", HAMSTER);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.paint", false);
        assertEquals("[App Market, Draw, Paint]", titles().toString());

        // activity() returns the ActivityInfo already registered, so the label changes in place,
        // as an update with a new label would.
        activity("com.example.paint", "Paint").nonLocalizedLabel = "Paint 2";
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.paint", true);
        assertEquals("[App Market, Draw, Paint 2]", titles().toString());

        // Removed from the package manager first, so the reload started by the broadcast no longer
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.draw");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.draw", false);
        assertEquals("[App Market, Paint 2]", titles().toString());
    }

    @Test
    public void aLocaleChangeReloadsTheGrid() {
        install("com.example.draw", "Draw", HAMSTER);
        ActivityController<MainActivity> controller = start();
        activity("com.example.draw", "Draw").nonLocalizedLabel = "Dessin";   // the label in the new language

        // New qualifiers take effect only when the configuration change is delivered, which may
        // recreate the activity; hence main is read from the controller again.
        RuntimeEnvironment.setQualifiers("fr");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        main = controller.get();
        settle();
        assertEquals("[App Market, Dessin]", titles().toString());
    }

    /**
     * The hamster is connected before the tap, so the app's robot is present and the launcher
     * starts the activity without asking.
     */
    @Test
    public void tappingAnAppStartsItWithTheConnectedRobots() {
        install("com.example.draw", "Draw", HAMSTER);
        start();
        connectHamster();

        tile("Draw").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.draw.Draw", started.getComponent().getClassName());
        // The launcher passes the connected robots as an int array extra; only its first entry is
        // checked, against the value 516.
        assertEquals(516, started.getIntArrayExtra("org.sytenia.intent.extra.MODEL_CODE")[0]);
    }

    /**
     * libraryVersion() makes the app report sytenia_library_version "1.1.0", which the launcher
     * must treat as needing a newer launcher than the one running.
     */
    @Test
    public void anAppThatNeedsANewerLauncherOffersTheUpgrade() {
        install("com.example.draw", "Draw", HAMSTER);
        libraryVersion("com.example.draw", "1.1.0");
        start();
        connectHamster();

        tile("Draw").performClick();
        UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_positive).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=org.smartrobot.sytenia.launcher"), started.getData());
    }

    /**
     * Paint needs the turtle while only the hamster is connected, so the first tap must start
     * nothing and show the RequirementDialog instead.
     */
    @Test
    public void anAppWhoseRobotsAreMissingAsksFirstAndRunStartsItAnyway() {
        install("com.example.paint", "Paint", TURTLE);
        start();
        connectHamster();

        tile("Paint").performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        RequirementDialog dialog = (RequirementDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The Run button starts the app despite the missing robot; settle() lets any posted start
        // go through before the check.
        dialog.findViewById(R.id.button_run).performClick();
        settle();
        assertEquals("com.example.paint.Paint",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The proposed name for a second folder gets a number, Folder then Folder2; the folder is
     * renamed from its open panel's title and, once empty, is deleted by a tap in uninstall mode.
     */
    @Test
    public void foldersAreCreatedOpenedRenamedAndDeletedWhenEmpty() {
        start();
        assertEquals("Folder", newFolder());
        assertEquals("Folder2", newFolder());
        assertEquals("[App Market, Folder, Folder2]", titles().toString());

        // Tapping a folder tile opens the folder panel rather than starting anything.
        tile("Folder2").performClick();
        View panel = main.findViewById(R.id.folder);
        TextView title = (TextView) panel.findViewById(R.id.title);
        assertEquals(View.VISIBLE, panel.getVisibility());
        title.performClick();
        FolderNameDialog dialog = (FolderNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Games");
        dialog.findViewById(R.id.button_ok).performClick();
        settle();
        assertEquals("Games", title.getText().toString());
        assertEquals("[App Market, Folder, Games]", titles().toString());
        // The rename must reach the database as well as the grid: a row filtered on _type=1 and
        // the new title has to exist.
        assertEquals("Games", column("_title", "_type=1 AND _title='Games'"));

        // Back closes the open folder panel before anything else.
        back();
        assertEquals(View.GONE, panel.getVisibility());
        uninstallMode();
        // In uninstall mode, a tap on an empty folder removes it from the grid and its row from
        // the database, without any system dialog.
        tile("Games").performClick();
        settle();
        assertEquals("[App Market, Folder]", titles().toString());
        assertNull(column("_title", "_title='Games'"));
    }

    /**
     * NATIVE graphics makes Robolectric draw real pixels into bitmaps, which the check that the
     * folder icon changed after the drops relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dragAndDropMovesAppsAndFoldersAndTheLayoutComesBackOnTheNextStart() {
        install("com.example.draw", "Draw", HAMSTER);
        install("com.example.paint", "Paint", HAMSTER);
        start();
        newFolder();
        newFolder();
        FolderInfo folder = (FolderInfo) tile("Folder").getTag();
        // A copy keeps the pixels of the empty folder's icon, whatever getIcon() later returns,
        // for the comparison after the drops.
        Bitmap emptyIcon = folder.getIcon().copy(Bitmap.Config.ARGB_8888, false);

        drag(tile("Draw"), tile("Folder"));                       // an app onto a folder
        drag(tile("Paint"), tile("Folder2"));
        // After Paint went into Folder2, dropping Folder2 onto Folder moves Paint in and removes
        // Folder2, which leaves Folder with two apps.
        drag(tile("Folder2"), tile("Folder"));                    // a folder onto a folder merges them
        assertEquals("[App Market, Folder]", titles().toString());
        assertEquals(2, folder.size());
        assertFalse(emptyIcon.sameAs(folder.getIcon()));          // the folder's icon shows its apps

        tile("Folder").performClick();                            // an app out of the folder onto the desktop
        settle();
        GridView apps = (GridView) main.findViewById(R.id.folder).findViewById(R.id.apps);
        // The open folder's own grid lists Draw first, which the next line asserts before the
        // drag.
        View draw = apps.getChildAt(0);
        assertEquals("Draw", ((ItemInfo) draw.getTag()).getTitle());
        View grid = main.findViewById(R.id.items);
        // The drop point is relative to the items grid: 5 px from its right edge and 120 px above
        // its bottom, so a 1080 by 1600 grid gives the point (1075, 1480).
        drag(draw, grid, grid.getWidth() - 5, grid.getHeight() - 120);
        assertEquals("[App Market, Folder, Draw]", titles().toString());
        // The database must agree: Paint's row names the folder's item id as its container, and
        // Draw's row, now on the desktop, holds -100.
        assertEquals(String.valueOf(folder.getItemId()), column("_container", "_intent LIKE '%paint%'"));
        assertEquals("-100", column("_container", "_intent LIKE '%draw%'"));

        // A full shutdown and a fresh start leave the layout to come from the database, not from
        // memory.
        restart();
        assertEquals("[App Market, Folder, Draw]", titles().toString());
        FolderInfo loaded = (FolderInfo) tile("Folder").getTag();
        assertEquals(1, loaded.size());
        assertEquals("Paint", ((ItemInfo) loaded.getContents().get(0)).getTitle());
    }

    /**
     * Forty apps, App10 to App49, are more than the grid shows at once, so it has room to scroll
     * while an app is dragged.
     */
    @Test
    public void theGridScrollsWhileAnAppIsDraggedNearItsEdges() {
        for (int i = 10; i < 50; i++) {
            install("com.example.app" + i, "App" + i, HAMSTER);
        }
        start();
        GridView grid = (GridView) main.findViewById(R.id.items);
        View workspace = main.findViewById(R.id.workspace);
        DragLayer layer = (DragLayer) main.findViewById(R.id.drag_layer);
        // The workspace's position in the coordinates the drag layer's touches use; top[1] is its
        // top edge.
        int[] top = layer.getDragController().getLocationOnScreen(workspace);

        // press() holds the finger long enough to start the drag; the move then puts it 10 px
        // above the workspace's bottom edge.
        press(grid.getChildAt(0));
        touch(MotionEvent.ACTION_MOVE, 10, top[1] + workspace.getHeight() - 10);
        // The scroll runs on the main looper's clock, so 500 ms of it has to pass before the first
        // visible position moves past 0.
        idleFor(500);
        assertTrue(grid.getFirstVisiblePosition() > 0);

        // A move through the middle, away from both edges, comes before the move to the top edge,
        // where 1500 ms has to bring the grid back to its start.
        touch(MotionEvent.ACTION_MOVE, 10, top[1] + workspace.getHeight() / 2);
        touch(MotionEvent.ACTION_MOVE, 10, top[1] + 10);               // over the menu bar at the top
        idleFor(1500);
        assertEquals(0, grid.getFirstVisiblePosition());
        // The drag ends with a lift so no drag is still running when the test finishes.
        touch(MotionEvent.ACTION_UP, 10, top[1] + 10);
    }

    /**
     * Uninstall mode gives each tile a running icon animation and a visible remove badge, and a
     * tap asks the system to delete that package instead of starting the app.
     */
    @Test
    public void inUninstallModeTheAppsWobbleAndATapAsksTheSystemToRemoveIt() {
        install("com.example.draw", "Draw", HAMSTER);
        start();
        uninstallMode();
        View draw = tile("Draw");
        assertNotNull(draw.findViewById(R.id.icon).getAnimation());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.remove).getVisibility());
        // the badge draws only a bitmap: its image must be one
        assertTrue(((ImageView) draw.findViewById(R.id.remove)).getDrawable().getIntrinsicWidth() > 0);

        draw.performClick();
        // The delete request is an ACTION_DELETE intent with a package: URI for the tapped app.
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.draw"), delete.getData());

        // The done button ends the mode; the badge must be hidden again after settle().
        main.findViewById(R.id.button_remove_done).performClick();
        settle();
        assertEquals(View.GONE, tile("Draw").findViewById(R.id.remove).getVisibility());

        uninstallMode();
        // In uninstall mode, Back ends the mode instead of finishing the activity, and it also
        // clears the icon animation.
        back();
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, tile("Draw").findViewById(R.id.remove).getVisibility());
        assertNull(tile("Draw").findViewById(R.id.icon).getAnimation());
    }

    /**
     * The open folder and uninstall mode are both entered before the screen is rebuilt and both
     * must still be showing afterwards.
     */
    @Test
    public void uninstallModeAndTheOpenFolderComeBackWhenTheScreenIsRebuilt() {
        ActivityController<MainActivity> controller = start();
        newFolder();
        tile("Folder").performClick();
        uninstallMode();

        // A configuration change to landscape rebuilds the screen; main is taken from the
        // controller afterwards.
        RuntimeEnvironment.setQualifiers("+land");                    // the phone turned
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        main = controller.get();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.folder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_remove_done).getVisibility());
    }

    /**
     * The tile of an app whose robot is missing is drawn at 0.2 alpha, and the market tile shows
     * an update badge until the market is opened once.
     */
    @Test
    public void theLookFollowsTheRobotsTheMarketNewsAndTheTheme() {
        install("com.example.draw", "Draw", HAMSTER);
        start();
        assertEquals(0.2f, tile("Draw").getAlpha(), 0.01f);                // its robot is not connected
        View badge = tile("App Market").findViewById(R.id.update);
        assertEquals(View.VISIBLE, badge.getVisibility());                  // the market was never opened

        connectHamster();
        assertEquals(1.0f, tile("Draw").getAlpha(), 0.01f);
        tile("App Market").performClick();
        settle();
        assertEquals(View.GONE, tile("App Market").findViewById(R.id.update).getVisibility());

        ArrayList themes = AppHost.app().getThemeManager().getThemes();
        // Picks a theme other than the current one: if the current theme is at index 0 it takes 1,
        // otherwise 0, so at least two themes are needed.
        int other = themes.indexOf(AppHost.app().getThemeManager().getTheme()) == 0 ? 1 : 0;
        AppHost.app().getThemeManager().selectTheme(other);
        settle();
        Theme theme = (Theme) themes.get(other);
        // The new theme must reach both the menu bar's background colour and a tile's title text
        // colour.
        assertEquals(theme.getBackgroundColor(),
                ((ColorDrawable) main.findViewById(R.id.menu_bar).getBackground()).getColor());
        assertEquals(theme.getTextColor(), ((TextView) tile("Draw").findViewById(R.id.title)).getCurrentTextColor());
    }

    // ---- the user's and the system's part

    private ActivityController<MainActivity> start() {
        // AppHost starts the app and returns the activity controller; settle() lets the first load
        // finish before any test reads the grid.
        ActivityController<MainActivity> controller = AppHost.start();
        main = controller.get();
        settle();
        return controller;
    }

    /** The app stops (MainActivity's exit: the application shuts down) and starts again. */
    private void restart() {
        // Shuts the application down first, so the following start builds everything again, from
        // the database among others.
        AppHost.app().shutdown();
        start();
    }

    /** Installs a robot app: an activity with MAIN + the robot-app category, its robots in its meta-data. */
    private static void install(String pkg, String name, String hardware) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity's class name is the package plus "." plus the name, such as
        // com.example.draw.Draw, which the started intents are checked against.
        ComponentName component = new ComponentName(pkg, pkg + "." + name);
        // If the component is already registered, its existing ActivityInfo comes back, so the
        // label and meta-data set below replace the earlier ones.
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = name;
        info.metaData = new Bundle();
        info.metaData.putString("org.sytenia.hardware.id", hardware);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory("org.sytenia.intent.category.LAUNCHER");
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Returns the ActivityInfo already registered for that component, letting a test change its
     * label in place before a broadcast or reload.
     */
    private static ActivityInfo activity(String pkg, String name) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        return pm.addActivityIfNotPresent(new ComponentName(pkg, pkg + "." + name));
    }

    /** The app's string resource sytenia_library_version. */
    private static void libraryVersion(String pkg, String version) {
        Resources own = RuntimeEnvironment.getApplication().getResources();
        // ShadowPackageManager.resources holds, per package name, the Resources the launcher gets
        // when it reads that app's resources; this one is built on the test app's own assets,
        // metrics and configuration.
        ShadowPackageManager.resources.put(pkg, new Resources(own.getAssets(), own.getDisplayMetrics(),
                own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Only the name sytenia_library_version resolves to a nonzero id; any other name
                // gets 0, the value getIdentifier uses for a missing resource.
                return "sytenia_library_version".equals(name) ? 0x7f990001 : 0;
            }

            @Override
            public String getString(int id) {
                // Every string id returns the version, whatever id is passed.
                return version;
            }
        });
    }

    private void broadcast(String action, String pkg, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // EXTRA_REPLACING tells an update (true) from a fresh install or a final removal (false),
        // as in Android's own package broadcasts.
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    /** A hamster found and connected: handed to the launcher's robot manager. */
    private void connectHamster() {
        // The registry builds the HardwareItem from a Bluetooth device at a fixed address; handing
        // it to the device scanner is what makes the launcher see a connected robot.
        HardwareItem hamster = HardwareTypeRegistry.createDevice(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), 0x0401);
        AppHost.app().getDeviceScanner().connectHardware(hamster);
        settle();
    }

    private void back() {
        // A down and an up event are both sent because an Activity acts on the back key when it
        // comes up after a tracked down.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Taps "remove apps". The wobble never ends: from here on the frames run only as the clock is moved on. */
    private void uninstallMode() {
        // Paused before the tap, so the animation the tap starts is already under the clock's
        // control when settle() runs.
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.button_remove_app).performClick();
        settle();
    }

    /** Taps "new folder" and confirms the proposed name; returns that name. */
    private String newFolder() {
        main.findViewById(R.id.button_new_folder).performClick();
        FolderNameDialog dialog = (FolderNameDialog) ShadowDialog.getLatestDialog();
        // The proposed name is read before OK is pressed, since the dialog is dismissed once it is
        // confirmed.
        String name = ((EditText) dialog.findViewById(R.id.name)).getText().toString();
        dialog.findViewById(R.id.button_ok).performClick();
        settle();
        return name;
    }

    private void drag(View from, View onto) {
        // Drops at the centre of the target view.
        drag(from, onto, onto.getWidth() / 2, onto.getHeight() / 2);
    }

    /** Long-presses a view, moves the finger to (x, y) within another view and lifts it. */
    private void drag(View from, View onto, int x, int y) {
        // Target coordinates are taken before the press, while the views are where the layout put
        // them.
        int[] at = layerLocation(onto);
        press(from);
        // A move 10 px to the left of the drop point, then one onto it, gives the drag controller
        // motion that ends over the target; for a drop point of (300, 400) the moves are (290,
        // 400) and (300, 400), and the lift is at (300, 400).
        touch(MotionEvent.ACTION_MOVE, at[0] + x - 10, at[1] + y);
        touch(MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y);
        touch(MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
        settle();
    }

    /** Puts the finger on a view and holds it: a long press. */
    private void press(View view) {
        int[] at = layerLocation(view);
        // The touch goes down at the view's centre; 1000 ms on the main looper's clock is longer
        // than Android's long-press timeout, so the long press fires.
        touch(MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        idleFor(1000);
    }

    private int[] layerLocation(View view) {
        // The drag controller's screen location is used because every touch is dispatched to the
        // drag layer in those coordinates.
        return ((DragLayer) main.findViewById(R.id.drag_layer)).getDragController().getLocationOnScreen(view);
    }

    private void touch(int action, int x, int y) {
        // Under Robolectric, uptimeMillis follows the main looper's clock, so event times stay in
        // step with idleFor().
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        main.findViewById(R.id.drag_layer).dispatchTouchEvent(event);
        // Recycling returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock on by ms and runs whatever messages fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the launcher's worker thread and the main thread. */
    private static void settle() {
        // Three rounds, because work can pass back and forth: the loader may post results to the
        // main thread, whose handling can queue more loader work.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The launcher's worker is found by its thread name; every other background looper
                // is left alone.
                if ("launcher-loader".equals(looper.getThread().getName())) {
                    shadowOf(looper).idle();
                }
            }
            idleFor(20);
        }
    }

    private ArrayList titles() {
        GridView grid = (GridView) main.findViewById(R.id.items);
        ArrayList titles = new ArrayList();
        // Reads the adapter rather than the child views, so tiles scrolled off screen count too;
        // items whose isVisible() is false are skipped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ItemInfo item = (ItemInfo) grid.getAdapter().getItem(i);
            if (item.isVisible()) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    private View tile(String title) {
        GridView grid = (GridView) main.findViewById(R.id.items);
        // Only children the grid has laid out are searched, so a tile scrolled out of view is not
        // found; the AssertionError message then lists the visible titles.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (title.equals(((ItemInfo) child.getTag()).getTitle())) {
                return child;
            }
        }
        throw new AssertionError("no tile " + title + " in " + titles());
    }

    private static String column(String column, String where) {
        // Queries the launcher database for one column with the given filter; the first row's
        // value is returned, or null when no row matches, and the cursor is closed in every case.
        Cursor cursor = LauncherModel.database.query(new String[] {column}, where, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
