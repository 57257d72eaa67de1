/*
 * Downloads an app's APK over HTTP into a download directory, then opens it with the system
 * package installer. onPreExecute runs first on the UI thread. It resolves the directory from the
 * weakly held context and deletes any old file with the same name. doInBackground streams the file
 * and publishes percent progress. onPostExecute either reports error -3 to the app or reports
 * completion and starts the install intent. The directory field is set in the first stage and read
 * by the other two; if it is null, the download returns null and the install stage reports the
 * error.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.sytenia.android.compat.StorageDirs;

final class ApkDownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Held weakly, and the application context is preferred, so a task that outlives a screen does
     * not keep that screen alive.
     */
    private WeakReference<Context> contextRef;
    private File directory;

    private final AppDownload app;

    ApkDownloadTask(Context context, AppDownload app) {
        super();

        this.app = app;
        setContext(context);
    }

    private Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * Falls back to the given context only when getApplicationContext returns null; a null
     * argument leaves no context, and installApk then skips launching the installer.
     */
    private void setContext(Context context) {
        if (context == null) {
            contextRef = null;
        } else {
            Context ctx = context.getApplicationContext();
            if (ctx == null) {
                contextRef = new WeakReference<Context>(context);
            } else {
                contextRef = new WeakReference<Context>(ctx);
            }
        }
    }
    
    /**
     * Returns the saved file name on success, or null when there is no directory or any step
     * throws. The URL is the download URL followed by id, a slash and the file name; id abc
     * appends abc/abc.apk.
     */
    protected String downloadApk(String... params) {
        if(directory == null) {
            return null;
        }
        String fileName = null;
        int totalLength = 0;
        int cacheLength = 0;
        int readLength = 0;
        InputStream inStream = null;
        OutputStream outStream = null;
        HttpURLConnection conn = null;
        try {
            AppDownload app = this.app;
            String appId = app.getId();
            fileName = new StringBuilder(String.valueOf(appId)).append(".apk").toString();
            URL url = new URL(new StringBuilder(String.valueOf(
                    app.getDownloadUrl())).append(appId).append("/").append(fileName).toString());
            conn = (HttpURLConnection)url.openConnection();
            conn.setInstanceFollowRedirects(true);
            inStream = conn.getInputStream();
            // The expected size comes from the app record, not from the response; zero or less
            // means unknown.
            totalLength = app.getFileLength();
            outStream = new FileOutputStream(new File(directory, fileName));
            byte[] cacheBuffer = new byte[1024];
            while((readLength = inStream.read(cacheBuffer, 0, cacheBuffer.length)) != -1) {
                outStream.write(cacheBuffer, 0, readLength);
                cacheLength += readLength;
                if(totalLength > 0) {
                    // The 100L makes the multiplication long, so large byte counts cannot overflow
                    // int; 512 of 2048 bytes gives 25.
                    publishProgress((int) (cacheLength * 100L / totalLength));
                } else {
                    // With no known size, every chunk reports 100.
                    publishProgress(100);
                }
            }
            // Streams are closed and nulled here so the finally block does not close them twice; a
            // failed close lands in the catch and turns the result into null.
            inStream.close(); inStream = null;
            outStream.close(); outStream = null;
            app.setDownloading(false);
        } catch(Exception ex) {
            // A null name makes installApk report error -3.
            fileName = null;
        } finally {
            if(conn != null) {
                conn.disconnect();
            }
            if(inStream != null) {
                try {
                    inStream.close(); inStream = null;
                } catch(IOException ex) {}
            }
            if(outStream != null) {
                try {
                    outStream.close(); outStream = null;
                } catch(IOException ex) {}
            }
        }

        return fileName;
    }

    /**
     * Runs on the UI thread with doInBackground's result.
     */
    protected void installApk(String fileName) {
        app.setDownloading(false);
        if(fileName == null || directory == null) {
            app.notifyError(-3);
            return;
        }
        // Completion is reported before the context check, so listeners hear it even when the
        // installer cannot be launched.
        app.notifyFinished();

        Context context = getContext();
        if(context == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the stored context is usually the application context,
            // not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(directory, fileName);
            // The package-archive MIME type routes the file URI to the package installer.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Clears any leftover copy of the same APK before the download. Failures are ignored; if
     * directory stays null, the later stages treat that as an error.
     */
    @Override
    protected void onPreExecute() {

        try {
            Context context = getContext();
            if(context != null) {
                directory = StorageDirs.getDownloadDir(context);
                if(directory != null) {
                    String fileName = new StringBuilder(String.valueOf(
                            app.getId())).append(".apk").toString();
                    File file = new File(directory, fileName);
                    if(file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch(Exception ex) {}
    }
    
    /**
     * Clamps at 100 because the bytes received can exceed the declared length, as in 3000 of 2000
     * giving 150.
     */
    protected void updateProgress(Integer... progress) {
        int percent = progress[0];
        if(percent > 100) {
            percent = 100;
        }
        this.app.onProgress(percent);
    }

    /**
     * The three framework callbacks only delegate to the named methods above.
     */
    @Override
    protected String doInBackground(String... p) {
        return this.downloadApk(p);
    }

    @Override
    protected void onPostExecute(String result) {
        this.installApk(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        this.updateProgress(progress);
    }
}
