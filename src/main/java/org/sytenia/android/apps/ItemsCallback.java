package org.sytenia.android.apps;

import java.util.ArrayList;

/**
 * 로더 콜백함수.
 * @see LauncherModel
 */
public interface ItemsCallback {
    void onItemsLoaded(ArrayList items);
}
