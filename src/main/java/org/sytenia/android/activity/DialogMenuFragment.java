/*
 * Base fragment that lets subclasses show numbered dialogs and popup menus and carries them across
 * view recreation. showDialog and showMenu look up a cached instance by id, ask the createDialog
 * or createMenu hook for one when none is cached, store it, attach adapter listeners that route
 * callbacks back to the on… hooks, and show it. onSaveInstanceState stores only the ids.
 * restoreState runs from onCreateView after createView and shows each saved id again, so the hooks
 * rebuild the instances. onDestroyView dismisses whatever is still showing and drops both caches.
 */
package org.sytenia.android.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.sytenia.android.dialog.ResultDialog;
import org.sytenia.android.popup.PopupDialog;

public abstract class DialogMenuFragment extends android.support.v4.app.Fragment {
    /**
     * Open dialogs keyed by id. Null until the first showDialog or a restore, and reset to null in
     * onDestroyView. It is package-visible so the dialog dismiss listener can remove entries.
     */
    SparseArray dialogs;
    /**
     * Open popup menus keyed by id, in the same way. The menu dismiss listener removes entries.
     */
    SparseArray menus;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle state) {
        View view = createView(layoutInflater, viewGroup);
        // Only a recreated fragment receives a bundle, so on first creation nothing is restored.
        if (state != null) {
            restoreState(state);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        int[] ids;
        super.onSaveInstanceState(bundle);
        if (dialogs != null) {
            int count = dialogs.size();
            // An empty cache writes no key, so restoreState later reads null and leaves the field
            // null.
            if (count != 0) {
                ids = new int[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = dialogs.keyAt(i);
                }
                bundle.putIntArray("dialog_ids", ids);
            }
        }
        if (menus != null) {
            int count = menus.size();
            if (count != 0) {
                ids = new int[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = menus.keyAt(i);
                }
                bundle.putIntArray("menu_ids", ids);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        int count;
        int i;
        // Every showing instance is dismissed before both caches are discarded, so none stays on
        // screen after the view is gone.
        if (dialogs != null) {
            count = dialogs.size();
            for (i = 0; i < count; i++) {
                ResultDialog dialog = (ResultDialog) dialogs.valueAt(i);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        dialogs = null;
        if (menus != null) {
            count = menus.size();
            for (i = 0; i < count; i++) {
                PopupDialog menu = (PopupDialog) menus.valueAt(i);
                if (menu.isShowing()) {
                    menu.dismiss();
                }
            }
        }
        menus = null;
    }

    protected abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup);

    /**
     * Returning null means no dialog exists for this id. showDialog then returns null and caches
     * nothing.
     */
    protected ResultDialog createDialog(int id) {
        return null;
    }

    protected void onDialogDismissed(int id) {
    }

    protected void onDialogCancelled(int id) {
    }

    protected void onDialogEvent(int id, int action, Object data) {
    }

    protected PopupDialog createMenu(int id) {
        return null;
    }

    protected void onMenuDismissed(int id) {
    }

    protected void onMenuCancelled(int id) {
    }

    protected void onMenuEvent(int id, int item) {
    }

    /**
     * A cached instance is reused, so createDialog runs once per id until a dismissal removes that
     * entry. The listeners are attached again on every call, including for a reused instance.
     */
    protected ResultDialog showDialog(int id) {
        if (dialogs == null) {
            dialogs = new SparseArray();
        }
        SparseArray dialogs = this.dialogs;
        ResultDialog dialog = (ResultDialog) dialogs.get(id);
        if (dialog == null) {
            dialog = createDialog(id);
            if (dialog == null) {
                return null;
            }
            dialogs.put(id, dialog);
        }
        dialog.setDismissListener(new FragmentDialogDismissListener(this));
        dialog.setCancelListener(new FragmentDialogCancelListener(this));
        dialog.setResultListener(new FragmentDialogEventListener(this));
        dialog.setActionListener(new FragmentDialogStateListener(this));
        dialog.show();
        return dialog;
    }

    protected PopupDialog showMenu(int id) {
        if (menus == null) {
            menus = new SparseArray();
        }
        SparseArray menus = this.menus;
        PopupDialog menu = (PopupDialog) menus.get(id);
        if (menu == null) {
            menu = createMenu(id);
            if (menu == null) {
                return null;
            }
            menus.put(id, menu);
        }
        menu.setDismissListener(new FragmentMenuDismissListener(this));
        menu.setCancelListener(new FragmentMenuCancelListener(this));
        menu.setItemSelectListener(new FragmentMenuEventListener(this));
        menu.show();
        return menu;
    }

    protected void restoreState(Bundle bundle) {
        int i;
        int[] ids = bundle.getIntArray("dialog_ids");
        if (ids != null) {
            int count = ids.length;
            // The map is presized to the saved count and starts empty, so each showDialog below
            // calls createDialog. For example, saved ids {3, 7} recreate and show dialogs 3 and 7
            // in that order.
            dialogs = new SparseArray(count);
            for (i = 0; i < count; i++) {
                showDialog(ids[i]);
            }
        }
        int[] menuIds = bundle.getIntArray("menu_ids");
        if (menuIds != null) {
            int count = menuIds.length;
            menus = new SparseArray(count);
            for (i = 0; i < count; i++) {
                showMenu(menuIds[i]);
            }
        }
    }
}
