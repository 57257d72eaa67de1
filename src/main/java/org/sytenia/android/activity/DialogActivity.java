/*
 * Base activity that keeps the screen on, sends the volume keys to VolumeController, and caches
 * dialogs and popup menus by integer id. Subclasses supply instances through createDialog and
 * createMenu and receive outcomes through the hook methods, which do nothing by default.
 * openDialog and showMenu each build an instance once, store it in a SparseArray created on first
 * use, attach new listeners bound to this activity and show it. The ids of every cached dialog and
 * menu are written to the saved state and reopened on restore. onDestroy dismisses whatever is
 * still showing and drops both caches.
 */
package org.sytenia.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.sytenia.android.dialog.ResultDialog;
import org.sytenia.android.sound.VolumeController;
import org.sytenia.android.popup.PopupDialog;

/**
 * The abstract dialog activity class.
 */
public abstract class DialogActivity extends FragmentActivity {

    // Dialog and menu arrays
    SparseArray dialogs;
    /**
     * Both caches are keyed by id and stay null until first use and again after onDestroy. Package
     * visibility lets MenuDismissListener remove a menu from the cache when it closes.
     */
    SparseArray menus;

    /**
     * MenuEventListener calls this with the menu id and the selected item value.
     */
    protected void onEvent(int id, int event) {}
    protected void onDialogEvent(int id, int event, Object result) {}
    /**
     * Returning null, as this default does, makes showMenu return without caching or showing
     * anything.
     */
    protected PopupDialog createMenu(int id) { return null; }

    /**
     * Show a dialog.
     *
     * @param id The dialog ID.
     */
    protected void openDialog(final int id) {
        // The cache is created on first use, so an activity that never opens a dialog allocates
        // nothing; onDestroy sets it back to null.
        if (dialogs == null) {
            dialogs = new SparseArray();
        }
        final SparseArray dialogs = this.dialogs;
        // A cached instance is reused, so createDialog is not called again for this id until the
        // entry is removed or the cache is cleared.
        ResultDialog dialog = (ResultDialog)dialogs.get(id);
        if (dialog == null) {
            dialog = createDialog(id);
            // When a subclass has no dialog for this id, nothing is cached, so a later call asks
            // createDialog again.
            if (dialog == null) {
                return;
            }
            dialogs.put(id, dialog);
        }
        // Listeners are attached on every open, including for a reused instance, and each one is
        // given this activity.
        dialog.setDismissListener(new DialogDismissListener(this));
        dialog.setCancelListener(new DialogCancelListener(this));
        dialog.setResultListener(new DialogEventListener(this));
        dialog.setActionListener(new DialogStateListener(this));
        dialog.show();
    }

    /**
     * Show a menu.
     *
     * @param id The menu id.
     */
    protected void showMenu(final int id) {
        // This uses the same lazy cache as openDialog, keyed by menu id. MenuDismissListener
        // removes the entry on dismissal, so a dismissed menu is rebuilt through createMenu the
        // next time it is shown.
        if (menus == null) {
            menus = new SparseArray();
        }
        final SparseArray menus = this.menus;
        PopupDialog menu = (PopupDialog)menus.get(id);
        if (menu == null) {
            menu = createMenu(id);
            if (menu == null) {
                return;
            }
            menus.put(id, menu);
        }
        menu.setDismissListener(new MenuDismissListener(this));
        menu.setCancelListener(new MenuCancelListener(this));
        menu.setItemSelectListener(new MenuEventListener(this));
        menu.show();
    }

    /**
     * Create a dialog.
     *
     * @param id The dialog ID.
     * @return The dialog instance.
     */
    protected ResultDialog createDialog(int id) { return null; }

    protected void onDialogDismissed(int id) {}
    protected void onDialogCancelled(int id) {}
    protected void onMenuDismissed(int id) {}
    protected void onMenuCancelled(int id) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clear dialogs and menus.
        SparseArray a = dialogs;
        if (a != null) {
            for (int i = 0, count = a.size(); i < count; i++) {
                ResultDialog d = (ResultDialog)a.valueAt(i);
                // Only dialogs that are showing are dismissed; hidden cached ones are dropped with
                // the array below, so a later openDialog rebuilds them.
                if (d.isShowing()) {
                    d.dismiss();
                }
            }
        }
        dialogs = null;
        a = menus;
        if (a != null) {
            for (int i = 0, count = a.size(); i < count; i++) {
                PopupDialog d = (PopupDialog)a.valueAt(i);
                if (d.isShowing()) {
                    d.dismiss();
                }
            }
        }
        menus = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The volume keys are consumed here by returning true, so the default handling does
            // not run for them; every other key goes to super.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                VolumeController.increaseVolume(this);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                VolumeController.decreaseVolume(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This key must match the one written in onSaveInstanceState. A missing key returns null
        // and leaves the cache untouched.
        int[] ids = savedInstanceState.getIntArray("dialog_ids");
        if (ids != null) {
            final int length = ids.length;
            // A new array sized for the saved ids replaces any existing cache before openDialog
            // refills it through createDialog.
            SparseArray a = new SparseArray(length);
            dialogs = a;
            for (int i = 0; i < length; i++) {
                openDialog(ids[i]);
            }
        }
        ids = savedInstanceState.getIntArray("menu_ids");
        if (ids != null) {
            final int length = ids.length;
            SparseArray a = new SparseArray(length);
            menus = a;
            for (int i = 0; i < length; i++) {
                showMenu(ids[i]);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final SparseArray dialogs = this.dialogs;
        int count;
        // The keys of every cached dialog are saved, whether showing or not. An empty or null
        // cache writes no key, which restore reads as null and skips. For example, a cache holding
        // ids 2 and 0 saves {0, 2} in ascending key order, and restore reopens 0 and then 2.
        if (dialogs != null && (count = dialogs.size()) != 0) {
            final int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = dialogs.keyAt(i);
            }
            outState.putIntArray("dialog_ids", ids);
        }
        final SparseArray menus = this.menus;
        if (menus != null && (count = menus.size()) != 0) {
            final int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = menus.keyAt(i);
            }
            outState.putIntArray("menu_ids", ids);
        }
    }
}
