/*
 * Rebuilds the launcher's item model in the background. run() moves the old folders and shortcut
 * entries into LauncherModel.removedItems and clears the desktop list and folder map. It then
 * collects a market item and the installed launcher activities into model.loader, and matches them
 * against saved database rows to place each one in a folder or on the desktop. Apps with no saved
 * row are bound afterwards, and folders are sorted. Cancellation is checked between stages, and
 * only a run that gets through all of them sets model.loaded and posts a CallbackNotifier on
 * model.taskQueue.
 */
package org.sytenia.android.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class LauncherLoader implements Runnable {
    final LauncherModel model;
    
    private Context context;
    
    /**
     * Set by cancel() from another thread; volatile so that the stage checks in run() and the row
     * loop in loadFromDatabase see the change without taking a lock.
     */
    private volatile boolean cancelled;
    
    LauncherLoader(LauncherModel launcherModel, Context launcherContext) {
        model = launcherModel;
        context = launcherContext;
    }
    
    /**
     * Returns the folder registered under id in LauncherModel.folderById, creating and registering
     * an empty one when none is there. This lets rows for items inside a folder arrive before the
     * folder's own row; that later row then fills in the same instance.
     */
    private FolderInfo obtainFolder(long id) {
        final HashMap folderMap = LauncherModel.folderById;
        FolderInfo folderInfo = (FolderInfo)folderMap.get(id);
        
        if (folderInfo == null || folderInfo instanceof FolderInfo == false) {
            folderInfo = FolderInfo.create(context);
            folderMap.put(id, folderInfo);
        }
        
        return folderInfo;
    }
    
    /**
     * Handles the apps that matched no database row. ResourceAppItem instances go straight to the
     * desktop through LauncherModel.addItem, and all others are gathered and passed to
     * model.bindItems in one batch once the iterator is exhausted, even when that batch is empty.
     */
    private void commitApps(HashMap appItemSet) {
        ArrayList commitList = new ArrayList();
        Collection values = appItemSet.values();
        Iterator iterator = values.iterator();
        
        while (true) {
            if (!iterator.hasNext()) {
                model.bindItems(commitList);
                break;
            }
            
            AppItem appItem = (AppItem)iterator.next();
            
            if (appItem instanceof ResourceAppItem == true) {
                //-100为桌面容器
                LauncherModel.addItem(appItem, -100L);
            } else {
                commitList.add(appItem);
            }
        }
    }
    
    /**
     * Walks the saved rows and consumes itemMap. Each app row whose intent component is still in
     * the map gives that item its row id and container, places it on the desktop or in its folder,
     * and removes it from the map. What remains afterwards is the set of apps with no saved
     * position, which run() hands to commitApps.
     */
    private void loadFromDatabase(Map itemMap) {
        final Cursor cursor = LauncherModel.database.query(null, null, null, null);
        
        // A null cursor leaves itemMap untouched, so commitApps then treats every app as unplaced.
        if (cursor == null) {
            return;
        }
        
        try {
            // A missing column throws here before any row is read; the finally block still closes
            // the cursor.
            final int idIndex = cursor.getColumnIndexOrThrow("_id");
            final int typeIndex = cursor.getColumnIndexOrThrow("_type");
            final int titleIndex = cursor.getColumnIndexOrThrow("_title");
            final int containerIndex = cursor.getColumnIndexOrThrow("_container");
            final int intentIndex = cursor.getColumnIndexOrThrow("_intent");
            final int folderIdIndex = cursor.getColumnIndexOrThrow("_folder_id");
            final AppDatabase database = LauncherModel.database;
            final ArrayList desktopItems = LauncherModel.desktopItems;
            final HashMap folderMap = LauncherModel.folderById;

            // Checked on each row so that a cancel stops the scan partway; items placed so far
            // stay in desktopItems and their folders.
            while (cancelled == false && cursor.moveToNext() == true) {
                // Any exception while handling one row is swallowed, so that row is skipped and
                // the scan goes on with the next.
                try {
                    int itemType = cursor.getInt(typeIndex);
                    
                    switch (itemType) {
                    case 0:
                    case 2:
                        final String intentString = cursor.getString(intentIndex);
                        
                        //构建Intent
                        Intent intent = null;
                        
                        try {
                            // A row whose intent string does not parse is skipped and left in the
                            // database.
                            intent = Intent.parseUri(intentString, 0);
                        } catch (final URISyntaxException e) {
                            break;
                        }
                        
                        final ComponentName componentName = intent.getComponent();
                        // If two rows name the same component, the first claims the item and
                        // removes it from the map, so the second finds null and is deleted.
                        AppItem appItem = (AppItem)itemMap.get(componentName);
                        
                        if (appItem == null) {
                            //数据库记录有误，删除此记录
                            final String whereClause = "_id='" + cursor.getLong(idIndex) + "'";
                            database.delete(whereClause, null);
                        } else {
                            appItem.setItemId(cursor.getLong(idIndex));
                            
                            final int container = cursor.getInt(containerIndex);
                            appItem.setContainer(container);
                            
                            //-100为桌面容器
                            if (container == -100) {
                                desktopItems.add(appItem);
                            } else {
                                // Any container other than the desktop is taken as a folder id;
                                // the folder is created on demand if its own row has not been read
                                // yet.
                                final FolderInfo folderInfo = obtainFolder(container);
                                folderInfo.addItem(appItem);
                            }
                            
                            itemMap.remove(componentName);
                        }
                        
                        break;
                        
                    case 1: {
                        // Every folder row is put on the desktop, whatever its _container column
                        // holds.
                        long itemId = cursor.getLong(idIndex);
                        FolderInfo folderInfo = obtainFolder(itemId);

                        folderInfo.setItemId(itemId);
                        folderInfo.setContainer(-100L);
                        folderInfo.setTitle(cursor.getString(titleIndex));
                        folderInfo.setFolderId(cursor.getString(folderIdIndex));
                        
                        desktopItems.add(folderInfo);
                        folderMap.put(itemId, folderInfo);
                        break;
                    }
                    }
                } catch (final Exception e) {
                }
            }
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Queries activities that answer ACTION_MAIN with the custom launcher category, including
     * their meta-data, and adds an AppItem for each to model.loader, built with model.iconCache.
     * Once run() has released the context, this does nothing.
     */
    private void loadLauncherApps() {
        if (context != null) {
            final PackageManager pm = context.getPackageManager();
            final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            final AppCollection loader = model.loader;

            launcherIntent.addCategory("org.sytenia.intent.category.LAUNCHER");
            
            final List apps = pm.queryIntentActivities(launcherIntent, PackageManager.GET_META_DATA);
            
            if (apps != null) {
                AppInfoLoader cache = model.iconCache;
                int count = apps.size();
                
                for (int i = 0; i < count; ++i) {
                    ResolveInfo app = (ResolveInfo)apps.get(i);
                    AppItem info = AppItem.fromResolveInfo(app, cache);
                    
                    loader.addItem(info);
                }
            }
            
            // PackageChangeTask binds whatever is in addedItems, so after a full load that list
            // starts out empty.
            loader.addedItems = new ArrayList();
        }
    }
    
    /**
     * Posts a CallbackNotifier for the current callback onto model.taskQueue; nothing is posted
     * when model.callbacks is null or yields null.
     */
    private void notifyCallback() {
        if (model.callbacks != null) {
            ItemsCallback currentCallback = (ItemsCallback)model.callbacks.get();
            
            if (currentCallback != null) {
                model.taskQueue.post(new CallbackNotifier(this, currentCallback));
            }
        }
    }
    
    /**
     * Returns requestedCallback only if, under model.lock, this loader is not cancelled and
     * model.callbacks still holds that same callback; otherwise it returns null. This lets a
     * queued notifier tell whether its delivery is still wanted.
     */
    ItemsCallback checkCallback(ItemsCallback requestedCallback) {
        synchronized (model.lock) {
            if (cancelled) {
                return null;
            }
            
            if (model.callbacks == null) {
                return null;
            }
            
            final ItemsCallback callback = (ItemsCallback)model.callbacks.get();
            
            if (callback != requestedCallback) {
                return null;
            }
            
            if (callback == null) {
                return null;
            }
            
            return callback;
        }
    }
    
    /**
     * Sets the flag under this object's monitor and wakes any thread waiting on it; run() stops at
     * its next check and leaves model.loaded false.
     */
    void cancel() {
        synchronized (this) {
            cancelled = true;
            notify();
        }
    }
    
    @Override
    public void run() {
        // When the model is already loaded, only the callback is notified; the full reload runs
        // only while loaded is false.
        if (model.loaded == false) {
            final HashMap folderMap = LauncherModel.folderById;
            final ArrayList removedItems = LauncherModel.removedItems;
            Collection values = folderMap.values();
            
            //将folderById中的元素暂存到removedItems中
            Iterator iterator = values.iterator();
            
            // Existing folders are copied into removedItems before folderById is cleared, so the
            // previous folder objects stay reachable there.
            while (iterator.hasNext() == true) {
                ItemInfo item = (ItemInfo)iterator.next();
                
                removedItems.add(item);
            }
            
            LauncherModel.desktopItems.clear();
            folderMap.clear();
            
            final AppCollection loader = model.loader;
            
            loader.clear();
            
            // The market item is added to the loader before the launcher activities.
            if (context != null) {
                AppItem marketItem = MarketAppItem.create(context);
                
                loader.addItem(marketItem);
            }
            
            //加载LAUNCHER应用
            loadLauncherApps();
            
            if (!cancelled) {
                //将应用列表加入Map以便再Database中匹配
                ArrayList appItemList = (ArrayList)loader.items.clone();
                HashMap appItemMap = new HashMap();
                
                // Under the lock on shortcutsByComponent, old entries go to removedItems, then
                // each item is indexed both in the map used for database matching and in
                // shortcutsByComponent. Items whose component is null are left out of both.
                synchronized (LauncherModel.shortcutsByComponent) {
                    final HashMap shortcuts = LauncherModel.shortcutsByComponent;
                    
                    removedItems.addAll(shortcuts.values());
                    shortcuts.clear();

                    iterator = appItemList.iterator();
                    
                    while (iterator.hasNext() == true) {
                        AppItem appItem = (AppItem)iterator.next();
                        final ComponentName componentName = appItem.getComponentName();
                        
                        if (componentName != null) {
                            appItemMap.put(componentName, appItem);
                            shortcuts.put(componentName, appItem);
                        }
                    }
                }
                
                if (!cancelled) {
                    //在数据库中匹配应用列表
                    loadFromDatabase(appItemMap);

                    if (!cancelled) {
                        //提交剩余未载到数据库中的应用列表
                        commitApps(appItemMap);
                        
                        if (!cancelled) {
                            //对文件夹状态排序
                            Collection folderValues = folderMap.values();
                            Iterator folderIterator = folderValues.iterator();
                            
                            while (folderIterator.hasNext() == true) {
                                FolderInfo folderInfo = (FolderInfo)folderIterator.next();
                                
                                folderInfo.sortItems();
                            }
                            
                            if (!cancelled) {
                                // Set only after the last cancel check, so a cancelled run leaves
                                // loaded false and the next run reloads everything.
                                model.loaded = true;
                                
                                //提示Callback加载完成
                                notifyCallback();
                            }
                        }
                    }
                }
            }
        } else {
            //提示Callback加载完成
            notifyCallback();
        }
        
        // The context is released on both paths, so the finished task no longer holds it.
        context = null;
        
        // Clears model.loadTask only while it still points to this loader, so a newer loader
        // installed in the meantime is kept.
        synchronized (model.lock) {
            if (model.loadTask == this) {
                model.loadTask = null;
            }
        }
    }
}
