package org.sytenia.android.apps;

import android.content.ContentValues;

/**
 * 백그라운드에서 수행되는 항목을 업데이트하기 위한 태스크.
 *
 *
 * @see LauncherModel#updateItem(ItemInfo)
 *
 */
class UpdateItemTask implements Runnable {
    private final ContentValues values;
    private final String selection;

    /**
     * 항목 업데이트 태스크를 생성합니다.
     *
     * @param values  항목의 새로운 컨텐츠 값
     * @param selection 수정할 열 선택
     */
    UpdateItemTask(ContentValues values, String selection) {
        this.values = values;
        this.selection = selection;
    }

    /**
     * 이 태스크를 동기식으로 실행합니다.
     */
    @Override
    public void run() {
        if (LauncherModel.database != null) {
            LauncherModel.database.update(values, selection, null);
        }
    }
}
