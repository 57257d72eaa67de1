/*
 * Fetches one page of app entries by POSTing a query string to the market query URL, then parses
 * the XML reply into AppDownload objects. The background work fills a private parsed list. Only
 * onPostExecute, on the UI thread, copies that list into the loader's shared list, sets loaded and
 * notifies, so the shared list is never written from the background thread. Codes: 1 success, -1
 * no context, -2 no network, -3 request failure, -4 parse failure.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.sytenia.android.compat.CompatUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

final class AppListTask extends AsyncTask<String, Void, Integer> {

    final AppListLoader owner;
    private final ArrayList apps;
    /**
     * A private buffer, cleared before each attempt, so the shared list only ever receives one
     * complete, successful parse.
     */
    private final ArrayList parsed = new ArrayList();
    private WeakReference<Context> contextRef;

    AppListTask(AppListLoader owner, Context context, ArrayList apps) {
        super();

        this.owner = owner;
        this.apps = apps;
        setContext(context);
    }

    /**
     * Returns 1 when parsing finishes, even with no app entries, and also for a null string;
     * returns -4 when the parser throws. Matching entries are appended to the given list.
     */
    private int parseApps(String xml, ArrayList apps) {
        int errorCode = 1;
        if(xml == null) {
            return errorCode;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Attributes are read with a null namespace, which matches only unprefixed attributes.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                    eventType = parser.next()) {
                // Matches app elements at any depth, with the tag name compared
                // case-insensitively.
                if(eventType == XmlPullParser.START_TAG && "app".equalsIgnoreCase(parser.getName())) {
                    String id = parser.getAttributeValue(null, "id");
                    String title = parser.getAttributeValue(null, "title");
                    String version = parser.getAttributeValue(null, "version");
                    String icon = parser.getAttributeValue(null, "icon");
                    String provider = parser.getAttributeValue(null, "provider");
                    // Entries missing id, title or version are skipped. A non-numeric version
                    // throws inside the inner try, so only that entry is dropped: version 7 is
                    // kept, version x is not.
                    if(id != null && title != null && version != null) {
                        try {
                            int versionCode = Integer.parseInt(version);
                            AppDownload app = new AppDownload(id, title);
                            app.setVersionCode(versionCode);
                            app.setIcon(icon);
                            app.setProvider(provider);
                            apps.add(app);
                        } catch(Exception ex) {}
                    }
                }
            }
        } catch(Exception ex) {
            // Entries parsed before the failure stay in the list, but doInBackground clears it
            // before the next attempt.
            errorCode = -4;
        }

        return errorCode;
    }
    
    @Override
    protected Integer doInBackground(String... params) {
        // The context is used only for the network check.
        Context context = getContext();
        if(context == null) {
            return -1;
        }

        if(!CompatUtils.isNetworkAvailable(context)) {
            return -2;
        }

        ArrayList data = this.parsed;
        String urlString = MarketConfig.queryAppsUrl;
        String queryString = params[0];
        int errCode = 1;
        // up to five attempts, stopping once a response parsed cleanly
        for(int i = 0; i < 5; i++) {
            OutputStream outStream = null;
            BufferedReader inStream = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection)url.openConnection();
                conn.setInstanceFollowRedirects(true);
                // POST with output enabled so the query string can be sent as a form-encoded body.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Cache-Control", "no-cache");
                outStream = conn.getOutputStream();
                // getBytes uses the platform default charset.
                outStream.write(queryString.getBytes());
                outStream.flush();
                outStream.close();
                outStream = null;
                inStream = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while((line = inStream.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with no separator.
                    sb.append(line);
                }
                inStream.close();
                inStream = null;
                // Cleared before parsing so entries from an earlier failed attempt are not mixed
                // in.
                data.clear();
                errCode = parseApps(sb.toString(), data);
                if(errCode == 1) {
                    break;
                }
            } catch(Exception ex) {
                // Any request failure gives -3 and the loop tries again. After five failures the
                // last code wins: four -3 results followed by one -4 return -4.
                errCode = -3;
            } finally {
                if(conn != null) {
                    conn.disconnect();
                }
                if(outStream != null) {
                    try {
                        outStream.close(); outStream = null;
                    } catch(IOException ex) {}
                }
                if(inStream != null) {
                    try {
                        inStream.close(); inStream = null;
                    } catch(IOException ex) {}
                }
            }
        }

        return errCode;
    }

    @Override
    protected void onPostExecute(Integer errCode) {

        // Negative codes go to the loader's listeners; code 1 publishes the parsed entries and
        // marks the page loaded.
        if(errCode < 0) {
            owner.notifyError(errCode);
        } else {
            apps.addAll(parsed);
            owner.loaded = true;
            owner.notifyLoaded();
        }
    }

    private Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * Prefers the application context and keeps it weakly, falling back to the given context when
     * there is none.
     */
    private void setContext(Context context) {
        if(context == null) {
            contextRef = null;
        } else {
            Context ctx = context.getApplicationContext();
            if(ctx == null) {
                contextRef = new WeakReference<Context>(context);
            } else {
                contextRef = new WeakReference<Context>(ctx);
            }
        }
    }
}
