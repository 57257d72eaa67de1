package org.sytenia.android.apps;

/**
 * 백그라운드에 실행되는 항목을 삭제하는 태스크.
 *
 *
 * @see LauncherModel#removeItem(ItemInfo)
 *
 */
class DeleteItemTask implements Runnable {
    private final String selection;

    /**
     * 항목을 삭제하는 태스크를 생성합니다.
     *
     * @param selection 삭제할 선택된 항목
     */
    DeleteItemTask(String selection) {
        this.selection = selection;
    }

    /**
     * 이 태스크를 동기식으로 실행합니다.
     */
    @Override
    public void run() {
        if (LauncherModel.database != null) {
            LauncherModel.database.delete(selection, null);
        }
    }
}
