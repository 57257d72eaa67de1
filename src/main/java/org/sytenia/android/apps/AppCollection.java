package org.sytenia.android.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the collection of app items along with the lists of items
 * added, removed and updated since the last clear.
 */
final class AppCollection {
	
    ArrayList items = new ArrayList(42);
    ArrayList addedItems = new ArrayList(42);
    ArrayList removedItems = new ArrayList();
    ArrayList updatedItems = new ArrayList();
    
    private final AppInfoLoader owner;
    
    AppCollection(AppInfoLoader loader) {
        owner = loader;
    }
    
    /**
     * Checks if a specified app item is contained in a specified array.
     *
     * @param array the array containing app items
     * @param name the name of the component to check
     * @return true if contained; false otherwise
     */
    private static boolean containsComponent(ArrayList array, ComponentName name) {
        int length = array.size();
        for (int i = 0; i < length; i++) {
        	AppItem item = (AppItem) array.get(i);
            if (name.equals(item.getComponentName()))
                return true;
        }
        return false;
    }
    
    /**
     * Checks if a specified list of activities contains a specified activity.
     *
     * @param activities the list of activity candidates
     * @param name the name of the activity to check
     * @return true if contained; false otherwise
     */
    private static boolean containsActivity(List activities, ComponentName name) {
    	String clsName = name.getClassName();
    	if (clsName == null) return false;
    	
    	ResolveInfo info;
        Iterator iter = activities.iterator();
        while (iter.hasNext()) {
            info = (ResolveInfo)iter.next();
            if (info.activityInfo != null &&
            		clsName.equals(info.activityInfo.name))
            	return true;
        }
        
        return false;
    }
    
    /**
     * Queries main activities to launch belong to a specified package.
     *
     * @param context the context to use
     * @param pkgName the name of the package to query
     * @return the list of resolve information of activities
     */
    private static List queryLauncherActivities(Context context, String pkgName) {
    	PackageManager packageManager = context.getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_MAIN, null);
    	intent.addCategory("org.sytenia.intent.category.LAUNCHER");
    	intent.setPackage(pkgName);
    	
    	return packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
    }
    
    /**
     * Finds an app item that is associated with a specified package name
     * and a class name.
     *
     * @param pkgName the package name of the app
     * @param clsName the class name of the component
     * @return the found item or null if no item was found
     */
    AppItem findItem(String pkgName, String clsName) {
    	if (pkgName == null || clsName == null)
    		return null;
    	
    	AppItem item;
    	Intent intent;
    	ComponentName component;
    	int length = items.size();
    	for (int i = 0; i < length; i++) {
    		item = (AppItem) items.get(i);
    		intent = item.getIntent();
    		if (intent == null) continue;
    		
    		component = intent.getComponent();
    		if (component != null &&
    				pkgName.equals(component.getPackageName()) &&
    				clsName.equals(component.getClassName()))
    			return item;
    	}
    	
    	return null;
    }
    
    void clear() {
    	items.clear();
        addedItems.clear();
        removedItems.clear();
        updatedItems.clear();
    }
    
    /**
     * Loads app items for a specified package.
     *
     * @param context the app's context
     * @param pkgName the name of the package to load
     */
    void loadPackage(Context context, String pkgName) {
    	if (context == null || pkgName == null)
    		return;
    	
    	List activities = queryLauncherActivities(context, pkgName);
		if (activities == null)
			return;
    	
		int count = activities.size();
		if (count <= 0) return;
    	
		AppInfoLoader loader = owner;
		AppItem item;
		
		for (int i = 0; i < count; i++) {
			item = AppItem.fromResolveInfo((ResolveInfo) activities.get(i), loader);
			addItem(item);
		}
    }
    
    /**
     * Hides app items for a specified package.
     *
     * @param pkgName the name of the package to hide
     */
    void hidePackage(String pkgName) {
    	if (pkgName == null)
    		return;
    	
    	ArrayList all = items;
    	AppItem item;
    	Intent intent;
        ComponentName component;
        for (int i = all.size()-1; i >= 0; i--) {
        	item = (AppItem) all.get(i);
            intent = item.getIntent();
            if (intent == null) continue;
            
            component = intent.getComponent();
            if (component != null && pkgName.equals(component.getPackageName())) {
                removedItems.add(item);
                all.remove(i);
            }
        }
    }
    
    /**
     * Adds a specified app item to the collection if it was not contained.
     *
     * @param item the app item to add
     */
    void addItem(AppItem item) {
    	if (item == null) return;
    	
    	ComponentName name = item.getComponentName();
    	if (name == null || containsComponent(items, name)) return;
    	items.add(item);
        addedItems.add(item);
    }
    
    /**
     * Refreshes app items of a specified package.
     *
     * @param context the app's context
     * @param pkgName the name of the package to refresh
     */
    void refreshPackage(Context context, String pkgName) {
    	if (context == null || pkgName == null)
    		return;
    	
    	List activities = queryLauncherActivities(context, pkgName);
		
		if (activities == null || activities.size() <= 0) {
			hidePackage(pkgName);
			return;
		}
		
		ArrayList all = items;
		int i, count;
		AppItem item;
		Intent intent;
		ComponentName component;
		
		// Iterate backwards removing old app items.
	    for (i = all.size()-1; i >= 0; i--) {
	    	item = (AppItem) all.get(i);
	    	intent = item.getIntent();
	    	if (intent == null) continue;
	        
	    	component = intent.getComponent();
	        if (component != null &&
	        		pkgName.equals(component.getPackageName()) &&
	        		!containsActivity(activities, component)) {
	            removedItems.add(item);
	            all.remove(i);
	        }
	    }
		
		// Iterate forwards adding new or updating existing app items.
	    count = activities.size();
	    ResolveInfo info;
		ActivityInfo actInfo;
		AppInfoLoader loader = owner;
	    
		for (i = 0; i < count; i++) {
			info = (ResolveInfo) activities.get(i);
			actInfo = info.activityInfo;
			
			// Skip activities without an application.
			if (actInfo == null || actInfo.applicationInfo == null)
				continue;
			
			item = findItem(actInfo.applicationInfo.packageName, actInfo.name);
			if (item == null) {
				item = AppItem.fromResolveInfo(info, loader);
				addItem(item);
			} else {
				item.updateFromResolveInfo(info, loader);
				updatedItems.add(item);
			}
		}
    }
}
