/*
 * Applies one package event to the shared app collection and then brings the launcher model up to
 * date. Depending on action, it loads, refreshes or hides each named package in owner.loader, then
 * drains the loader's added, removed and updated lists. Added items are bound and their folders
 * resorted; removed items are taken out of the model and their folders; updated items are
 * refreshed and their folders resorted. If any list had entries and a callback is registered, a
 * copy of the desktop items is posted to owner.taskQueue in a CallbackDelivery.
 */
package org.sytenia.android.apps;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class PackageChangeTask implements Runnable {
    final LauncherModel owner;
    
    /**
     * Package事件类型
     */
    int action;
    
    /**
     * 包名列表
     */
    String[] packageNames;
    
    /**
     * 构造方法
     * @param launcherModel 启动器数据模型
     * @param action 事件类型
     * @param packageNames 包名列表
     */
    public PackageChangeTask(LauncherModel launcherModel, int action, String[] packageNames) {
        owner = launcherModel;
        this.action = action;
        this.packageNames = packageNames;
    }
    
    @Override
    public void run() {
        final Context context = owner.context;
        final AppCollection loader = owner.loader;
        // packageNames must be non-null; its length bounds each of the loops below.
        final int count = packageNames.length;

        // Action values outside 1 to 4 leave the loader unchanged, but any entries its lists
        // already hold are still drained below.
        switch (action) {
        case 1:
            for (int i = 0; i < count; ++i) {
                loader.loadPackage(context, packageNames[i]);
            }
            
            break;
            
        case 2:
            for (int i = 0; i < count; ++i) {
                loader.refreshPackage(context, packageNames[i]);
            }
            
            break;
            
        case 4:
        case 3:
            for (int i = 0; i < count; ++i) {
                loader.hidePackage(packageNames[i]);
            }
            
            break;
        }
        
        final HashMap folderMap = LauncherModel.folderById;

        //处理新增的包
        ArrayList addedItems = null;
        
        // Each list is swapped for a fresh one before it is processed, so items the loader records
        // afterwards go into the new list and are handled by a later task.
        if (loader.addedItems.size() > 0) {
            addedItems = loader.addedItems;
            loader.addedItems = new ArrayList();
            owner.bindItems(addedItems);
            
            Iterator iterator = addedItems.iterator();
            
            while (iterator.hasNext() == true) {
                AppItem item = (AppItem)iterator.next();
                final long container = item.getContainer();
                
                //-100为桌面容器
                if (container != -100L) {
                    // Only items inside a folder need a resort; a container id with no registered
                    // folder is ignored.
                    FolderInfo folderInfo = (FolderInfo)folderMap.get(container);
                    
                    if (folderInfo != null) {
                        folderInfo.sortItems();
                    }
                }
            }
        }
        
        ArrayList removedItems = null;
        
        //处理移除的包
        if (loader.removedItems.size() > 0) {
            removedItems = loader.removedItems;
            loader.removedItems = new ArrayList();
            
            Iterator iterator = removedItems.iterator();
            
            while (iterator.hasNext() == true) {
                AppItem item = (AppItem)iterator.next();
                
                // The item is removed from the model first, then from the folder found through the
                // container it still reports.
                LauncherModel.removeItem(item);
                
                final long container = item.getContainer();
                
                if (container != -100L) {
                    FolderInfo folderInfo = (FolderInfo)folderMap.get(container);
                    
                    if (folderInfo != null) {
                        folderInfo.removeItem(item);
                    }
                }
            }
        }
        
        ArrayList updatedItems = null;
        
        //处理更新的包
        if (loader.updatedItems.size() > 0) {
            updatedItems = loader.updatedItems;
            loader.updatedItems = new ArrayList();
            
            Iterator iterator = updatedItems.iterator();
            
            while (iterator.hasNext() == true) {
                AppItem item = (AppItem)iterator.next();
                
                LauncherModel.updateItem(item);
                
                final long container = item.getContainer();
                
                if (container != -100L) {
                    FolderInfo folderInfo = (FolderInfo)folderMap.get(container);
                    
                    if (folderInfo != null) {
                        folderInfo.sortItems();
                    }
                }
            }
        }
        
        if (owner.callbacks != null) {
            final ItemsCallback callback = (ItemsCallback)owner.callbacks.get();
            
            // Nothing is posted unless at least one of the three lists had entries.
            if (callback != null && (addedItems != null || updatedItems != null || removedItems != null)) {
                if (owner.callbacks != null) {
                    final ItemsCallback currentCallback = (ItemsCallback)owner.callbacks.get();
                    
                    if (currentCallback != null) {
                        //提示Callback更新
                        final ArrayList desktopItems = new ArrayList();
                        
                        // A copy is sent, so the receiver gets its own list rather than the shared
                        // desktopItems.
                        desktopItems.addAll(LauncherModel.desktopItems);
                        owner.taskQueue.post(new CallbackDelivery(this, currentCallback, desktopItems));
                    }
                }
            }
        }
    }
}
