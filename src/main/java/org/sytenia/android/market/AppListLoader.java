/*
 * Holds one page of market results and the listeners waiting for it. loadPage either replays an
 * already loaded page to the listeners or clears the list and starts an AppListTask. That task
 * fills the shared apps list, sets loaded, and calls notifyLoaded or notifyError. Only the
 * listener list is locked; apps and loaded are written from the task's UI-thread callback.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

final class AppListLoader {
    
    private final ArrayList<AppDownload> apps = new ArrayList<AppDownload>();
    private final ArrayList<TaskListener> listeners = new ArrayList<TaskListener>();
    
    private final int page;
    
    private AppListTask task;
    
    /**
     * Set by AppListTask on success and cleared by clearApps; while true, loadPage makes no
     * request.
     */
    boolean loaded;

    AppListLoader(int page) {
        this.page = page;
    }
    
    /**
     * cancel(true) may interrupt a running request. The field is nulled so a later call does not
     * cancel the same task again.
     */
    private void cancelTask() {
        if(task != null) {
            task.cancel(true);
            task = null;
        }
    }
    
    private void clearApps() {
        apps.clear();
        loaded = false;
    }
    
    private void clearListeners() {
        synchronized(listeners) {
            listeners.clear();
        }
    }
    
    /**
     * Returns the live list, which a later load clears and refills.
     */
    ArrayList getApps() {
        return apps;
    }

    void notifyError(int errCode) {
        synchronized(listeners) {
            ArrayList<TaskListener> list = this.listeners;
            // Walks from the end so a listener that removes itself during its callback does not
            // shift entries not yet visited. Each listener's exception is swallowed so the others
            // still run.
            for(int i = list.size() - 1; i >= 0; i--) {
                try {
                    TaskListener listener = list.get(i);
                    if(listener != null) {
                        listener.onFailed(errCode);
                    }
                } catch(Exception ex) {}
            }
        }
    }
    
    /**
     * A null context, hardware, category or language makes the call do nothing.
     */
    void loadPage(Context context, String hardware, String category, String language, 
            int fromIndex, int count) {
        if(context == null || hardware == null || category == null || language == null) {
            return;
        }

        // Any running task is cancelled even when a cached page is replayed.
        cancelTask();
        if(loaded) {
            notifyLoaded();
        } else {
            clearApps();
            try {
                task = new AppListTask(this, context, apps);
                // Builds the form body, with values inserted as given; page 2, from 0 and count 20
                // end with pag=2 first and fro=0&num=20 last.
                task.execute("pag=" + page + "&har=" + hardware + "&cat=" + 
                        category + "&cou=" + MarketConfig.getCountry() + "&lan=" + 
                        MarketConfig.getLanguage() + "&sdk=" + Build.VERSION.SDK_INT + 
                        "&lft=" + language + "&fro=" + fromIndex + "&num=" + count);
            } catch(Exception ex) {}
        }
    }
    
    void addListener(TaskListener listener) {
        if(listener == null) {
            return;
        }

        synchronized(listeners) {
            // Adding the same listener twice has no effect.
            if(!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    
    /**
     * Besides cancelling, drops every listener, so later results reach no one until listeners are
     * added again.
     */
    void reset() {
        cancel();
        clearListeners();
    }
    
    void removeListener(TaskListener listener) {
        if(listener == null) {
            return;
        }
        
        synchronized(listeners) {
            this.listeners.remove(listener);
        }
    }
    
    void cancel() {
        cancelTask();
        clearApps();
    }
    
    /**
     * Passes the page number and the live apps list to each listener, walking from the end as
     * notifyError does.
     */
    void notifyLoaded() {
        synchronized(listeners) {
            int id = this.page;
            ArrayList data = this.apps;
            ArrayList<TaskListener> list = this.listeners;
            for(int i = list.size() - 1; i >= 0; i--) {
                try {
                    TaskListener listener = list.get(i);
                    if(listener != null) {
                        listener.onPageLoaded(id, data);
                    }
                } catch(Exception ex) {}
            }
        }
    }
}
