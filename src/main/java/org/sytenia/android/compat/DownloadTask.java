/*
 * Downloads one file over HTTP into the app's download cache directory on a background thread,
 * showing percent progress on a ProgressBar and sending results to a Handler. onPreExecute deletes
 * any old copy, download streams the response body to disk, and onPostExecute hashes the file with
 * SHA-1 and compares the hash with the expected checksum. The handler receives message 1 on a
 * transfer error, 2 on a checksum mismatch or hashing error, and 3 with the file Uri on success. A
 * shared cancel flag stops the copy loop and suppresses progress updates and verification.
 */
package org.sytenia.android.compat;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

final class DownloadTask extends AsyncTask {

	private final String url;
	private final String fileName;
	private final String checksum;
	private final int size;
	private final AtomicBoolean cancelled = new AtomicBoolean(false);

	private Handler handler;
	private ProgressBar progressView;
	private File targetDir;

	DownloadTask (Context context, Handler handler, ProgressBar progressView, String url, int size, String checksum) {
		this.handler = handler;
		this.progressView = progressView;
		this.url = url;
		this.size = size;
		this.checksum = checksum;
		// The local name is the last path segment of the URL, so ".../app.apk" gives "app.apk".
		this.fileName = url.substring(url.lastIndexOf("/") + 1);
		// May be null when no cache directory is usable. Each stage then skips its work and sends
		// no message.
		this.targetDir = StorageDirs.getDownloadDir(context);
	}

	@Override
	protected Object doInBackground (Object[] args) {
		return this.download((String[])args);
	}

	protected String download (String... files) {
		if (targetDir == null) {
			return null;
		}
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(this.url);
			connection = (HttpURLConnection)url.openConnection();
			connection.setInstanceFollowRedirects(true);
			input = connection.getInputStream();
			output = new FileOutputStream(new File(targetDir, fileName));
			byte buffer[] = new byte[1024];
			int write = 0;
			// Expected size in bytes. Zero turns off progress reporting, which also avoids
			// dividing by zero.
			int totalSize = this.size;
			int read;
			while (!cancelled.get() && (read = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, read);
				write += read;
				if (totalSize != 0) {
					// The count is widened to long so write * 100 cannot overflow. For example,
					// 512 of 2048 bytes gives 25. A body larger than the expected size gives
					// values above 100, which updateProgress clamps.
					this.publishProgress(new Integer[] { (int)(((long)write * 100) / totalSize) });
				}
			}
			// A cancelled loop also returns the file name, but verifyDownload checks the flag and
			// skips verification.
			return fileName;
		}
		catch (Exception e) {
			// Any failure to connect, read or write is reported as message 1.
			handler.sendEmptyMessage(1);
			return null;
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (input != null) {
					input.close();
				}
			}
			catch (IOException e) {
				// ignore
			}
			try {
				if (output != null) {
					output.close();
				}
			}
			catch (IOException e) {
				// ignore
			}
		}
	}

	void requestCancel () {
		cancelled.set(true);
	}

	void setHandler (Handler handler) {
		this.handler = handler;
	}

	void setProgressBar (ProgressBar progressView) {
		this.progressView = progressView;
	}

	@Override
	protected void onPostExecute (Object file) {
		verifyDownload((String)file);
	}

	protected void verifyDownload (String download) {
		if (cancelled.get()) {
			return;
		}
		if (download == null) {
			return;
		}
		if (targetDir == null) {
			return;
		}

		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			File target = new File(targetDir, download);
			in = new FileInputStream(target);
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}

			byte[] bytes = digest.digest();
			// Produces uppercase hex, so the expected checksum must also be uppercase because
			// equals is case-sensitive. A null checksum throws here and is reported as message 2.
			String sha1 = HexUtils.toHexString(bytes, true);
			Log.v("SYTENIA", "checksum: " + sha1);
			if (checksum.equals(sha1)) {
				handler.obtainMessage(3, Uri.fromFile(target))
					.sendToTarget();
			}
			else {
				handler.sendEmptyMessage(2);
			}
		}
		catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			}
			catch (IOException e) {
				// ignore
			}
		}
	}

	@Override
	protected void onPreExecute () {
		// Removes a leftover file with the same name before the transfer starts. Failures here are
		// ignored.
		if (targetDir != null) {
			try {
				File target = new File(targetDir, fileName);
				if (target.exists()) {
					target.delete();
				}
			}
			catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	protected void onProgressUpdate (Object[] progress) {
		this.updateProgress((Integer[])progress);
	}

	protected void updateProgress (Integer... progress) {
		if (cancelled.get()) {
			return;
		}
		int result = progress[0];
		// Clamps overshoot caused by a body larger than the expected size.
		if (result > 100) {
			result = 100;
		}
		Log.v("SYTENIA", "download: " + result);
		progressView.setProgress(result);
	}
}
