/*
 * Runs on its own thread and checks for an app update. When a network is available, it posts the
 * device SDK level and an upper-cased country code as a form body to a version page. It then
 * parses the XML reply for a version element and stores that element's attributes in the default
 * shared preferences. It makes up to five attempts and stops after the first attempt that stores a
 * complete version element. The Context given to the constructor is used for the network check,
 * the telephony lookup and the preferences.
 */
package org.sytenia.android.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class UpdateChecker extends Thread {

	private final Context context;

	UpdateChecker(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		if (CompatUtils.isNetworkAvailable(context)) {

			// Starts empty so that a missing telephony service still sends an empty "cou=" value.
			String country = "";

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				country = telephonyManager.getNetworkCountryIso();
			}

			// Any country read from the network is replaced when DeviceCheck.isChinaVersion()
			// returns true.
			if (DeviceCheck.isChinaVersion()) {
				country = "CN"; // 중국 버전은 강제로 중국으로 설정
			}

			// Keeps the toUpperCase call below from failing on a null country.
			if (country == null) {
				country = "";
			}

			// For example, "kr" becomes "KR".
			country = country.toUpperCase(Locale.getDefault());

			int tryCount = 0;
			boolean parsed = false;

			// tryCount runs from 0 to 4, so there are at most five attempts, and they follow each
			// other with no delay.
			while (tryCount < 5) {
				
				HttpURLConnection urlConnection = null;
				OutputStream outputStream = null;
				BufferedReader bufferReader = null;

				// Declared inside the loop, so the "china/" prefix is added once per attempt and
				// does not pile up across retries.
				String page = "version.jsp";

				try {

					if (DeviceCheck.isChinaVersion()) {
						page = "china/" + page; // 중국 버전은 강제로 중국 페이지에서 확인
					}

					// For example, in the China case the URL ends with
					// "sytenia/version/china/version.jsp" after the text from
					// CompatUtils.getCachedText().
					URL url = new URL(CompatUtils.getCachedText() + "sytenia/version/" + page);

					urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setInstanceFollowRedirects(true);

					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);
					urlConnection.setUseCaches(false);

					urlConnection.setDefaultUseCaches(false);
					urlConnection.setRequestProperty("Accept", "*/*");
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlConnection.setRequestProperty("Cache-Control", "no-cache");

					// For example, the body is "sdk=28&cou=KR".
					String input = "sdk=" + Build.VERSION.SDK_INT
							+ "&cou=" + country;

					outputStream = urlConnection.getOutputStream();

					outputStream.write(input.getBytes());
					outputStream.flush();

					// Set to null after closing so that the finally block does not close it a
					// second time; the reader below is handled the same way.
					outputStream.close();
					outputStream = null;

					bufferReader =
							new BufferedReader(
							new InputStreamReader(
							urlConnection.getInputStream()));

					StringBuilder builder = new StringBuilder();
					String text;

					// readLine drops line breaks, so the reply reaches the parser as one joined
					// string.
					while ((text = bufferReader.readLine()) != null) {
						builder.append(text);
					}

					bufferReader.close();
					bufferReader = null;

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					XmlPullParser parser = factory.newPullParser();
					parser.setInput(new StringReader(builder.toString()));

					// Every version tag in the document is handled. If more than one is valid,
					// each commit overwrites the last, so the final one wins.
					for (int eventType = parser.getEventType();
							eventType != XmlPullParser.END_DOCUMENT;
							eventType = parser.next()) {

						if (eventType == XmlPullParser.START_TAG) {
							if ("version".equalsIgnoreCase(parser.getName())) {

								String code = parser.getAttributeValue(null, "code");
								String name = parser.getAttributeValue(null, "name");
								String update_url = parser.getAttributeValue(null, "url");
								String download = parser.getAttributeValue(null, "download");
								String size = parser.getAttributeValue(null, "size");
								String checksum = parser.getAttributeValue(null, "checksum");

								// The download attribute is optional; without all the others the
								// tag is skipped and does not set parsed.
								if (code != null && name != null && update_url != null &&
									size != null && checksum != null) {

									try {

										// Both numbers are parsed before any editing starts, so a
										// non-numeric code or size leaves the preferences
										// unchanged.
										int int_code = Integer.parseInt(code);
										int int_size = Integer.parseInt(size);

										SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
										SharedPreferences.Editor preferencesEditor = preferences.edit();

										preferencesEditor.putInt("version_code", int_code);
										preferencesEditor.putString("version_name", name);
										preferencesEditor.putString("version_url", update_url);
										
										// Only whether download is present and non-blank after
										// trimming is stored, not its value.
										boolean hasDownload = false;

										if (download != null) {
											download = download.trim();
										}

										if (download != null) {
											if (!download.isEmpty()) {
												hasDownload = true;
											}
										}

										if (hasDownload) {
											preferencesEditor.putBoolean("version_download", true);
										} else {
											preferencesEditor.putBoolean("version_download", false);
										}

										preferencesEditor.putInt("version_size", int_size);
										preferencesEditor.putString("version_checksum", checksum);
										// commit writes synchronously, which is acceptable because
										// this runs off the calling thread.
										preferencesEditor.commit();

										parsed = true;

									} catch (NumberFormatException e) {}
								}
							}
						}
					}

				} catch (Exception e) {

				} finally {

					// Runs after both success and failure, and cleans up whatever an exception
					// left open.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}

					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {}
					}

					if (bufferReader != null) {
						try {
							bufferReader.close();
						} catch (IOException e) {}
					}
				}

				// Any exception above, such as a network error, an HTTP error or bad XML, leaves
				// parsed false and leads to another attempt.
				if (parsed) {
					break;
				}

				tryCount += 1;
			}
		}
	}
}
