/*
 * Keeps the launcher's in-memory model in static collections shared by all instances and mirrors
 * each change into AppDatabase. The collections hold desktop items, folders by row id, app items
 * by component, and removed items waiting to be destroyed. Inserts run on the caller's thread
 * because the new row id is needed at once. Updates, moves, deletes, package changes and loading
 * are posted to one shared loader thread and run there in posting order. The constructor assigns
 * the static database, so the static helpers persist nothing until an instance exists.
 */
package org.sytenia.android.apps;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import org.sytenia.android.compat.TaskQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * 런처 데이터 모델.
 *
 * 패키지 변경 브로드캐스트를 받아 워커 스레드에서 처리하고, 항목 로딩은
 * {@link LauncherLoader}가 담당합니다.
 *
 *
 */
@SuppressWarnings("WeakerAccess")
public final class LauncherModel extends BroadcastReceiver {
    /** 로더 락(Lock). */
    final Object lock = new Object();

    /** 데이터 저장 및 읽기를 위한 데이터베이스. */
    static AppDatabase database;
    /** 애플리케이션 컨텍스트. */
    final Context context;
    /** 애플리케이션 항목 컬렉션. */
    AppCollection loader;
    /** 설치된 애플리케이션의 아이콘 및 라벨을 로드하기 위한 아이콘 로더. */
    AppInfoLoader iconCache;

    /** 런처 데이터베이스를 쿼리하기위한 워커 스레드. */
    private static final HandlerThread loaderThread;
    /**
     * One looper thread shared by every instance, so all work posted through it runs one task at a
     * time.
     */
    private static final Handler worker;

    /** 작업 큐. */
    final TaskQueue taskQueue = new TaskQueue();

    /**
     * Items whose container is -100, the value that addItem, moveItem and bindItems use for the
     * desktop.
     */
    static final ArrayList desktopItems;
    /** 데스크탑 폴더. */
    static final HashMap folderById;
    /** 데스크탑 애플리케이션 아이템 */
    static final HashMap shortcutsByComponent;
    /** 삭제한 항목들 */
    static final ArrayList removedItems;

    /**
     * 현재 활성화된 콜백의 약한 참조자.
     */
    WeakReference callbacks;

    /** 항목을 다 불러왔는지 여부. */
    boolean loaded;

    /**
     * 설치된 애플리케이션 로딩을 의도하는 비동기 로더.
     */
    LauncherLoader loadTask;

    /** 폴더 제목 목록을 돌려줄 때 재사용하는 리스트. */
    private final ArrayList titles = new ArrayList();

    static {
        loaderThread = new HandlerThread("launcher-loader");
        loaderThread.start();
        worker = new Handler(loaderThread.getLooper());

        desktopItems = new ArrayList();
        folderById = new HashMap();
        shortcutsByComponent = new HashMap();
        removedItems = new ArrayList();
    }

    /**
     * 런처 데이터 모델 생성자.
     *
     */
    public LauncherModel(Context app) {
        context = app;
        iconCache = new AppInfoLoader(app);
        loader = new AppCollection(iconCache);
        // Each new model replaces the static database that the static methods and the update and
        // delete tasks read.
        database = new AppDatabase(app);
    }

    /**
     * Id에 대해 폴더 캐시.
     *
     */
    static FolderInfo getFolderById(long id) {
        // The long argument is boxed to Long, matching the Long keys that addItem puts, so lookups
        // by row id find the folder.
        return (FolderInfo) folderById.get(id);
    }

    /**
     * 아이템 업데이트.
     *
     * @param item 업데이트할 항목.
     */
    static void updateItem(ItemInfo item) {
        if (item == null || database == null) {
            return;
        }
        // 콘텐트 값 생성
        ContentValues values = new ContentValues();
        // Values are captured now on the caller's thread, so later changes to the item do not
        // alter the queued write; the row is matched by the item's id.
        item.toContentValues(values);
        String selection = "_id='" + item.getItemId() + "'";

        // 데이터베이스를 업데이트
        worker.post(new UpdateItemTask(values, selection));
    }

    /**
     * 런처 안에 항목을 놓습니다.
     *
     * @param item 항목
     * @param container 컨테이너 아이디
     */
    static void placeItem(ItemInfo item, long container) {
        if (item == null) {
            return;
        }
        // A container of -1, ItemInfo's default, means the item has never been stored, so it is
        // inserted; otherwise only its container is changed.
        if (item.getContainer() == -1L) {
            addItem(item, container);
        } else {
            moveItem(item, container);
        }
    }

