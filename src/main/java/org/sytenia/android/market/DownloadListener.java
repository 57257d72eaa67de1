/*
 * Callbacks for a download's percent progress, its completion, and an integer error code.
 */
package org.sytenia.android.market;

interface DownloadListener {

    void onProgress(int value);

    void onComplete();

    void onError(int code);
}
