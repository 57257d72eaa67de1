package org.sytenia.android.apps;

import android.content.ContentValues;

/**
 * 백그라운드에서 수행되는 항목의 컨테이너 칼럼을 업데이트하기 위한 태스크.
 *
 *
 * @see LauncherModel#moveItem(ItemInfo, long)
 *
 */
class UpdateContainerTask implements Runnable {
    private final ContentValues values;
    private final String selection;

    /**
     * Creates a new update container task.
     *
     * @param values the new container for the item
     * @param selection selects the rows to update
     */
    UpdateContainerTask(ContentValues values, String selection) {
        this.values = values;
        this.selection = selection;
    }

    /**
     * Executes this task synchronously.
     */
    @Override
    public void run() {
        if (LauncherModel.database != null) {
            LauncherModel.database.update(values, selection, null);
        }
    }
}
