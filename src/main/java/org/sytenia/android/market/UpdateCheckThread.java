/*
 * Background thread that asks the market server for update notices and records each one in the
 * default shared preferences. When the network is available it POSTs to the update query URL,
 * reads the whole response into one string and walks it with an XML pull parser. Every update
 * element carrying both code and date attributes is stored under market_update_ plus the code,
 * with the date as value. Up to five attempts are made, stopping after the first that stores an
 * entry.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.sytenia.android.compat.CompatUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class UpdateCheckThread extends Thread {

	private final Context context;

	UpdateCheckThread(Context context) {
		this.context = context;
	}

	public void run() {
		boolean updated = false;
		if (CompatUtils.isNetworkAvailable(context)) {
			// retries until at least one update entry has been stored
			for (int i = 0; i < 5; i++) {
				HttpURLConnection connection = null;
				BufferedReader reader = null;
				// Reset per attempt; if an error hits after some entries were already saved, the
				// flag stays true and the loop still stops.
				updated = false;
				try {
					connection = (HttpURLConnection) new URL(MarketConfig.queryUpdateAppsUrl).openConnection();
					connection.setInstanceFollowRedirects(true);
					connection.setRequestMethod("POST");
					connection.setUseCaches(false);
					connection.setDefaultUseCaches(false);
					connection.setRequestProperty("Accept", "*/*");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Cache-Control", "no-cache");
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder resBuilder = new StringBuilder();
					String line;
					// readLine strips line endings, so the response lines are joined with no
					// separator before parsing.
					while ((line = reader.readLine()) != null) {
						resBuilder.append(line);
					}
					reader.close();
					reader = null;
					XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
					parserFactory.setNamespaceAware(true);
					XmlPullParser parser = parserFactory.newPullParser();
					parser.setInput(new StringReader(resBuilder.toString()));
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							// The tag name is matched ignoring case, and attributes are looked up
							// with no namespace.
							if ("update".equalsIgnoreCase(parser.getName())) {
								String code = parser.getAttributeValue(null, "code");
								String date = parser.getAttributeValue(null, "date");
								if (code != null && date != null) {
									SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
									// For example, code="7" with date="d" is stored as
									// market_update_7 = d, replacing any earlier value for that
									// code.
									editor.putString("market_update_" + code, date);
									// Each entry is committed on its own, so entries saved before
									// a later parse error remain stored.
									editor.commit();
									updated = true;
								}
							}
							break;
						}
						event = parser.next();
					}
				} catch (Exception e) {
					// Any failure, from the connection to malformed XML, only prints the stack
					// trace and moves on to the next attempt.
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
				}
				// A response that parses but has no usable update element leaves the flag false,
				// so all five attempts run.
				if (updated) {
					break;
				}
			}
		}
	}
}
