/*
 * Runnable that asks the loader to vet its callback and, if one comes back, gives it
 * LauncherModel's static desktop item list.
 */
package org.sytenia.android.apps;

class CallbackNotifier implements Runnable {
    final LauncherLoader loader;
    
    private final ItemsCallback callback;
    
    CallbackNotifier(LauncherLoader loaderTask, ItemsCallback itemsCallback) {
        loader = loaderTask;
        callback = itemsCallback;
    }
    
    @Override
    public void run() {
        // checkCallback may return null, and then nothing is delivered.
        ItemsCallback currentCallback = loader.checkCallback(callback);
        
        if (currentCallback != null) {
            //提示Callback加载完成
            currentCallback.onItemsLoaded(LauncherModel.desktopItems);
        }
    }
}
