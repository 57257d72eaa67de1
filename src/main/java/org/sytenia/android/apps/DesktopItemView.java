/*
 * Renders one desktop grid cell for an app or a folder and lets that cell act as a drop target
 * while something is dragged. Binding shows a size badge for folders and hides it for apps. While
 * a drag hovers over the cell, the drag callbacks hide that badge and show the add icon instead. A
 * drop on a folder passes the event to its FolderInfo, then redraws the badge and icon. The child
 * views are looked up in onFinishInflate, so binding and every drag callback assume inflation has
 * completed.
 */
package org.sytenia.android.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import org.sytenia.android.dnd.DragEvent;
import org.sytenia.android.dnd.DropTarget;
import org.smartrobot.sytenia.launcher.R;

@SuppressLint("ClickableViewAccessibility")
public final class DesktopItemView extends AppItemView implements DropTarget {
    private TextView countView;
    private ImageView addIcon;

    public DesktopItemView(Context context) {
        super(context);
    }

    public DesktopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesktopItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DesktopItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shows the folder's item count as text, so a folder holding 3 items displays "3".
     */
    private void setCount(FolderInfo info) {
        countView.setText("" + info.size());
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        // The badge is hidden after every drag; onDragStart shows it again for folders when the
        // next drag begins.
        countView.setVisibility(GONE);
    }

    @Override
    protected void bindItem(ItemInfo info, int textColor, int textShadowColor) {
        super.bindItem(info, textColor, textShadowColor);
        // A tag that is neither an AppItem nor a FolderInfo leaves the badge as it was.
        if (info instanceof AppItem) {
            countView.setVisibility(GONE);
        } else if (info instanceof FolderInfo) {
            setCount((FolderInfo) info);
            countView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDragEnter(DragEvent event) {
        super.onDragEnter(event);
        // While a drag hovers here the add icon takes the badge's place; onDragExit reverses this.
        addIcon.setVisibility(VISIBLE);
        countView.setVisibility(GONE);
    }

    @Override
    public void onDragOver(DragEvent event) {
    }

    @Override
    public void onDragStart() {
        super.onDragStart();
        if (getTag() instanceof FolderInfo) {
            countView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDragExit(DragEvent event) {
        super.onDragExit(event);
        addIcon.setVisibility(GONE);
        if (getTag() instanceof FolderInfo) {
            countView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDragDone(DragEvent event) {
        // Reuses the exit handling, so the add icon is hidden and a folder's badge comes back once
        // the drop or cancel is over.
        onDragExit(event);
    }

    @Override
    public boolean canAcceptDrop(DragEvent event) {
        Object o = getTag();
        // The bound item decides; a view whose tag is not an ItemInfo refuses every drop.
        if (o instanceof ItemInfo) return ((ItemInfo) o).acceptDrop(event);
        return false;
    }

    @Override
    public void onDropItem(DragEvent event) {
        Object tag = getTag();
        // Only folders react to a drop here, even when an app item accepted it. The badge is
        // updated from the folder's new size before its icon is rebound.
        if (tag instanceof FolderInfo) {
            FolderInfo info = (FolderInfo) tag;
            info.onDrop(event);
            setCount(info);
            bindIcon(info);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countView = findViewById(R.id.count);
        addIcon = findViewById(R.id.add);
    }

    @Override
    protected void setEditMode(int mode) {
        Object tag = getTag();
        if (tag instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) tag;
            // Mode 2 fades apps to 20% opacity while folders stay fully opaque. Every other mode,
            // 0 included, calls setDimmed(true) instead. The alpha is set before the superclass
            // handles the mode.
            if (mode == 2) {
                if (!info.isFolder()) setAlpha(0.2f);
                else setAlpha(1.0f);
            } else {
                setDimmed(true);
            }
        }
        super.setEditMode(mode);
    }
}
