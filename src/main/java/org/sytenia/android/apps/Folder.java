/*
 * Shows the contents of one FolderInfo as an overlay panel, with a grid of its apps, a title
 * button and a close button. The panel is open exactly while it is visible. bind stores the
 * folder, marks its apps visible and copies them into the list shared with FolderAdapter, then
 * shows the panel. onFinishInflate creates that adapter and wires the buttons, and Workspace
 * injects itself, the fragment and the drag controller through setters, so all of these must be in
 * place before bind. When a drag that started here finishes, onDrop restores the dragged app,
 * removes it from the folder only if the drop was consumed, and returns the workspace to edit mode
 * 0.
 */
package org.sytenia.android.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

import org.sytenia.android.dnd.DragController;
import org.sytenia.android.dnd.DragEvent;
import org.sytenia.android.dnd.DropListener;
import org.sytenia.android.status.Theme;
import org.sytenia.android.widget.ScalableRelativeLayout;
import org.smartrobot.sytenia.launcher.R;

public final class Folder extends ScalableRelativeLayout implements View.OnClickListener, DropListener {
    /**
     * Backing list handed to FolderAdapter; refreshItems refills it in place, so the adapter keeps
     * the same list object.
     */
    private final ArrayList items = new ArrayList();

    DragController dragController;
    AppsFragment fragment;
    Workspace workspace;

    /**
     * Package-private and never assigned in this file; onDrop reads it and then clears it.
     */
    AppItem draggedItem;
    private Button titleButton;
    private NinePatchDrawable panelBackground;
    private FolderAdapter adapter;
    private FolderInfo folderInfo;

    public Folder(Context context) {
        super(context);
        init();
    }

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Folder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Folder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Shared setup run by every constructor.
        setAlwaysDrawnWithCacheEnabled(false);
        setHapticFeedbackEnabled(false);
    }

    void bind(FolderInfo folderInfo) {
        // A null argument leaves the previous folder, title and visibility untouched.
        if (folderInfo == null) return;

        this.folderInfo = folderInfo;

        titleButton.setText(folderInfo.getTitle());

        ArrayList arr = folderInfo.getContents();
        int size = arr.size();
        // Every content item is marked visible, and each one is cast to AppItem.
        for (int i = 0; i < size; i++) ((AppItem) arr.get(i)).setVisible(true);

        refreshItems();

        setVisibility(VISIBLE);
        // Focus goes to the workspace so that its dispatchKeyEvent receives Back and can close
        // this panel.
        workspace.requestFocus();
    }

    @Override
    public void onDrop(DragEvent event, boolean consume) {
        AppItem targetItem = draggedItem;
        // Cleared before use, so a repeated onDrop for the same drag finds nothing and does
        // nothing.
        draggedItem = null;

        if (targetItem != null) {
            targetItem.setVisible(true);

            // Only a consumed drop takes the item out of the folder and rebuilds the folder icon;
            // otherwise the item just becomes visible again.
            if (consume) {
                folderInfo.removeItem(targetItem);
                folderInfo.updateIcon();
            }
            // Leaves edit mode through Workspace.setEditMode, which also resets this panel's
            // adapter, then refreshes the desktop grid.
            workspace.setEditMode(0);
            workspace.refresh();
        }
    }

    void setTheme(Theme theme) {
        // Tinting happens only when onFinishInflate found a nine-patch panel background.
        if (panelBackground != null) {
            panelBackground.setColorFilter(theme.getColorFilter());
        }
    }

    boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onDragFinished(DragEvent event) {
    }

    void close() {
        setVisibility(GONE);
    }

    void refreshTitle() {
        if (folderInfo != null) {
            titleButton.setText(folderInfo.getTitle());
        }
    }

    void refreshItems() {
        if (folderInfo != null) {
            // Clearing and refilling, rather than assigning a new list, keeps the adapter's
            // reference valid.
            items.clear();
            items.addAll(folderInfo.getContents());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws from the current list without re-reading the folder's contents, unlike refreshItems.
     */
    void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    FolderInfo getFolderInfo() {
        return folderInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A title tap hands the bound folder to the fragment's showFolder; the close button
            // only hides the panel.
            case R.id.title:
                fragment.showFolder(folderInfo);
                break;
            case R.id.button_close:
                close();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = findViewById(R.id.panel);
        titleButton = findViewById(R.id.title);
        Button closeButton = findViewById(R.id.button_close);
        GridView grid = findViewById(R.id.apps);

        Drawable bkgDrawable = panel.getBackground();
        if (bkgDrawable instanceof NinePatchDrawable) {
            panelBackground = (NinePatchDrawable) bkgDrawable;
        }

        titleButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The adapter must exist before bind, refreshItems, notifyDataChanged or setEditMode is
        // called.
        adapter = new FolderAdapter(this, getContext(), items);
        grid.setAdapter(adapter);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // consume every touch event
        return true;
    }

    void setDragController(DragController controller) {
        dragController = controller;
    }

    void setEditMode(int mode) {
        // Called from Workspace.setEditMode, so the panel's grid follows the same mode as the
        // desktop grid.
        adapter.setEditMode(mode);
    }

    void setFragment(AppsFragment fragment) {
        this.fragment = fragment;
    }

    void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }
}
