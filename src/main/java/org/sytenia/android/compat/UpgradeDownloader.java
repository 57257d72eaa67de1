/*
 * Holds at most one DownloadTask. start cancels any current task before launching a new one, and
 * the setters pass a new handler or progress bar to the current task.
 */
package org.sytenia.android.compat;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

public final class UpgradeDownloader {

	private DownloadTask task;

	public UpgradeDownloader () {

	}

	public void cancel () {
		// The field is cleared first so later setter calls no longer reach the cancelled task.
		// requestCancel sets the flag that the copy loop and callbacks check, and cancel(true)
		// also asks AsyncTask to stop.
		DownloadTask task = this.task;
		this.task = null;
		if (task != null) {
			task.requestCancel();
			task.cancel(true);
		}
	}

	public void start (Context context, Handler handler, ProgressBar progressView, String url, int size, String checksum) {
		this.cancel();
		try {
			DownloadTask task = new DownloadTask(context, handler, progressView, url, size, checksum);
			// If construction or execute throws, the field stays null because the cancel above has
			// already cleared it.
			task.execute(new String[0]);
			this.task = task;
		}
		catch (Exception e) {
			// ignore
		}
	}

	public void setHandler (Handler handler) {
		DownloadTask task = this.task;
		if (task != null) {
			task.setHandler(handler);
		}
	}

	public void setProgressBar (ProgressBar progressView) {
		DownloadTask task = this.task;
		if (task != null) {
			task.setProgressBar(progressView);
		}
	}
}
