package org.sytenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.activity.SplashActivity;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.service.HardwareService;

/**
 * Test host: starts the app as a user does. It plays the system's part where Robolectric doesn't: it creates the
 * HardwareService and registers its binders for the intents the launcher (server) and robot sessions (client) bind
 * with, grants the runtime permissions as the user's "Allow" does, launches MainActivity, follows it to
 * SplashActivity and runs the splash until it returns to the main screen.
 */
public final class AppHost {
	/** The runtime permissions SplashActivity asks for. */
	public static final String[] PERMISSIONS = {
		"android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"
	};

	/**
	 * Kept across tests in the same JVM. It is rebuilt when Robolectric has made a new
	 * application.
	 */
	private static ServiceController<HardwareService> service;

	private AppHost() {
	}

	/** The application Robolectric made from the manifest. */
	public static SyteniaApplication app() {
		return (SyteniaApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the app (permissions granted) and returns the resumed main screen. */
	public static ActivityController<MainActivity> start() {
		// Granted before launch, so the splash finds the permissions already held and asks for
		// nothing.
		shadowOf((Application) app()).grantPermissions(PERMISSIONS);
		return start(true);
	}

	/** A phone with Bluetooth LE, as the app's users have (set before the app's start: startServices reads it). */
	public static void bluetoothLe() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/**
	 * Launches MainActivity; when followSplash, runs SplashActivity until it finishes and resumes the main screen.
	 * Without followSplash the main screen is left paused behind the splash: get it with {@link #splash(ActivityController)}.
	 */
	public static ActivityController<MainActivity> start(boolean followSplash) {
		bluetoothLe();
		// The binders are registered before MainActivity's creation, so its bindService calls
		// resolve.
		bindService();
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(app(), MainActivity.class);
		// setup() runs create, start, post-create, resume and visible.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		idle();
		if (followSplash) {
			ActivityController<SplashActivity> splash = splash(main);
			finishSplash(main, splash);
		}
		return main;
	}

	/**
	 * Follows the main screen's start of SplashActivity: pauses the main screen and builds and resumes the splash.
	 * Returns null if the main screen started no splash.
	 */
	public static ActivityController<SplashActivity> splash(ActivityController<MainActivity> main) {
		// Robolectric removes the intent it returns, so a second call would not see the same
		// splash start.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		if (next == null || !SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
			return null;
		}
		// The main screen is paused before the splash is built, in the order the system uses.
		main.pause();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, next).setup();
		idle();
		return splash;
	}

	/**
	 * Waits (up to 10 s) for the splash to load the saved robots and finish (its one-second delay included), then
	 * destroys it and resumes the main screen. Returns whether the splash finished.
	 */
	public static boolean finishSplash(ActivityController<MainActivity> main, ActivityController<SplashActivity> splash) {
		boolean finished = waitFor(splash.get(), 10000);
		if (finished) {
			// Same order as when the system finishes an activity: pause it, resume the one behind,
			// then stop and destroy it.
			splash.pause();
			main.resume();
			splash.stop().destroy();
			idle();
		}
		return finished;
	}

	/** Runs the main looper until the activity finishes (background tasks such as the robot list's loader included). */
	public static boolean waitFor(Activity activity, long timeoutMs) {
		// Wall-clock limit: the splash's loader runs on real threads, not only on the looper.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			// Each round advances the looper by 100 ms but sleeps only 20 ms. The splash's
			// one-second delay therefore passes in about ten rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return activity.isFinishing();
	}

	/** Runs the main looper (the robot's answers) and lets the service's threads work until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition) {
		// Up to 150 rounds, each 40 ms of looper time plus a 20 ms sleep: at most 6 s on the
		// looper and about 3 s of real sleep.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early; the result is still the condition's current
				// value.
				break;
			}
		}
		// Checked again, so a condition that became true during the last round still counts.
		return condition.getAsBoolean();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		// Runs only tasks due now; unlike idleFor, it does not move the looper's clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Creates the HardwareService (once per test) and registers its binders: the server binder for the launcher's
	 * HardwareConnector intent (component, action, category, SERVER extra), the client binder for a robot
	 * session's intent (action, category, package).
	 */
	public static HardwareService bindService() {
		if (service == null || service.get().getApplication() != app()) {
			service = Robolectric.buildService(HardwareService.class).create();
		}
		HardwareService s = service.get();
		Application a = app();
		ComponentName component = new ComponentName(a, HardwareService.class);

		// Each registered intent must match the one the app binds with. That is why component,
		// action, category and the SERVER extra mirror the launcher's.
		Intent server = new Intent(a, HardwareService.class);
		server.setAction("org.sytenia.intent.action.HARDWARE");
		server.addCategory("org.sytenia.intent.category.HARDWARE");
		server.putExtra("org.sytenia.intent.extra.SERVER", true);
		// onBind is given each intent, so the service can answer the server and client intents
		// with different binders.
		IBinder serverBinder = s.onBind(server);
		shadowOf(a).setComponentNameAndServiceForBindServiceForIntent(server, component, serverBinder);

		// The client intent is implicit, narrowed only by package, as a robot session's is.
		Intent client = new Intent("org.sytenia.intent.action.HARDWARE");
		client.addCategory("org.sytenia.intent.category.HARDWARE");
		client.setPackage(a.getPackageName());
		shadowOf(a).setComponentNameAndServiceForBindServiceForIntent(client, component, s.onBind(client));
		return s;
	}
}
