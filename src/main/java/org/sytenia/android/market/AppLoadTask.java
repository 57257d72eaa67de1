/*
 * Fetches one app's details off the UI thread by posting form parameters to the details endpoint,
 * parses the XML reply into an AppDownload, then on the UI thread stores it in the shared cache
 * and hands it to the listener. fetch retries up to five times until parseXml returns 1. Its codes
 * are -1 when the context is gone, -2 with no network, -3 when the last attempt's request threw,
 * and -4 when the last reply failed to parse. The result field is written by parseXml during
 * doInBackground and read by deliver afterwards.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.content.res.Resources;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.sytenia.android.compat.CompatUtils;
import org.smartrobot.sytenia.launcher.R;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

final class AppLoadTask extends AsyncTask {
	
	/**
	 * Both references are weak, so a collected listener gets no callback and the task does not
	 * keep the caller alive.
	 */
	private WeakReference contextRef;
	private WeakReference listenerRef;
	private final String appId;
	private final HashMap cache;
	private AppDownload result;

	AppLoadTask(final Context context, String id, HashMap cache,
			final AppLoadListener listener) {
		this.appId = id;
		this.cache = cache;
		setContext(context);
		setListener(listener);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetch((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread with the code returned by fetch.
		deliver((Integer) result);
	}
	

	/**
	 * Returns 1 with result set, -4 if parsing throws, and 1 without setting result for a null
	 * response, in which case deliver calls neither callback.
	 */
	private int parseXml(final Resources resources, final String response) {
		int error = 1;
		AppDownload app;
		if (response != null) {
			try {
				XmlPullParserFactory factory =
						XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(response));
				int type = parser.getEventType();
				// One AppDownload is built per reply; tags match case-insensitively and
				// unrecognised tags are ignored.
				app = new AppDownload(this.appId, "");
				while (type != XmlPullParser.END_DOCUMENT) {
					if (type == XmlPullParser.START_TAG) {

						final String tag = parser.getName();
						if ("preview".equalsIgnoreCase(tag)) {
							String key = "url";
							String url = parser.getAttributeValue(null, key);
							if (url != null) {
								app.addScreenshot(url);
							}							
						} else if ("require".equalsIgnoreCase(tag)) {
							String key = "item";
							String entries = parser.getAttributeValue(null, key);
							if (entries != null) {
								try {
									// The attribute is a JSON array of pairs, e.g.
									// [["a","b"],["c"]] yields one AppInfo("a","b") because the
									// short entry throws and is skipped; unparsable text leaves
									// requirements unset.
									final JSONArray jsonArray = new JSONArray(entries);
									final int count = jsonArray.length();
									if (count > 0) {
										final ArrayList arrays = new ArrayList();
										for (int index = 0; index < count; index++) {
											try {
												final JSONArray entry = jsonArray.getJSONArray(index);
												arrays.add(new AppInfo(entry.getString(0), entry.getString(1)));
											} catch (Exception e) {
											}
										}
										app.addRequirements(arrays);
									}
								} catch (Exception e) {
								}
							}
							
						} else if ("app".equalsIgnoreCase(tag)) {
							app.setIcon(parser.getAttributeValue(null, "icon"));
							app.setName(parser.getAttributeValue(null, "title"));
							app.setProvider(parser.getAttributeValue(null, "provider"));
							
							String version = parser.getAttributeValue(null, "version");
							if (version != null) {
								try {
									// A non-numeric version leaves the version code untouched.
									app.setVersionCode(Integer.parseInt(version));
								} catch (Exception e) {}
							}
							app.setEmail(parser.getAttributeValue(null, "email"));
							app.setPhone(parser.getAttributeValue(null, "phone"));
							
							String url = parser.getAttributeValue(null, "webpage");
							if (url != null && url.length() != 0) {
								if (!url.startsWith("http://") && !url.startsWith("https://")) {
									url = "http://" + url;
								}
							}
							app.setWebpage(url);
							
							String ageFrom = parser.getAttributeValue(null, "age_from");
							String ageTo = parser.getAttributeValue(null, "age_to");
							// Both bounds must be present and numeric, or no age label is set.
							if (ageFrom != null && ageTo != null) {
								try {
									app.setAgeLabel(ageLabel(
											resources, Integer.parseInt(ageFrom), Integer.parseInt(ageTo)));
								} catch (Exception e) {}
							}
							app.setDate(parser.getAttributeValue(null, "date"));
	
							String os = parser.getAttributeValue(null, "os");
							if (os != null) {
								app.setOs(resources.getString(R.string.market_format_os, os));
							}
							
							String fileSize = parser.getAttributeValue(null, "filesize");
							if (fileSize != null) {
								try {
									int size = Integer.parseInt(fileSize);
									app.setFileLength(size);
									// The size is treated as a byte count: 500000 gives 488.28 KB,
									// shown as "488 KB"; 3500000 gives 3417.97 KB, which is not
									// under 1024, so it is shown as "3.34 MB" using the default
									// locale's number format.
									final float kilobytes = size / 1024f;
									if (kilobytes < 1024f) {
										app.setFileSize(String.format("%d KB", (int) kilobytes));
									} else {
										app.setFileSize(String.format("%.2f MB", kilobytes / 1024f));
									}
								} catch (Exception e) {}
							}
							
							// The video URL gets the same scheme normalisation as the webpage.
							url = parser.getAttributeValue(null, "video");
							if (url != null && url.length() != 0) {
								if (!url.startsWith("http://") && !url.startsWith("https://")) {
									url = "http://" + url;
								}
							}
							app.setVideo(url);
							app.setDescription(parser.getAttributeValue(null, "description"));
							
							url = parser.getAttributeValue(null, "base");
							if (url != null) {
								url = url.trim();
							}
							app.setDownloadUrl(url);

						}
					}
					type = parser.next();
				}
			} catch (Exception e) {
				// The partly built app is discarded, so result keeps its earlier value.
				return -4;
			}
			result = app;
			
			return 1;
		} else {
			return error;
		}
	}

	private Context getContext() {
		if (contextRef == null) {
			return null;
		}
		return (Context) contextRef.get();
	}

	/**
	 * A negative bound means open-ended: both negative gives the all-ages label, only ageFrom
	 * negative gives under ageTo, only ageTo negative gives over ageFrom, e.g. (3, -1) gives over
	 * 3, and (3, 12) gives the range.
	 */
	private String ageLabel(final Resources resources, final int ageFrom,
			final int ageTo) {
		if (ageFrom < 0) {
			if (ageTo < 0) {
				return resources.getString(R.string.market_label_age_all);
			} else {
				return resources.getString(R.string.market_format_age_under, ageTo);
			}
		} else {
			if (ageTo < 0) {
				if (ageFrom < 0) {
					return resources.getString(R.string.market_label_age_all);
				} else {
					return resources.getString(R.string.market_format_age_over, ageFrom);
				}
			} else {
				return resources.getString(R.string.market_format_age_range, ageFrom, ageTo);
			}
		}
	}

	private void setContext(Context context) {
		if (context == null) {
			contextRef = null;
			return;
		}
		// The application context is preferred so an activity is not referenced; the given context
		// is used only when none is returned.
		final Context application = context.getApplicationContext();
		if (application == null) {
			contextRef = new WeakReference(context);
		} else {
			contextRef = new WeakReference(application);
		}
	}

	private void setListener(AppLoadListener listener) {
		if (listener == null) {
			listenerRef = null;
			return;
		}
		listenerRef = new WeakReference(listener);
	}

	private AppLoadListener getListener() {
		if (listenerRef == null) {
			return null;
		}
		return (AppLoadListener) listenerRef.get();
	}

	/**
	 * params[0] is the form body built by AppCache; each attempt opens a new connection and there
	 * is no delay between attempts.
	 */
	protected Integer fetch(String... params) {
		int error;
		Context context = getContext();
		if (context == null) {
			error = -1;
		} else if (!CompatUtils.isNetworkAvailable(context)) {
			error = -2;
		} else {
			 Resources resources = context.getResources();
			 error = 1;
			 for (int retry = 0; retry < 5; retry++) {
				 HttpURLConnection connection = null;
				 OutputStream os = null;
				 BufferedReader reader = null;
				try {
					connection =
							(HttpURLConnection) new URL(MarketConfig.detailsAppsUrl).openConnection();
					connection.setInstanceFollowRedirects(true);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setDefaultUseCaches(false);
					connection.setRequestProperty("Accept", "*/*");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Cache-Control", "no-cache");
					
					os = connection.getOutputStream();
					// The body is encoded with the platform default charset.
					os.write((params[0]).getBytes());
					os.flush();
					os.close();
					os = null;
					
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					final StringBuilder buffer = new StringBuilder();
					String line;
					// readLine drops line breaks, so lines are concatenated without separators
					// before parsing.
					while ((line = reader.readLine()) != null) {
						buffer.append(line);
					}
					reader.close();
					reader = null;
					error = parseXml(resources, buffer.toString());
				} catch (Exception e) {
					// Any failure in connecting, writing or reading sets -3 and moves on to the
					// next attempt.
					error = -3;
				} finally {
					// Streams are set to null after closing on the normal path, so these closes
					// only run when an exception cut an attempt short.
					if (connection != null) {
						connection.disconnect();
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {}
					}
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {}
					}
				}
				// 1 is the only success code; any other value triggers another attempt until five
				// have been made.
				if (error == 1) {
					break;
				}
			} 
		}
		return error;
	}
	
	/**
	 * A negative code calls onError; otherwise a set result is cached under its id and then passed
	 * to onLoaded. When the listener has been collected, nothing is cached either.
	 */
	protected void deliver(final Integer error) {
		final AppLoadListener listener = getListener();
		if (listener != null) {
			if (error < 0) {
				listener.onError(error);
			} else {
				if (result != null) {
					cache.put(result.getId(), result);
					listener.onLoaded(result);
				}
			}
		}
	}
	
}
