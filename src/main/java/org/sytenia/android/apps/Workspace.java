/*
 * Runs the apps desktop: a grid of app and folder items, a menu bar with new-folder, remove and
 * done buttons, and an embedded Folder panel. The item list is shared with DesktopItemAdapter, is
 * changed only while synchronized on itself, and is re-sorted with itemComparator after each
 * addition, load or rename. onItemsLoaded fills the list, binds hardware state, applies theme
 * paint and replays any saved state. attach registers the view with the drag controller, which
 * makes it both a drop target for apps from other sources and an auto-scroller near its top and
 * bottom edges. Back leaves edit mode 1 or closes the folder.
 */
package org.sytenia.android.apps;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.compat.NameUtils;
import org.sytenia.android.dnd.DragController;
import org.sytenia.android.dnd.DragEvent;
import org.sytenia.android.dnd.DragListener;
import org.sytenia.android.dnd.DropListener;
import org.sytenia.android.dnd.DropTarget;
import org.sytenia.android.hardware.HardwareListener;
import org.sytenia.android.manager.HardwareManager;
import org.sytenia.android.manager.ModelListener;
import org.sytenia.android.status.Theme;
import org.sytenia.android.widget.ScalableRelativeLayout;
import org.sytenia.android.widget.ScaleHelper;
import org.smartrobot.sytenia.launcher.R;

public final class Workspace extends ScalableRelativeLayout implements View.OnClickListener, ItemsCallback, ModelListener, DragListener, DropListener, DropTarget, HardwareListener {
    static final int scrollMargin = ScaleHelper.toPixels(5.0f);
    static final Collator collator = Collator.getInstance();
    /**
     * The single ordering used for every sort of the item list.
     */
    static final Comparator itemComparator = new ItemComparator();
    /**
     * Height of the bands at the top and bottom of the view that trigger auto-scroll during a
     * drag.
     */
    private static final int menuBarHeight = ScaleHelper.toPixels(48.0f);
    /**
     * Shared with DesktopItemAdapter; every change in this file other than the hardware helpers
     * happens inside synchronized(items), and those helpers are only called while their callers
     * hold it.
     */
    private final ArrayList items = new ArrayList();

    DragController dragController;
    AppsFragment fragment;
    GridView gridView;
    Folder folder;
    /**
     * Package-private and never assigned in this file; onDrop reads it and then clears it.
     */
    ItemInfo draggedItem;

    private final GridAutoScroller scrollHandler = new GridAutoScroller(this);
    /**
     * deviceScanner supplies connected-hardware lists, while bluetoothManager supplies the current
     * mode and the registered lists per mode.
     */
    private HardwareManager deviceScanner;
    private org.sytenia.android.hardware.HardwareManager bluetoothManager;

    private DesktopItemAdapter adapter;
    /**
     * Saved state that is applied once, on the next onItemsLoaded, and then dropped.
     */
    private Bundle pendingState;
    private Theme theme;
    private View menuBar;
    private View newFolderButton;
    private View removeAppButton;
    private View removeDoneButton;

    /**
     * 0 is normal mode and 1 is the mode entered from the remove button; only these two values are
     * set in this file.
     */
    private int editMode;
    /**
     * Screen Y bounds computed in onDragBegin; onDragMove compares the pointer against them.
     */
    private int dragEdgeTop;
    private int dragEdgeBottom;