    /**
     * 아이템을 제거
     *
     * @param item 항목
     */
    static void removeItem(ItemInfo item) {
        if (item == null) {
            return;
        }
        // Drops the item from the in-memory indexes and keeps it in removedItems so release
        // destroys it later; the row delete is posted to the worker.
        desktopItems.remove(item);
        if (item instanceof AppItem) {
            synchronized(shortcutsByComponent) {
                shortcutsByComponent.remove(((AppItem) item).getComponentName());
            }
        } else if (item instanceof FolderInfo) {
            folderById.remove(item.getItemId());
        }

        removedItems.add(item);

        if (database != null) {
            String selection = "_id='" + item.getItemId() + "'";
            worker.post(new DeleteItemTask(selection));
        }
    }

    /**
     * 해당 항목을 다른 타겟 컨테이너 장소로 옮긴다.
     *
     */
    static void moveItem(ItemInfo item, long targetContainer) {
        if (item == null) {
            return;
        }
        // Desktop membership changes only when a move crosses the desktop boundary. Moving from
        // the desktop (-100) to folder 7 removes the item from desktopItems, and folder 7 to -100
        // adds it. Folder 7 to folder 9 leaves the list alone. Only the container column is
        // written.
        if (item.getContainer() == -100L
                && targetContainer != -100L) {
            desktopItems.remove(item);
        } else if (item.getContainer() != -100L
                && targetContainer == -100L) {
            desktopItems.add(item);
        }
        item.setContainer(targetContainer);
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("_container", targetContainer);
            String selection = "_id='" + item.getItemId() + "'";
            worker.post(new UpdateContainerTask(values, selection));
        }
    }

    /**
     * 아이템을 놓는다.
     *
     * @param item 항목
     * @param targetContainer 컨테이너 아이디
     */
    static void addItem(ItemInfo item, long targetContainer) {
        if (item == null) {
            return;
        }
        item.setContainer(targetContainer);
        if (database != null) {
            ContentValues values = new ContentValues();
            item.toContentValues(values);
            // The insert runs synchronously so the new id is known before returning; bindItems
            // relies on this to use a new folder's id as its apps' container. A negative id leaves
            // the item unindexed. Without a database only the container field changes.
            long newId = database.insert(values);
            item.setItemId(newId);
            if (newId >= 0) {
                if (targetContainer == -100L) {
                    desktopItems.add(item);
                }
                if (item instanceof AppItem) {
                    synchronized(shortcutsByComponent) {
                        shortcutsByComponent.put(((AppItem) item).getComponentName(), (AppItem) item);
                    }
                } else if (item instanceof FolderInfo) {
                    folderById.put(newId, (FolderInfo) item);
                }
            }
        }
    }

    /**
     * 폴더를 가져오거나 생성합니다.
     *
     * @param folders 폴더 아이디별 기존 폴더 맵
     * @param shortcut 폴더에 들어갈 애플리케이션 항목
     * @return 폴더 정보 객체
     */
    FolderInfo getOrCreateFolder(HashMap folders, AppItem shortcut) {
        // Looks the folder up by its string folder id. On a miss it creates one titled with the
        // app's label, stores it on the desktop and records it in the given map, so later apps
        // with the same folder id join it. It never returns null.
        String folderId = shortcut.getFolderId();
        FolderInfo info = (FolderInfo) folders.get(folderId);

        if (info == null) {
            info = FolderInfo.createNamed(context, shortcut.getLabel());
            info.setFolderId(folderId);
            addItem(info, -100L);
            folders.put(folderId, info);
        }

        return info;
    }

    /**
     * 런처 데이터 모델 릴리즈.
     *
     */
    public void release() {
        loaded = false;

        // 로더를 멈추고 데이터베이스를 닫습니다.
        stopLoader();
        if (database != null) {
            database.close();
        }

        // 아이콘 캐시를 비웁니다.
        iconCache.clearIconCache();
        IconUtils.clearCache();

        // 모든 항목을 삭제 목록에 모은 뒤 파괴합니다.
        ArrayList removed = removedItems;

        // Folders and shortcuts join whatever was removed earlier. Each is destroyed once, and the
        // list is then cleared so a later release does not destroy them again.
        HashMap folders = folderById;
        Collection folderCollection = folders.values();
        for (Object folderObject : folderCollection) {
            FolderInfo fi = (FolderInfo) folderObject;
            removed.add(fi);
        }
        desktopItems.clear();

        folderById.clear();
        loader.clear();

        titles.clear();

        synchronized (shortcutsByComponent) {
            HashMap shortcutsMap = shortcutsByComponent;
            removed.addAll(shortcutsMap.values());
            shortcutsMap.clear();
        }

        for (Object item : removed) {
            ((ItemInfo) item).destroy();
        }

        removed.clear();
    }

    /**
     * 아이템 바인드(Bind).
     *
     */
    void bindItems(ArrayList launcherItems) {
        // Indexes the folders already in the model by string folder id, so loaded apps join an
        // existing folder instead of creating a duplicate. Apps without a folder id go to the
        // desktop. The rest are added to their folder's list and inserted with the folder's row id
        // as their container.
        HashMap folders = folderById;
        HashMap existingFolders = new HashMap();
        Collection folderCollection = folders.values();
        for (Object folderObject : folderCollection) {
            FolderInfo folder = (FolderInfo) folderObject;
            String folderId = folder.getFolderId();
            if (folderId != null) {
                existingFolders.put(folderId, folder);
            }
        }

        for (Object launcherObject : launcherItems) {
            AppItem app = (AppItem) launcherObject;
            if (app.getFolderId() == null) {
                addItem(app, -100L);
                continue;
            }

            FolderInfo folderInfo = getOrCreateFolder(existingFolders, app);
            if (folderInfo != null) {
                folderInfo.addItem(app);
                addItem(app, folderInfo.getItemId());
            }
        }
    }

    /**
     * 이벤트 콜백(Callback) 설정.
     */
    void setCallbacks(ItemsCallback iv) {
        // A weak reference lets the callback's owner be collected; holding lock keeps this
        // consistent with startLoader.
        synchronized (lock) {
            if (iv == null) {
                callbacks = null;
            } else {
                callbacks = new WeakReference(iv);
            }
        }
    }

    /**
     * 워커 스레드에서 액션 실행.
     */
    void runOnWorker(PackageChangeTask action) {
        worker.post(action);
    }

    /** 불러옴 상태 설정. */
    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** 로더 시작. */
    void startLoader() {
        synchronized (lock) {
            // Without a live callback there is nowhere to deliver results, so nothing starts. A
            // previous task is cancelled so only the newest loader delivers, and the new one is
            // queued behind any pending database tasks.
            if (callbacks == null || callbacks.get() == null) {
                return;
            }
            if (loadTask != null) {
                loadTask.cancel();
            }
            loadTask = new LauncherLoader(this, context);
            worker.post(loadTask);
        }
    }

    /** 로더 중지. */
    void stopLoader() {
        synchronized (lock) {
            if (loadTask != null) {
                loadTask.cancel();
            }
        }
    }

    /**
     * 폴더 각각의 타이틀을 리턴.
     */
    public ArrayList getTitles() {
        // The same list is cleared and refilled on each call, so a list returned earlier changes
        // too; its order follows HashMap iteration.
        ArrayList titles = this.titles;
        titles.clear();

        HashMap folders = folderById;
        Collection folderCollection = folders.values();
        for (Object folderObject : folderCollection) {
            FolderInfo folder = (FolderInfo) folderObject;
            if (folder != null) {
                titles.add(folder.getTitle());
            }
        }

        return titles;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Maps broadcasts to PackageChangeTask op codes. CHANGED and a replacing ADDED give 2, a
        // plain ADDED gives 1 and a plain REMOVED gives 3. A replacing REMOVED gives 0, so nothing
        // is posted, and an app update posts only once, with 2, on its ADDED broadcast. The
        // external-storage actions post their package lists directly with 1 or 4 and leave op at
        // 0.
        int op = 0;

        if (Intent.ACTION_PACKAGE_CHANGED.equals(action) ||
                Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            String packageName = intent.getData().getSchemeSpecificPart();

            if (packageName == null || packageName.length() == 0) {
                // they sent us a bad intent
                return;
            }

            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            // 애플리케이션이 변경될 경우 갱신
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = 2;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    op = 3;
                } else {
                    // 교체 설치 중의 제거는 무시하고 이어지는 추가 이벤트에서 갱신합니다.
                    op = 0;
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (!replacing) {
                    op = 1;
                } else {
                    // 교체 설치된 패키지는 갱신합니다.
                    op = 2;
                }
            }

        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            runOnWorker(new PackageChangeTask(this, 1, packages));
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            runOnWorker(new PackageChangeTask(this, 4, packages));
        }

        if (op != 0) {
            String packageName = intent.getData().getSchemeSpecificPart();
            runOnWorker(new PackageChangeTask(this, op, new String[] {packageName}));
        }
    }
}
