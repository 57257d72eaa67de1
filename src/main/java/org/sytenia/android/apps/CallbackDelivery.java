package org.sytenia.android.apps;

import java.util.ArrayList;

/**
 * Delivers loaded items to the callback if it is still the current one.
 */
class CallbackDelivery implements Runnable {

	final PackageChangeTask host;
	
	private final ArrayList results;
	private final ItemsCallback expected;
	
    CallbackDelivery(PackageChangeTask task, ItemsCallback cb, ArrayList list) {
    	host = task;
    	expected = cb;
    	results = list;
    }
    
    @Override
    public void run() {
    	if (host.owner.callbacks == null)
    		return;
    	
    	ItemsCallback cb = (ItemsCallback) host.owner.callbacks.get();
    	if (cb == expected && cb != null) {
    		cb.onItemsLoaded(results);
    	}
    }
}
