/*
 * Callback that receives either a loaded AppDownload or an integer error code.
 */
package org.sytenia.android.market;

interface AppLoadListener {
	
	void onLoaded(AppDownload app);
	void onError(int error);
	
}
