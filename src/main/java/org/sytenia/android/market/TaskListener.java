/*
 * Callbacks for a loaded page of apps, or for a failure code.
 */
package org.sytenia.android.market;

import java.util.ArrayList;

interface TaskListener {

    void onPageLoaded(int page, ArrayList apps);

    void onFailed(int errCode);
}
