/*
 * Holds the state of one app's package download on top of its AppInfo data: where to fetch it, its
 * size, version code and install flags, plus the live progress, the downloading flag and the
 * ApkDownloadManager task running it. The detail screen fills it in and stores it in
 * DownloadCache, and progress, completion and errors go to whichever DownloadListener is attached
 * at that moment.
 */
package org.sytenia.android.market;

import java.util.ArrayList;

final class AppDownload extends AppInfo {
	private String os;
	private String folder;
	private String fileSize;
	private String downloadUrl;

	private int fileLength;
	
	private int progress;
	private DownloadListener listener;
	private ApkDownloadManager task;
	private boolean installed;
	private boolean updatable;
	private boolean downloading;
	private int versionCode;
	/**
	 * Each element is one whole list passed to addRequirements, which the detail screen reads as a
	 * group of alternative apps; a null list is skipped.
	 */
	private final ArrayList requirements = new ArrayList();

	AppDownload(String package_, String name) {
		super(package_, name);
	}

	void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	void setDownloadUrl(String s) {
		downloadUrl = s;
	}	
	void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}
	void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	void setTask(ApkDownloadManager task) {
		this.task = task;
	}
	void setInstalled(boolean installed) {
		this.installed = installed;
	}

	void setOs(String s) {
		os = s;
	}

	void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	void setProgress(int i) {
		progress = i;
	}
	void setFileSize(String s) {
		fileSize = s;
	}

	void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	int getVersionCode() {
		return versionCode;
	}
	String getDownloadUrl() {
		return downloadUrl;
	}
	int getFileLength() {
		return fileLength;
	}
	/**
	 * With no listener attached, progress, completion and error events are dropped rather than
	 * queued, so a listener set later sees only later events.
	 */
	void onProgress(int percent) {
		if (listener != null) {
			listener.onProgress(percent);
		}
	}

	boolean isInstalled() {
		return installed;
	}

	boolean isUpdatable() {
		return updatable;
	}

	String getOs() {
		return os;
	}

	String getFolder() {
		return folder;
	}

	String getFileSize() {
		return fileSize;
	}

	void addRequirements(ArrayList list) {
		if (list != null) {
			requirements.add(list);
		}
	}

	ArrayList getRequirements() {
		return requirements;
	}

	int getProgress() {
		return progress;
	}

	ApkDownloadManager getTask() {
		return task;
	}

	boolean isDownloading() {
		return downloading;
	}

	void notifyFinished() {
		if (listener != null) {
			listener.onComplete();
		}
	}

	void notifyError(int code) {
		if (listener != null) {
			listener.onError(code);
		}
	}

}
