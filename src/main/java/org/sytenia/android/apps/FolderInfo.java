/*
 * Models a launcher folder as a list of app items with no repeats, where a repeat is either the
 * same object or the same package and class. Dropping an app or a whole folder moves items in and
 * persists their new container through LauncherModel.placeItem. Each drop then rebuilds the
 * composite icon in updateIcon. The folder's paint is a tint derived from its title and is rebuilt
 * whenever the title changes.
 */
package org.sytenia.android.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.dnd.DragEvent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 애플리케이션 폴더 데이터 모델.
 *
 * @see AppItem 애플리케이션
 *
 */
@SuppressWarnings("WeakerAccess")
final class FolderInfo extends ItemInfo {
    /** 폴더 배경 아이콘. */
    private Bitmap background;

    /** 폴더에 포함된 애플리케이션 리스트. */
    private final ArrayList contents = new ArrayList();

    /** 폴더 배경 아이콘을 그릴 때 사용하는 페인트. */
    private Paint overlayPaint;

    /**
     * Type 1 with no icon of its own yet; the shared folder bitmap is kept apart as the background
     * that updateIcon draws.
     */
    private FolderInfo(Bitmap icon, String title) {
        super(1, null, title);
        background = icon;
        setPaint(IconUtils.createTintPaint(title));
    }

