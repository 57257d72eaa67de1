/*
 * Runs the market screens as a user would, against an UpdateServer started in this JVM on a port
 * the system picks. serve points the sytenia.server property at it before any market class loads,
 * and stopServing sets the build's value back. Each test opens the market from the Apps tab's
 * first shortcut and then waits with until, which advances the main looper while downloads finish
 * on real threads. Some tests swap the server, the network state or the default ProxySelector and
 * restore them in finally blocks, because that static state carries over to later tests.
 */
package org.sytenia.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.compat.CompatUtils;
import org.sytenia.android.hardware.HardwareTypeRegistry;
import org.sytenia.stub.server.UpdateServer;

/**
 * The market's jobs as a user runs them from the Apps tab's Market shortcut, against the stand-in market server
 * (stubs/org/sytenia/stub/server, apps in stubs/data/market).
 * MarketConfig keeps the server's address in a static final: this class gets a sandbox of its own
 * (instrumentedPackages) so that its classes load after sytenia.server points at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.sytenia.android.market")
public class MarketJobsTest {

	/** The loopback address the build gives the tests (pom.xml), put back after the stand-in. */
	private static final String BUILD_SERVER = System.getProperty("sytenia.server");
	/**
	 * Static so every test shares one server; tests that restart it reuse port, keeping the base
	 * URL the market classes read at load time valid.
	 */
	private static UpdateServer server;
	private static int port;

	@BeforeClass
	public static void serve() throws IOException {
		// Started only if no server exists yet; start(0) lets the system choose a free port.
		if (server == null) {
			server = UpdateServer.start(0);
			// The regex matches the whole base URL and keeps only the digits between the last
			// colon and the trailing slash, so a base ending in ":41234/" yields 41234.
			port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+)/", "$1"));
		}
		System.setProperty("sytenia.server", server.getBaseUrl());
		// CompatUtils drops its cached text after the property changes.
		CompatUtils.clearCachedText();
	}

	@AfterClass
	public static void stopServing() {
		server.stop();
		// System.setProperty throws NullPointerException for a null value, so this relies on the
		// build having set sytenia.server.
		System.setProperty("sytenia.server", BUILD_SERVER);
	}

	/**
	 * The same polling as waitFor in the hardware tests, but bounded by 15 s of wall-clock time
	 * rather than a round count; each round idles 50 ms of looper time and sleeps 20 ms.
	 */
	private static boolean until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return done.getAsBoolean();
	}

	private static boolean shown(Activity activity, int panel) {
		return activity.findViewById(panel).getVisibility() == View.VISIBLE;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static AppsActivity openMarket() {
		return openMarket(null);
	}

	/** Starts the app, taps the Apps tab's Market shortcut and opens the market it starts; its tasks run on tasks. */
	private static AppsActivity openMarket(Executor tasks) {
		MainActivity main = AppHost.start().get();
		GridView grid = (GridView) main.findViewById(R.id.workspace).findViewById(R.id.items);
		// The workspace grid is filled asynchronously, so its count is polled; position 0 must be
		// the market shortcut, checked by its title.
		assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		View shortcut = grid.getAdapter().getView(0, null, grid);
		assertEquals(main.getString(R.string.market_app_name), text(shortcut, R.id.title));
		// Set before the click so the AsyncTasks the market starts go to tasks; passing null
		// clears any override.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		shortcut.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AppsActivity.class.getName(), next.getComponent().getClassName());
		// The shadow only records the started intent; it is replayed here into a new AppsActivity.
		return Robolectric.buildActivity(AppsActivity.class, next).setup().get();
	}

	private static List<String> titles(AppsActivity market, int page) {
		List<String> titles = new ArrayList<String>();
		// Page entries are AppDownload objects; only their names are compared.
		for (Object app : market.getPage(page).getApps()) {
			titles.add(((AppDownload) app).getName());
		}
		return titles;
	}

	private static AppsDetailActivity openDetail(String id) {
		Intent intent = new Intent(AppHost.app(), AppsDetailActivity.class).putExtra("id", id);
		AppsDetailActivity detail = Robolectric.buildActivity(AppsDetailActivity.class, intent).setup().get();
		// Waits for content_panel, so callers get a page whose details have loaded.
		assertTrue(until(() -> shown(detail, R.id.content_panel)));
		return detail;
	}

	@Test
	public void marketShortcutOpensTheTabsAndBothLists() {
		// the lists load when let: the market opens on its loading panel
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		// held::add keeps each task instead of running it, so the market stays on its loading
		// panel.
		AppsActivity market = openMarket(held::add);
		assertTrue(shown(market, R.id.loading_panel));
		// The override is cleared before the held tasks run on the serial executor, so tasks they
		// start go to the default executor again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		assertTrue(until(() -> shown(market, R.id.content_panel)));
		ViewGroup tabs = (ViewGroup) ((ViewGroup) market.findViewById(R.id.tabs)).getChildAt(0);
		// Tabs in order: category, newest, most downloaded.
		assertEquals("Category", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("New free", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("Top free", ((TextView) tabs.getChildAt(2)).getText().toString());

		// no robot registered, system language en: newest first, then most downloaded first
		assertEquals(List.of("Turtle Maze", "Hamster Draw", "Stopwatch"), titles(market, 1));
		assertEquals(List.of("Hamster Draw", "Stopwatch", "Turtle Maze"), titles(market, 2));

		ListView list = (ListView) market.findViewById(R.id.pager).findViewById(R.id.items);
		View row = list.getAdapter().getView(0, null, list);
		// Row titles are numbered from 1, so position 0 reads "1. ".
		assertEquals("1. Turtle Maze", text(row, R.id.title));
		assertEquals("Robo Lab", text(row, R.id.provider));
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// The icon arrives later; a bitmap 16 pixels wide shows the server's image loaded.
		assertTrue(until(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 16));

		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(market).getNextStartedActivity();
		assertEquals(AppsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping a row starts the detail activity with the app's id in the id extra.
		assertEquals("kr.robolab.turtle.maze", detail.getStringExtra("id"));
	}

	@Test
	public void categoryHardwareAndLanguageFiltersReloadTheLists() {
		AppsActivity market = openMarket();
		assertTrue(until(() -> shown(market, R.id.content_panel)));

		market.findViewById(R.id.category_coding).performClick();
		// A category click reloads at once: the loading panel shows, then content returns with
		// only the coding app.
		assertTrue(shown(market, R.id.loading_panel));
		assertTrue(until(() -> shown(market, R.id.content_panel)));
		assertEquals(List.of("Turtle Maze"), titles(market, 1));
		assertEquals("Coding", text(market.getWindow().getDecorView(), R.id.category));

		// The category is reset to all before the hardware filter is chosen, so page 2 reflects
		// only that filter.
		market.findViewById(R.id.category_all).performClick();
		market.findViewById(R.id.hardware_dropdown).performClick();
		ListView robots = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items);
		View hamster = null;
		// The dropdown item is picked by its label, not by position.
		for (int i = 0; i < robots.getAdapter().getCount(); i++) {
			View item = robots.getAdapter().getView(i, null, robots);
			if ("Hamster".equals(text(item, R.id.label))) {
				hamster = item;
			}
		}
		hamster.performClick();
		assertTrue(until(() -> shown(market, R.id.content_panel)));
		assertEquals("Hamster", text(market.getWindow().getDecorView(), R.id.hardware));
		assertEquals(List.of("Hamster Draw", "Stopwatch"), titles(market, 2));

		market.findViewById(R.id.language_dropdown).performClick();
		ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items);
		assertEquals("Korean", text(languages.getAdapter().getView(3, null, languages), R.id.label));
		// The click goes to position 3 with a null view; the row view is not needed to choose an
		// item.
		languages.performItemClick(null, 3, 3);
		assertTrue(until(() -> shown(market, R.id.content_panel)));
		// The choice is stored in the default preferences under language_filter as "ko".
		assertEquals("ko", PreferenceManager.getDefaultSharedPreferences(market).getString("language_filter", null));
		assertEquals("Korean", text(market.getWindow().getDecorView(), R.id.language));
		assertEquals(List.of("Hamster Draw", "Stopwatch"), titles(market, 1));

		// the saved language filter is the next visit's
		AppsActivity again = Robolectric.buildActivity(AppsActivity.class).setup().get();
		assertTrue(until(() -> shown(again, R.id.content_panel)));
		assertEquals(List.of("Albert Cards", "Hamster Draw", "Stopwatch"), titles(again, 2));
	}

	@Test
	public void aListReloadedWhileItsLastLoadStillRunsShowsEachAppOnce() throws InterruptedException {
		AppsActivity market = openMarket();
		assertTrue(until(() -> shown(market, R.id.content_panel)));
		// the next list request waits at its connection until let, and as a socket read does, outlasts its cancel
		CountDownLatch waiting = new CountDownLatch(1);
		CountDownLatch go = new CountDownLatch(1);
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The waiting count makes only the first matching request block; later lookups,
				// including the reload's, pass straight through.
				if (uri.getPath().endsWith("query_apps2.jsp") && waiting.getCount() > 0) {
					waiting.countDown();
					// Interrupts are swallowed and the loop waits again, so cancelling the task
					// cannot end the wait early.
					while (go.getCount() > 0) {
						try {
							go.await();
						} catch (InterruptedException e) {
						}
					}
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			market.findViewById(R.id.category_coding).performClick();
			// Once the first request is held, category_all starts a second load; go then releases
			// the first, so both finish and the list must still hold each app once.
			assertTrue(waiting.await(15, TimeUnit.SECONDS));
			market.findViewById(R.id.category_all).performClick();
			go.countDown();
			assertTrue(until(() -> shown(market, R.id.content_panel)));
		} finally {
			// Restored in finally so the blocking selector cannot reach later tests.
			ProxySelector.setDefault(system);
		}
		assertEquals(List.of("Turtle Maze", "Hamster Draw", "Stopwatch"), titles(market, 1));
	}

	@Test
	public void noNetworkAndServerErrorsShowTheErrorPanelUntilTheListsLoad() throws IOException {
		ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A DISCONNECTED Wi-Fi info as the active network makes the market show its error panel
		// instead of loading.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		AppsActivity market = openMarket();
		assertTrue(until(() -> shown(market, R.id.error_panel)));
		assertTrue(!shown(market, R.id.loading_panel));
		market.findViewById(R.id.button_network_setting).performClick();
		// The network settings button opens the Wi-Fi settings screen.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(market).getNextStartedActivity().getAction());

		// the network comes back
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The connectivity broadcast alone is enough for the market to reload and show all three
		// apps.
		market.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(until(() -> shown(market, R.id.content_panel)));
		assertEquals(3, titles(market, 1).size());

		// the server fails (HTTP 500: no data), then answers again
		File empty = Files.createTempDirectory("market").toFile();
		server.stop();
		// Restarted on the same port over an empty directory, so the market's base URL still
		// reaches it but finds no data.
		server = UpdateServer.start(port, empty);
		try {
			market.findViewById(R.id.button_refresh).performClick();
			assertTrue(shown(market, R.id.loading_panel));
			assertTrue(until(() -> shown(market, R.id.error_panel)));
			assertTrue(!shown(market, R.id.loading_panel));
		} finally {
			server.stop();
			// Restarted with its default data in finally, so the refresh below and later tests
			// find the apps.
			server = UpdateServer.start(port);
		}
		market.findViewById(R.id.button_refresh).performClick();
		assertTrue(until(() -> shown(market, R.id.content_panel)));
		assertEquals(3, titles(market, 2).size());
	}

	@Test
	public void detailPageShowsTheAppWithScreenshotsVideoAndContacts() {
		openMarket();
		// YouTube's thumbnail host is the stand-in too
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Requests to the video thumbnail host go through an HTTP proxy at the local
				// server's port; every other host connects directly.
				return "img.youtube.com".equals(uri.getHost())
						? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)))
						: Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		AppsDetailActivity detail;
		try {
			detail = openDetail("kr.robolab.hamster.draw");
			ViewGroup previews = (ViewGroup) detail.findViewById(R.id.preview);
			// All three previews arrive, the first with a bitmap thumbnail, before the selector is
			// restored.
			assertTrue(until(() -> previews.getChildCount() == 3));
			assertTrue(((ImageView) previews.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
		} finally {
			ProxySelector.setDefault(system);
		}
		View page = detail.getWindow().getDecorView();
		assertEquals("Hamster Draw", text(page, R.id.name));
		assertEquals("Robo Lab", text(page, R.id.provider));
		assertEquals("Ages 7 to 12", text(page, R.id.age));
		assertEquals("2026-11-20", text(page, R.id.date));
		assertEquals("Android 4.4 or later", text(page, R.id.os));
		assertEquals("40 KB", text(page, R.id.file_size));
		assertEquals("\u2022 Hamster or Hamster S", text(page, R.id.requirement));
		assertEquals("Draw with your Hamster.\nPut a pen in its holder.", text(page, R.id.description));
		assertTrue(((ImageView) page.findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
		assertTrue(shown(detail, R.id.button_install));

		ViewGroup previews = (ViewGroup) detail.findViewById(R.id.preview);
		previews.getChildAt(0).performClick();
		// A preview click opens the video's page; the developer panels below start view, SENDTO
		// and DIAL intents.
		assertEquals("http://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.developer_webpage_panel).performClick();
		assertEquals("http://www.robolab.kr/draw?lang=en", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.developer_email_panel).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:dev@robolab.kr", mail.getDataString());
		detail.findViewById(R.id.developer_phone_panel).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());
	}

	@Test
	public void installDownloadsTheApkWithProgressAndCancelThenOpensTheInstaller() {
		openMarket();
		AppsDetailActivity detail = openDetail("kr.robolab.hamster.draw");
		detail.findViewById(R.id.button_install).performClick();
		// While downloading, the cancel button and progress bar show; cancelling restores the
		// install button and hides progress.
		assertTrue(shown(detail, R.id.button_cancel));
		assertTrue(shown(detail, R.id.progress));
		detail.findViewById(R.id.button_cancel).performClick();
		assertTrue(shown(detail, R.id.button_install));
		assertTrue(!shown(detail, R.id.progress));

		detail.findViewById(R.id.button_install).performClick();
		// The second install runs to the end: the page finishes with progress at 100.
		assertTrue(until(detail::isFinishing));
		assertEquals(100, ((ProgressBar) detail.findViewById(R.id.progress)).getProgress());
		// The installer intent is started from the application context, not from the detail
		// activity.
		Intent installer = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertEquals("kr.robolab.hamster.draw.apk", apk.getName());
		// The saved apk has its full length of 41289 bytes.
		assertEquals(41289, apk.length());
		// Only one installer start is recorded.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

		// no download base: the store opens instead
		AppsDetailActivity stored = openDetail("kr.dalbevio.cards");
		stored.findViewById(R.id.button_install).performClick();
		// An app with no download base opens its store details URI and the page finishes.
		assertEquals("market://details?id=kr.dalbevio.cards", shadowOf(stored).getNextStartedActivity().getDataString());
		assertTrue(stored.isFinishing());
	}

	@Test
	public void aFailedDownloadShowsTheErrorPanelAndTheInstallButtonAgain() throws IOException {
		openMarket();
		AppsDetailActivity detail = openDetail("kr.robolab.hamster.draw");
		// With the server stopped the download fails; the server is started again on the same port
		// in finally.
		server.stop();
		try {
			detail.findViewById(R.id.button_install).performClick();
			assertTrue(until(() -> shown(detail, R.id.error_panel)));
		} finally {
			server = UpdateServer.start(port);
		}
		// The failure leaves the page open, and refresh brings back content and the install
		// button.
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.button_refresh).performClick();
		assertTrue(until(() -> shown(detail, R.id.content_panel)));
		assertTrue(shown(detail, R.id.button_install));
	}

	@Test
	public void updateCheckAtStartSetsTheMarketShortcutsBadge() {
		// the market last visited on 22 November
		Context app = AppHost.app();
		// A last-visit time is stored before the app starts; the start's update check then records
		// under market_update_521 a time later than that visit.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("market_recent_check", "2026-11-22 00:00:00").commit();
		MainActivity main = AppHost.start().get();
		assertTrue(until(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("market_update_521")));
		assertEquals("2026-11-25 14:00:00", PreferenceManager.getDefaultSharedPreferences(app).getString("market_update_521", null));
		GridView grid = (GridView) main.findViewById(R.id.workspace).findViewById(R.id.items);
		assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		// No badge yet even so: no robot of that model is registered.
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.update).getVisibility());

		// the user adds a Turtle: a Turtle app came after the last visit
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// 0x0901 carries the type key 09 in its high byte and 1 in its low byte, the appearance
		// layout HardwareTypeRegistryTest checks.
		AppHost.app().getBluetoothManager().registerHardware(
				HardwareTypeRegistry.createDevice(adapter.getRemoteDevice("00:11:22:33:44:55"), 0x0901));
		AppHost.idle();
		View shortcut = grid.getAdapter().getView(0, null, grid);
		// Registering the robot is enough for the shortcut's badge to show after the looper idles.
		assertEquals(View.VISIBLE, shortcut.findViewById(R.id.update).getVisibility());

		// opening the market clears it
		shortcut.performClick();
		// Clicking the shortcut clears the badge at once, before the market activity is even
		// built.
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.update).getVisibility());
	}
}
