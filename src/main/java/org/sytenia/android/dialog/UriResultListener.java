/*
 * Callback type reporting an int result code together with a Uri.
 */
package org.sytenia.android.dialog;

import android.net.Uri;

public interface UriResultListener {

    void onResult(int result, Uri uri);

}
