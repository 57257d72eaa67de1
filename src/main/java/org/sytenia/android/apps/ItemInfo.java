package org.sytenia.android.apps;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.dnd.DragEvent;

/**
 * 바탕화면의 아이템에 대한 데이터 모델.
 *
 *
 */
abstract class ItemInfo {
    /** 아이템 고유아이디. */
    private long itemId = -1;

    int getItemType() {
        return this.itemType;
    }

    private final int itemType;

    /**
     * -1 until the database insert assigns a row id.
     */
    protected long getItemId() {
        return this.itemId;
    }

    void setItemId(long itemId) {
        this.itemId = itemId;
    }

    private Bitmap icon;

    protected Bitmap getIcon() {
        return this.icon;
    }

    private String title = "";

    protected String getTitle() {
        return this.title;
    }

    private long container = -1;

    /**
     * -1 means the item was never placed, and placeItem inserts instead of moving in that case.
     * -100 is the desktop.
     */
    protected long getContainer() {
        return this.container;
    }

    void setContainer(long container) {
        this.container = container;
    }

    private String folderId;

    String getFolderId() {
        return this.folderId;
    }

    void setFolderId(String id) {
        this.folderId = id;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isVisible() {
        return this.visible;
    }

    private boolean visible = true;

    /**
     * 페이지의 아이템 생성자.
     *
     * @param type  아이템의 타입
     * @param icon  아이콘
     * @param title 제목
     */
    protected ItemInfo(int type, Bitmap icon, String title) {
        itemType = type;
        this.icon = icon;
        // setTitle can be overridden, and the override runs before subclass fields are assigned.
        setTitle(title);
    }

    /**
     * 데이터베이스에 저장할 값을 가공합니다.
     *
     * @param values 수정할 항목을 가리키는 컨텐트 값
     */
    protected void toContentValues(ContentValues values) {
        // The item id is not written because it is the row key used in the selection.
        values.put("_type", itemType);
        values.put("_title", title);
        values.put("_container", container);
        values.put("_folder_id", folderId);
    }

    protected void prepare(Context context, HardwareList hardwareList) {
        // 기본 구현은 아무 것도 하지 않습니다.
    }

    protected void attachWorkspace(Workspace workspace) {
        // 기본 구현은 아무 것도 하지 않습니다.
    }

    protected abstract void bind(HardwareList hardwareList);

    protected void setIcon(Bitmap icon) {
        previousIcon = this.icon;
        this.icon = icon;
    }

    protected void setTitle(String label) {
        // A null title is stored as an empty string.
        this.title = label == null ? "" : label;
    }

    protected abstract void onDrop(DragEvent action);

    protected abstract boolean acceptDrop(DragEvent action);

    protected boolean isFolder() {
        return false;
    }

    protected boolean isRemovable() {
        return true;
    }

    protected boolean isDisabled() {
        return false;
    }

    /**
     * 아이템의 업데이트 여부를 리턴.
     *
     * @return 업데이트할 것이 있으면 true를 리턴
     */
    public boolean hasUpdate() {
        return false;
    }

    /** 아이템의 칠하기 콘텐트를 나타냅니다. */
    private Paint paint;

    Paint getPaint() {
        return this.paint;
    }

    protected void setPaint(Paint paint) {
        this.paint = paint;
    }

    void destroy() {
        recyclePreviousIcon();
        // The current icon is only dropped, not recycled.
        this.icon = null;
    }

    void recyclePreviousIcon() {
        // Skips recycling when the previous icon is the same object as the current one. The
        // reference is cleared either way, so calling this twice is harmless.
        if (previousIcon != null && previousIcon != icon) {
            previousIcon.recycle();
        }
        previousIcon = null;
    }

    /** 새 아이콘으로 교체되기 전의 아이콘. */
    private Bitmap previousIcon;
}