    public Workspace(Context context) {
        super(context);
        init();
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Workspace(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Only folders receive the theme paint and a rebuilt icon; app items are left as they are.
     * Requires a non-null theme, which onItemsLoaded takes from the last applyTheme call.
     */
    private void applyPaint(Theme theme) {
        Paint paint = theme.getPaint();
        synchronized (items) {
            ArrayList arr = items;
            for (int i = arr.size() - 1; i >= 0; i--) {
                ItemInfo item = (ItemInfo) arr.get(i);
                if (item instanceof FolderInfo) {
                    FolderInfo folderInfo = (FolderInfo) item;
                    folderInfo.setOverlayPaint(paint);
                    folderInfo.updateIcon();
                }
            }
        }
    }

    /**
     * Takes no lock itself: onItemsLoaded and onModelChanged call it while already holding the
     * items lock. Null entries are skipped.
     */
    private void bindConnectedHardware(int mode) {
        HardwareList connected = deviceScanner.getHardwareList(mode);

        ArrayList arr = items;
        for (int i = arr.size() - 1; i >= 0; i--) {
            ItemInfo item = (ItemInfo) arr.get(i);
            if (item != null) {
                item.bind(connected);
            }
        }
    }

    private void init() {
        setAlwaysDrawnWithCacheEnabled(false);
        setHapticFeedbackEnabled(false);
        setFocusableInTouchMode(true);
    }

    /**
     * Like bindConnectedHardware, this relies on the caller holding the items lock and skips null
     * entries.
     */
    private void prepareItems(int mode) {
        HardwareList registered = bluetoothManager.getListByMode(mode);
        ArrayList arr = items;
        Context context = getContext();
        for (int i = arr.size() - 1; i >= 0; i--) {
            ItemInfo item = (ItemInfo) arr.get(i);
            if (item != null) {
                item.prepare(context, registered);
            }
        }
    }

    void refresh() {
        adapter.notifyDataSetChanged();
    }

    void renameFolder(long folderId, String title) {
        // An unknown id returns quietly without touching the panel or the model.
        FolderInfo item = LauncherModel.getFolderById(folderId);
        if (item == null) return;

        item.setTitle(title);

        Folder folder = this.folder;
        // The panel re-reads the title from whichever folder it has bound, even when it is closed.
        folder.refreshTitle();

        LauncherModel.updateItem(item);

        synchronized (items) {
            // Re-sorted so that the renamed folder takes its place under itemComparator before the
            // grid redraws.
            Collections.sort(items, itemComparator);
        }
        refresh();
    }

    void saveState(Bundle outState) {
        if (outState == null) return;

        outState.putInt("edit_mode", editMode);

        // -1 records that no folder was open; onItemsLoaded reads both keys back once the Bundle
        // is passed to setPendingState.
        long folderId = -1;
        Folder folder = this.folder;
        if (folder.isOpen()) {
            FolderInfo folderInfo = folder.getFolderInfo();
            if (folderInfo != null) {
                folderId = folderInfo.getItemId();
            }
        }
        outState.putLong("folder_id", folderId);
    }

    @Override
    public void onItemsLoaded(ArrayList result) {
        synchronized (items) {
            // The list is replaced rather than merged, so items missing from result disappear from
            // the grid.
            items.clear();
            items.addAll(result);

            Collections.sort(items, itemComparator);

            ArrayList arr = items;
            for (int i = 0; i < arr.size(); i++) {
                ItemInfo item = (ItemInfo) arr.get(i);
                item.setVisible(true);
            }
            // Hardware binding and preparation both use the mode read once here, under the same
            // lock as the list rebuild.
            int mode = bluetoothManager.getMode();
            bindConnectedHardware(mode);
            prepareItems(mode);
        }

        applyPaint(theme);

        // Without saved state, an open folder re-reads its contents because the loaded items may
        // differ from what it showed.
        if (pendingState == null) {
            if (folder.isOpen()) {
                folder.refreshItems();
            }
            refresh();

        } else {
            int modeId = pendingState.getInt("edit_mode", 0);
            long folderId = pendingState.getLong("folder_id", -1);

            // Cleared before it is applied, so the saved state takes effect only for this load.
            pendingState = null;

            setEditMode(modeId);

            // For example, saved values 1 and 42 restore edit mode 1 and reopen folder 42; if that
            // folder no longer exists, getFolderById returns null and the panel stays as it was.
            if (folderId != -1) {
                FolderInfo folder = LauncherModel.getFolderById(folderId);
                if (folder != null) this.folder.bind(folder);
            }

            refresh();
        }
    }

    /**
     * Must run after onFinishInflate, because it uses folder and gridView. The view registers
     * itself both as a drag listener and as a drop target, and the grid is the view the controller
     * scrolls.
     */
    void attach(AppsFragment target, DragController dragController, HardwareManager deviceScanner, org.sytenia.android.hardware.HardwareManager bluetoothManager) {
        fragment = target;

        this.dragController = dragController;
        this.deviceScanner = deviceScanner;
        this.bluetoothManager = bluetoothManager;

        folder.setFragment(target);
        folder.setDragController(dragController);

        dragController.addDragListener(this);
        dragController.setScrollView(gridView);
        dragController.start();
        dragController.enable();
        dragController.addDropTarget(this);
    }

    void removeItem(FolderInfo folder, View sourcePage) {
        // Only removable folders are deleted, in the model first and then from the list; any other
        // input is ignored.
        if (folder != null && folder.isRemovable()) {
            LauncherModel.removeItem(folder);

            synchronized (items) {
                items.remove(folder);
            }

            if (sourcePage instanceof DropTarget) {
                dragController.removeDropTarget((DropTarget) sourcePage);
            }

            refresh();
        }
    }

    @Override
    public void onDragEnter(DragEvent event) {
    }

    @Override
    public void onDragOver(DragEvent event) {
    }

    @Override
    public void onDragExit(DragEvent event) {
    }

    @Override
    public void onDragDone(DragEvent event) {
    }

    @Override
    public void onDrop(DragEvent event, boolean consume) {
        ItemInfo targetItem = draggedItem;
        draggedItem = null;

        if (targetItem != null) {
            // The item leaves the list only when another target consumed the drop; dropping it
            // back here keeps it.
            if (consume && event.target != this) {
                synchronized (items) {
                    items.remove(targetItem);
                }
            }
            targetItem.setVisible(true);
            setEditMode(0);
            // Ends edit mode and redraws both the desktop grid and any open folder.
            refreshAll();
        }
    }

    @Override
    public void onDragFinished(DragEvent event) {
    }

    void applyTheme(Theme theme) {
        // Stored for later use by onItemsLoaded and by new folders created in onClick. Needs the
        // views from onFinishInflate.
        this.theme = theme;

        applyPaint(theme);

        menuBar.setBackgroundColor(theme.getBackgroundColor());

        int buttonRes = theme.getButtonBackgroundRes();
        newFolderButton.setBackgroundResource(buttonRes);
        removeAppButton.setBackgroundResource(buttonRes);
        removeDoneButton.setBackgroundResource(buttonRes);

        adapter.setTheme(theme);

        folder.setTheme(theme);

        refresh();
    }

    void refreshAll() {
        adapter.notifyDataSetChanged();

        Folder folder = this.folder;
        if (folder.isOpen()) {
            folder.notifyDataChanged();
        }
    }

    @Override
    public void onModelChanged(int modelId) {
        synchronized (items) {
            // The id received is passed as the mode argument for the connected-hardware lookup.
            bindConnectedHardware(modelId);
        }
        refreshAll();
    }

    void setPendingState(Bundle savedState) {
        this.pendingState = savedState;
    }

    @Override
    public void onModeChanged(int mode) {
        synchronized (items) {
            prepareItems(mode);
        }
        refreshAll();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean folderShown = folder.isOpen();
            // Back is intercepted only in edit mode 1 or while the folder is open; otherwise it
            // goes to the superclass.
            if (editMode == 1 || folderShown) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    // Tracking starts on the first down press and the action runs only on an
                    // uncancelled up press that was tracked, so a Back press begun elsewhere does
                    // nothing here.
                    if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        state.startTracking(event, this);
                        return true;
                    } else if (action == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                        // Leaving edit mode takes priority: with both conditions true, the first
                        // Back press ends edit mode and a second one closes the folder.
                        if (editMode == 1) {
                            setEditMode(0);
                            refreshAll();
                            return true;
                        } else if (folderShown) {
                            folder.close();
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean canAcceptDrop(DragEvent event) {
        View sourcePage = event.view;
        // Accepts only AppItem tags from a drag that did not start in this view; the event must
        // carry a view.
        return event.source != this && sourcePage.getTag() instanceof AppItem;
    }

    @Override
    public void onDropItem(DragEvent event) {
        View source = event.view;
        Object o = source.getTag();
        // Repeats the acceptance test, so a drop delivered without canAcceptDrop still ignores
        // items from this view and non-app tags.
        if (event.source == this || !(o instanceof AppItem)) return;

        AppItem item = (AppItem) o;

        synchronized (items) {
            items.add(item);
            Collections.sort(items, itemComparator);
        }

        // Placed under the same container id, -100, that onClick uses for new folders.
        LauncherModel.placeItem(item, -100L);

        refresh();
    }

    @Override
    public void onDragBegin(DragEvent event) {
        // For example, if the view's top is at screen y 200, its height is 1000 and menuBarHeight
        // is 96 px, the edges become 296 and 1104.
        dragEdgeTop = dragController.getLocationOnScreen(this)[1] + menuBarHeight;
        dragEdgeBottom = dragController.getLocationOnScreen(this)[1] + getHeight() - menuBarHeight;
    }

    @Override
    public void onDragEnd(DragEvent event) {
        scrollHandler.stopScroll();
    }

    @Override
    public void onDragMove(DragEvent event) {
        // Above the top edge scrolls with direction 0, below the bottom edge with direction 1, and
        // anywhere in between stops scrolling.
        if (event.y < dragEdgeTop) {
            scrollHandler.startScroll(0);
        } else if (event.y > dragEdgeBottom) {
            scrollHandler.startScroll(1);
        } else {
            scrollHandler.stopScroll();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.button_new_folder: {
                Context context = getContext();
                ArrayList apps = fragment.getAppList();
                String name = context.getString(R.string.default_folder_name);
                // The default name is made unique against the fragment's app list before the
                // folder is created.
                name = NameUtils.uniqueName(apps, name);
                FolderInfo folder = FolderInfo.createNamed(context, name);

                LauncherModel.addItem(folder, -100L);

                synchronized (items) {
                    items.add(folder);
                    Collections.sort(items, itemComparator);
                }
                // The new folder is themed like the loaded ones by applyPaint, so theme must
                // already be set.
                folder.setOverlayPaint(theme.getPaint());
                folder.updateIcon();

                refresh();

                // Any open folder is closed before the fragment shows the new one together with
                // the app list.
                this.folder.close();
                fragment.showFolder(folder, apps);
                break;
            }
            case R.id.button_remove_app:
                setEditMode(1);
                refreshAll();
                break;
            case R.id.button_remove_done:
                setEditMode(0);
                refreshAll();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuBar = findViewById(R.id.menu_bar);
        newFolderButton = findViewById(R.id.button_new_folder);
        removeAppButton = findViewById(R.id.button_remove_app);
        removeDoneButton = findViewById(R.id.button_remove_done);
        GridView grid = gridView = findViewById(R.id.items);
        folder = findViewById(R.id.folder);

        // The adapter is built over the shared items list, and the folder gets a back-reference
        // that its onDrop and bind use.
        DesktopItemAdapter adapter = this.adapter = new DesktopItemAdapter(this, getContext(), items);
        grid.setAdapter(adapter);

        newFolderButton.setOnClickListener(this);
        removeAppButton.setOnClickListener(this);
        removeDoneButton.setOnClickListener(this);

        folder.setWorkspace(this);
    }

    /**
     * Pushes the mode to both adapters but does not redraw; callers follow with refreshAll.
     */
    void setEditMode(int mode) {
        editMode = mode;
        adapter.setEditMode(mode);
        folder.setEditMode(mode);
        if (mode == 1) {
            // Mode 1 takes focus so that Back reaches dispatchKeyEvent, and only the done button
            // stays visible; any other mode shows the new-folder and remove buttons.
            requestFocus();
            newFolderButton.setVisibility(GONE);
            removeAppButton.setVisibility(GONE);
            removeDoneButton.setVisibility(VISIBLE);
        } else {
            newFolderButton.setVisibility(VISIBLE);
            removeAppButton.setVisibility(VISIBLE);
            removeDoneButton.setVisibility(GONE);
        }
    }
}
