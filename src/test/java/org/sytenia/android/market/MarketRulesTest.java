/*
 * Exercises the market screens' rules under Robolectric by calling the list and detail tasks'
 * private parsers through reflection on literal XML. Detail results are pushed through the task's
 * own delivery step into a listener and a cache. List rows are checked against versions registered
 * in the shadow package manager. Image downloads are run against a loopback server that cuts each
 * body short. The tests share only the application context; each one builds its own task, cache
 * and list.
 */
package org.sytenia.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.smartrobot.sytenia.launcher.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarketRulesTest {

	/**
	 * The Robolectric application; expected labels are built from its resources, so assertions
	 * follow the string resources rather than fixed text.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	// the parsers are private to their tasks: reach them as the task does after reading the response
	private static Object call(Object target, String name, Object... args) throws Exception {
		// Matches by name and argument count only, never by parameter types, so the first declared
		// method of that arity wins. getDeclaredMethods sees only the target's own class, not
		// inherited methods. Boxed arguments such as -1 reach int parameters because invoke
		// unwraps them.
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		// Reached when no method has that name and arity, so the test fails instead of silently
		// getting null.
		throw new NoSuchMethodException(name);
	}

	/**
	 * Runs parseXml, hands its integer result to deliver, and then checks that the listener
	 * received the same object the task cached under id. If onLoaded never fires, loaded[0] stays
	 * null and the check passes only when the cache has no entry for id.
	 */
	private AppDownload loadDetails(String id, String xml) throws Exception {
		// A one-element array lets the anonymous listener hand the result back to this method.
		final AppDownload[] loaded = new AppDownload[1];
		HashMap cache = new HashMap();
		// the task holds its listener weakly, as it holds the activity: keep it until delivered
		AppLoadListener listener = new AppLoadListener() {
			public void onLoaded(AppDownload app) { loaded[0] = app; }
			public void onError(int error) {}
		};
		AppLoadTask task = new AppLoadTask(context, id, cache, listener);
		int result = (Integer) call(task, "parseXml", context.getResources(), xml);
		task.deliver(result);
		// Keeps listener strongly reachable up to this point, so a collection during parsing or
		// delivery cannot clear the task's reference before onLoaded runs.
		java.lang.ref.Reference.reachabilityFence(listener);
		assertEquals(loaded[0], cache.get(id));
		return loaded[0];
	}

	@Test
	public void listParserKeepsAppsWithIdTitleAndNumericVersion() throws Exception {
		// The first element uses an upper-case tag, the second has no version, and the third has a
		// non-integer version; only the first is expected to survive.
		String xml = "<apps><APP id=\"kr.draw\" title=\"Draw\" version=\"3\" icon=\"icon.png\" provider=\"Robo Lab\"/>"
				+ "<app id=\"kr.nover\" title=\"No version\"/>"
				+ "<app id=\"kr.badver\" title=\"Bad version\" version=\"1.2\"/></apps>";
		ArrayList apps = new ArrayList();
		AppListTask task = new AppListTask(new AppListLoader(1), context, apps);

		// The return value is expected to equal the number of apps kept, here 1.
		assertEquals(1, call(task, "parseApps", xml, apps));
		assertEquals(1, apps.size());
		AppDownload app = (AppDownload) apps.get(0);
		assertEquals("kr.draw", app.getId());
		assertEquals("Draw", app.getName());
		assertEquals(3, app.getVersionCode());
		assertEquals("icon.png", app.getIcon());
		assertEquals("Robo Lab", app.getProvider());

		// A document cut off mid-attribute is expected to yield -4.
		assertEquals(-4, call(task, "parseApps", "<apps><app id=", new ArrayList()));
	}

	@Test
	public void detailParserFillsWhatTheDetailPageShows() throws Exception {
		String xml = "<details><app icon=\"i.png\" title=\"Draw\" provider=\"Robo Lab\" version=\"7\""
				+ " email=\"dev@robolab.kr\" phone=\"0212345678\" webpage=\"www.robolab.kr\" age_from=\"7\" age_to=\"12\""
				+ " date=\"2024-05-01\" os=\"4.0\" filesize=\"2048\" video=\"www.youtube.com/watch?v=abc\""
				+ " description=\"&lt;b&gt;Draw&lt;/b&gt; with a robot\" base=\" http://host/repository/apps/ \"/>"
				+ "<preview url=\"s1.png\"/><preview url=\"s2.png\"/>"
				+ "<require item='[[\"516\",\"Hamster\"],[\"527\",\"Zerone\"]]'/><require item='[[\"521\",\"Turtle\"]]'/></details>";
		Resources res = context.getResources();

		AppDownload app = loadDetails("kr.draw", xml);
		assertEquals("kr.draw", app.getId());
		assertEquals("i.png", app.getIcon());
		assertEquals("Draw", app.getName());
		assertEquals("Robo Lab", app.getProvider());
		assertEquals(7, app.getVersionCode());
		assertEquals("dev@robolab.kr", app.getEmail());
		assertEquals("0212345678", app.getPhone());
		assertEquals("http://www.robolab.kr", app.getWebpage());
		// The age and OS texts are formatted resources, so their expected values are built from
		// the same resources.
		assertEquals(res.getString(R.string.market_format_age_range, 7, 12), app.getAgeLabel());
		assertEquals("2024-05-01", app.getDate());
		assertEquals(res.getString(R.string.market_format_os, "4.0"), app.getOs());
		// 2048 bytes reads as "2 KB", while getFileLength keeps the raw 2048.
		assertEquals("2 KB", app.getFileSize());
		assertEquals(2048, app.getFileLength());
		assertEquals("http://www.youtube.com/watch?v=abc", app.getVideo());
		assertEquals("<b>Draw</b> with a robot", app.getDescription());
		assertEquals("http://host/repository/apps/", app.getDownloadUrl());
		assertEquals(2, app.getScreenshots().size());
		assertEquals("s2.png", app.getScreenshots().get(1));

		ArrayList groups = app.getRequirements();
		assertEquals(2, groups.size());
		// The first group holds both pairs of the first require element; index 1 is the 527/Zerone
		// pair.
		assertEquals("Zerone", ((AppInfo) ((ArrayList) groups.get(0)).get(1)).getName());
		assertEquals("521", ((AppInfo) ((ArrayList) groups.get(1)).get(0)).getId());

		// with no base address the install button falls back to the store
		assertNull(loadDetails("kr.bare", "<details><app title=\"Bare\"/></details>").getDownloadUrl());
	}

	@Test
	public void sizeAndAgeTexts() throws Exception {
		Resources res = context.getResources();
		// 1048575 bytes is one byte short of 1 MB and shows "1023 KB" (1048575/1024 ≈ 1023.999 is
		// truncated, not rounded). 1572864 bytes is exactly 1.5 × 1048576 and shows with two
		// decimals.
		assertEquals("1023 KB", loadDetails("a", "<app filesize=\"1048575\"/>").getFileSize());
		assertEquals("1.50 MB", loadDetails("b", "<app filesize=\"1572864\"/>").getFileSize());

		// A null listener is fine here because only ageLabel is called. -1 marks a missing bound:
		// both missing gives the all-ages label, one missing gives under or over, and both present
		// gives a range.
		AppLoadTask task = new AppLoadTask(context, "c", new HashMap(), null);
		assertEquals(res.getString(R.string.market_label_age_all), call(task, "ageLabel", res, -1, -1));
		assertEquals(res.getString(R.string.market_format_age_under, 12), call(task, "ageLabel", res, -1, 12));
		assertEquals(res.getString(R.string.market_format_age_over, 7), call(task, "ageLabel", res, 7, -1));
		assertEquals(res.getString(R.string.market_format_age_range, 7, 12), call(task, "ageLabel", res, 7, 12));
	}

	@Test
	public void listRowsShowInstalledOrUpdateAgainstTheInstalledVersion() {
		// kr.same is installed at the listed version 5, kr.old at 2 is behind its listed 3, and
		// kr.new is not installed at all.
		installed("kr.same", 5);
		installed("kr.old", 2);
		ArrayList apps = new ArrayList();
		apps.add(listed("kr.same", "Same", 5));
		apps.add(listed("kr.old", "Old", 3));
		apps.add(listed("kr.new", "New", 1));
		AppListAdapter adapter = new AppListAdapter(context, apps);
		FrameLayout parent = new FrameLayout(context);

		AppItemHolder same = (AppItemHolder) adapter.getView(0, null, parent).getTag();
		// The title is prefixed with the row's 1-based position.
		assertEquals("1. Same", same.titleView.getText().toString());
		assertEquals(View.VISIBLE, same.installedView.getVisibility());
		assertEquals(View.GONE, same.priceView.getVisibility());

		// The row is kept so it can be passed back below as the recycled view.
		View oldRow = adapter.getView(1, null, parent);
		AppItemHolder old = (AppItemHolder) oldRow.getTag();
		assertEquals(View.GONE, old.installedView.getVisibility());
		assertEquals(View.VISIBLE, old.priceView.getVisibility());
		assertEquals(context.getString(R.string.market_label_update), old.priceView.getText().toString());

		// the recycled row of the updatable app: a not-installed app's price reads the layout's own label again
		AppItemHolder fresh = (AppItemHolder) adapter.getView(2, oldRow, parent).getTag();
		assertEquals(View.GONE, fresh.installedView.getVisibility());
		// Expecting the free label shows the adapter resets the price text instead of leaving
		// "update" from the reused row.
		assertEquals(context.getString(R.string.market_label_free), fresh.priceView.getText().toString());
		assertEquals(false, ((AppDownload) apps.get(2)).isInstalled());
	}

	@Test
	public void anImageDownloadThatBreaksOffLeavesNoImageAndNoCachedFile() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 64×64 PNG, so half of it is a truncated but otherwise valid image stream.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		try (ServerSocket server = breakingOff(png.toByteArray())) {
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/icon.png";
			IconLoader icons = new IconLoader(context, 0);
			// The broken fetch must return no bitmap and must leave no file at the disk cache's
			// path for this URL.
			assertNull(call(new ImageLoadTask(icons, url, null), "fetchBitmap", url));
			assertFalse(icons.diskCache.fileFor(url).exists());
			ImageLoader previews = new ImageLoader(context);
			// The preview loader is held to the same rule, using its own file cache.
			assertNull(call(new ImageDownloadTask(previews, 0, url, null, null), "downloadBitmap", url));
			assertFalse(previews.fileCache.fileFor(url).exists());
		}
	}

	/** A loopback server whose every answer breaks off half-way through its body. */
	private static ServerSocket breakingOff(byte[] body) throws IOException {
		// Port 0 picks a free port; the socket is bound to loopback only, with a backlog of 50.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// Closing the server at the end of the test's try block makes accept throw; the empty
			// catch swallows it and the loop condition then ends the thread.
			while (!server.isClosed()) {
				try (Socket client = server.accept()) {
					// Reads the request once, without parsing it, before answering.
					client.getInputStream().read(new byte[4096]);
					// The chunked header announces one chunk of the full body length in hex, but
					// only half is written. The socket then closes with no terminating chunk, so
					// the client sees a body that ends early.
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ Integer.toHexString(body.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
					client.getOutputStream().write(body, 0, body.length / 2);
				} catch (IOException e) {
				}
			}
		});
		// A daemon thread, so a thread still blocked in accept cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/**
	 * Sets both the int and the long version code, so either getter reads the same number.
	 */
	private void installed(String id, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = id;
		info.versionCode = versionCode;
		info.setLongVersionCode(versionCode);
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * Only id, title and version are set; every other field keeps its default.
	 */
	private static AppDownload listed(String id, String title, int version) {
		AppDownload app = new AppDownload(id, title);
		app.setVersionCode(version);
		return app;
	}
}