    /**
     * Linear scan for an item whose intent component matches both package and class. Items without
     * an intent or component are skipped, and a null argument finds nothing.
     */
    private AppItem findItem(String name, String className) {
        if (name == null || className == null) {
            return null;
        }
        for (Object t : this.contents) {
            AppItem item = (AppItem) t;

            Intent intent = item.getIntent();
            if (intent == null) {
                continue;
            }
            ComponentName cn = intent.getComponent();
            if (cn != null && name.equals(cn.getPackageName())
                    && className.equals(cn.getClassName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 폴더 정보 초기화
     *
     */
    static FolderInfo create(Context context) {
        return createNamed(context, "");
    }

    static FolderInfo createNamed(Context context, String title) {
        Bitmap folderIcon = IconUtils.getFolderIcon(context);
        return new FolderInfo(folderIcon, title);
    }

    void setOverlayPaint(Paint paint) {
        overlayPaint = paint;
    }

    /**
     * Rebuilding the tint from the new title keeps folders with equal titles the same color.
     */
    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
        setPaint(IconUtils.createTintPaint(title));
    }

    /**
     * 폴더에 항목 추가.
     *
     * @param item 추가할 항목
     */
    void addItem(AppItem item) {
        // Ignores null items, the same object twice, items without an intent or component, and a
        // second item for a component already held. Nothing is sorted here, so callers follow up
        // with sortItems.
        if (item == null) {
            return;
        }
        // 이미 포함된 항목은 무시
        if (this.contents.contains(item)) {
            return;
        }
        Intent intent = item.getIntent();
        if (intent == null) {
            return;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return;
        }
        // 같은 컴포넌트를 가리키는 항목은 추가하지 않는다
        if (findItem(cn.getPackageName(), cn.getClassName()) == null) {
            this.contents.add(item);
        }
    }

    /**
     * 폴더안에 포함된 애플리케이션을 바인딩한다.
     *
     * @param hardwareList 연결된 로봇 목록
     */
    @Override
    protected void bind(HardwareList hardwareList) {
        for (AppItem ai : ((ArrayList<AppItem>) this.contents)) {
            ai.bind(hardwareList);
        }
    }

    /**
     * 폴더 유형 리턴.
     *
     * @return 항상 true
     *
     */
    @Override
    protected boolean isFolder() {
        return true;
    }

    /**
     * Accepts any item not already inside this folder, judged by its container id, so dropping a
     * member back onto its own folder is refused.
     */
    @Override
    protected boolean acceptDrop(DragEvent action) {
        Object tag = action.view.getTag();
        if (tag instanceof ItemInfo) {
            ItemInfo appInfo = (ItemInfo) tag;
            return appInfo.getContainer() != getItemId();
        }
        return false;
    }

    /**
     * 폴더에 포함된 애플리케이션 개수
     */
    int size() {
        return this.contents.size();
    }

    @Override
    protected void onDrop(DragEvent action) {
        // An app is added, sorted and persisted into this folder. A dropped folder hands over each
        // of its apps and is then removed from the model and database. The icon is rebuilt in
        // every case.
        Object tag = action.view.getTag();
        if (tag instanceof AppItem) {
            AppItem item = (AppItem) tag;
            addItem(item);
            sortItems();
            LauncherModel.placeItem(item, getItemId());
        } else if (tag instanceof FolderInfo) {
            FolderInfo fi = (FolderInfo) tag;
            for (AppItem item : (ArrayList<AppItem>) fi.getContents()) {
                addItem(item);
                LauncherModel.placeItem(item, getItemId());
            }
            sortItems();
            LauncherModel.removeItem(fi);
        }

        updateIcon();
    }

    /**
     * 폴더에서 항목 삭제.
     *
     * @param item 삭제할 항목
     */
    void removeItem(AppItem item) {
        if (item != null) {
            this.contents.remove(item);
        }
    }

    ArrayList getContents() {
        return this.contents;
    }

    /**
     * 폴더 내 항목의 정렬.
     * @see Workspace#itemComparator
     */
    void sortItems() {
        Collections.sort(this.contents, Workspace.itemComparator);
    }

    /**
     * 서브아이콘이 있는 폴더 아이콘 업데이트.
     */
    void updateIcon() {
        // Starts from a copy of the current composite, or on first use from a blank bitmap the
        // size of the background, and draws the background over it with overlayPaint. Up to nine
        // member icons, scaled to 7/36 of the size, then go into a 3x3 grid. For a 72 px icon the
        // cells start at 8, 28 and 48, and icons are 14 px with a 1 px inset, so index 4 (column
        // 1, row 1) lands at (29, 29).
        Bitmap firstIcon = getIcon();
        Bitmap baseIcon = this.background;

        int width;
        int height;
        Bitmap mutableBitmap;
        if (firstIcon == null) {
            width = baseIcon.getWidth();
            height = baseIcon.getHeight();

            mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            width = firstIcon.getWidth();
            height = firstIcon.getHeight();

            mutableBitmap = Bitmap.createBitmap(firstIcon);
        }

        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(baseIcon, 0.0f, 0.0f, overlayPaint);

        // 3x3 격자의 각 칸 시작 위치
        int[] cellOffsets = {width / 9, width * 7 / 18, width * 2 / 3};

        ArrayList<ItemInfo> contents = this.contents;
        int count = contents.size();

        int w = width * 7 / 36;
        int h = height * 7 / 36;
        int x = width / 72;
        int y = height / 72;

        int index = 0;
        for (int i = 0; i < count; i++) {
            ItemInfo item = contents.get(i);
            // Skipped entries use no cell, so index counts only the icons actually drawn.
            if (item == null) {
                continue;
            }
            Bitmap icon = item.getIcon();
            if (icon == null) {
                continue;
            }
            int xi = cellOffsets[index % 3];
            int yi = cellOffsets[index / 3];

            Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, w, h, true);
            canvas.drawBitmap(scaledIcon, xi + x, yi + y, null);
            // createScaledBitmap can return the source when no scaling is needed; only a separate
            // copy is recycled, so the member's own icon survives.
            if (icon != scaledIcon) {
                scaledIcon.recycle();
            }
            if (++index >= 9) {
                break;
            }
        }

        canvas.setBitmap(null);
        // setIcon records the old icon as the previous one, and AppItemView.bindItem recycles it
        // on the next bind.
        setIcon(mutableBitmap);
    }

    /**
     * 폴더를 삭제할 수 있는지 체크.
     *
     * @return 폴더에 애플리케이션이 하나도 없으면 폴더는 삭제가 가능합니다.
     */
    @Override
    protected boolean isRemovable() {
        return this.contents.isEmpty();
    }
}
