/*
 * Each test first runs startAndConnect, which stages everything before AppHost.start: Bluetooth
 * on, the robot with its GATT UUIDs, the saved hardware entry, and a receiver that logs
 * connection-state broadcasts into states. It then advertises and waits until the robot reports a
 * connection and the app's HardwareItem shows 2. lastState checks that the newest broadcast names
 * model 526, index 0 and returns its state. The tests read 2 as connected and 3 as lost, both
 * there and in the item. The rest of each test drives the robot (setFrame, dropConnection) or the
 * app (binding, clicks) and waits on the results.
 */
package org.sytenia.android.service;

import static org.sytenia.android.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.smartrobot.sytenia.launcher.R;
import org.sytenia.android.AppHost;
import org.sytenia.android.activity.MainActivity;
import org.sytenia.android.hardware.HardwareItem;
import org.sytenia.android.ipc.ClientInterface;
import org.sytenia.android.ipc.ClientInterfaceStub;
import org.sytenia.android.ipc.DataChangedCallbackStub;
import org.sytenia.android.ipc.DataRequestCallbackStub;
import org.sytenia.android.ipc.ResponseCallbackStub;
import org.sytenia.stub.robot.StandInRobot;

/**
 * From the app's start, a saved Hamster-S (model code 526, index 0) connects over Bluetooth LE through the
 * HardwareService; its state changes are broadcast, notified, played and heard by the main screen; an app bound as
 * a client gets its frames and drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareServiceJobsTest {
	/**
	 * SERVICE and CHAR are handed to the robot twice, so notifications and writes go through the
	 * same service and characteristic.
	 */
	private static final UUID SERVICE = UUID.fromString("00009001-9c80-11e3-a5e2-0800200c9a66");
	private static final UUID CHAR = UUID.fromString("0000900a-9c80-11e3-a5e2-0800200c9a66");
	/**
	 * The robot starts streaming notifications once the app writes ENABLE_NOTIFICATION_VALUE to
	 * the descriptor with this UUID.
	 */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String A1 = "00:11:22:33:44:55";

	/**
	 * Broadcasts are appended in delivery order; lastState looks only at the newest one.
	 */
	private final List<Intent> states = new ArrayList<Intent>();
	private StandInRobot robot;
	private ActivityController<MainActivity> main;
	private HardwareItem item;

	/**
	 * Everything up to AppHost.start must happen first: the robot's constructor turns on the LE
	 * feature, and the preference and receiver must exist before the app reads or sends anything.
	 */
	private void startAndConnect() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		// The appearance the robot advertises is 0x0E << 8 | 0x02 = 0x0E02; the firmware 2 matches
		// firmware="2" in the saved entry below.
		robot = new StandInRobot(A1, 0x0E, 0x02, 0xF138).gatt(SERVICE, CHAR, CCCD, SERVICE, CHAR);
		AppHost.app().getSharedPreferences("preferences_hardware_org.smartrobot.sytenia.launcher", Context.MODE_PRIVATE).edit()
				.putString("hardware_list", "<Hardware id=\"kr.dalbevio.physical.hamster.s\" address=\"" + A1
						+ "\" firmware=\"2\" enabled=\"true\" />\r\n").commit();
		AppHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent);
			}
		}, new IntentFilter("org.sytenia.intent.action.CONNECTION_STATE"));
		main = AppHost.start();
		// Advertising after start means the app's LE scan is already running to receive the
		// packets, which repeat every 100 ms until connected.
		robot.advertise();
		// This pumps the main looper in 20 ms steps, the robot's default period, for at most 5000
		// ms.
		assertTrue(robot.waitUntilConnected(5000));
		item = AppHost.app().getBluetoothManager().findHardware(A1);
		assertTrue(waitFor(() -> item.getSecondaryValue() == 2));
	}

	private int lastState() {
		// With no broadcast received yet, get(-1) throws IndexOutOfBoundsException.
		Intent last = states.get(states.size() - 1);
		assertEquals(526, last.getIntExtra("org.sytenia.intent.extra.MODEL_CODE", -1));
		assertEquals(0, last.getIntExtra("org.sytenia.intent.extra.HARDWARE_INDEX", -1));
		return last.getIntExtra("org.sytenia.intent.extra.CONNECTION_STATE", -1);
	}

	@Test
	public void connectionIsBroadcastNotifiedPlayedAndShownUntilTheLinkIsLost() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every data source reports a 60000 ms duration, so the shadow accepts whatever sound the
		// app loads. The create listener collects players in creation order, so index 0 is the
		// first sound played and index 1 the next.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		startAndConnect();
		byte[] frame = new byte[20];
		frame[0] = 0x10;
		frame[19] = 0x02;   // battery low
		// The robot sends this frame in every notification from now on.
		robot.setFrame(frame);
		NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);

		int written = robot.getWrittenFrames().size();
		// Counting from the snapshot proves the app keeps writing after the new frame arrives, and
		// not only before it.
		assertTrue(waitFor(() -> robot.getWrittenFrames().size() > written + 3));
		assertEquals(2, lastState());
		assertEquals(1, shadowOf(notifications).size());
		// The ticker text may change after the first notification is posted, so it is polled
		// rather than asserted once.
		assertTrue(waitFor(() -> String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText).endsWith("battery low")));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(View.GONE, main.get().findViewById(R.id.progress).getVisibility());

		// This calls the app's gatt callback directly with STATE_DISCONNECTED; idling the main
		// looper then lets the app's follow-up work run before the checks.
		robot.dropConnection();
		AppHost.idle();
		assertEquals(3, item.getSecondaryValue());
		assertEquals(3, lastState());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void aClientGetsTheRobotsFramesDrivesItAndAsksForTheConfiguration() throws Exception {
		startAndConnect();
		final IBinder[] bound = new IBinder[1];
		Intent intent = new Intent("org.sytenia.intent.action.HARDWARE");
		intent.addCategory("org.sytenia.intent.category.HARDWARE");
		// Setting the package makes the implicit action intent resolve to this app's service.
		intent.setPackage(AppHost.app().getPackageName());
		AppHost.app().bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = binder;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Idling delivers onServiceConnected, which fills bound[0]; without it bound[0] is still
		// null here.
		AppHost.idle();
		ClientInterface service = ClientInterfaceStub.asInterface(bound[0]);
		final int[] frames = new int[2];
		final Bundle[] config = new Bundle[1];
		// Client 0 puts speed 500 into bytes 10 and 11 as 0x01, 0xF4.
		Client mine = new Client(0, 500);
		Client other = new Client(1, -500);   // another app, for robot 526/1: its frame must not reach 526/0
		ResponseCallbackStub response = new ResponseCallbackStub() {
			@Override
			public void onResponse(int type, int arg1, int arg2, Bundle bundle) {
				// Only type 1 responses are kept; any other type leaves config as it was.
				config[0] = type == 1 ? bundle : config[0];
			}
		};
		// other is attached first, so the service meets a client that returns null for 526/0
		// before it meets the one that answers.
		service.attach(other, response);
		service.attach(mine, response);
		// The two callbacks are counted separately, and the wait below needs both to have fired
		// more than three times.
		service.addListener(526, 0, new DataChangedCallbackStub() {
			@Override
			public void onDataChanged(byte[] data, long timestamp) {
				frames[0]++;
			}
		}, new DataChangedCallbackStub() {
			@Override
			public void onDataChanged(byte[] data, long timestamp) {
				frames[1]++;
			}
		});

		// The test expects the 500 that mine supplies to reach the robot as 50 in byte 1 of its
		// latest frame.
		assertTrue(waitFor(() -> frames[0] > 3 && frames[1] > 3 && robot.getLatestWrittenFrame() != null
				&& robot.getLatestWrittenFrame()[1] == 50));
		// The config checks right below run without waiting, so the type 1 response must already
		// have arrived when sendRequest returns.
		assertEquals(0, service.sendRequest(1, 0, 0, null));
		assertEquals(526, config[0].getIntArray("org.sytenia.intent.extra.MODEL_CODE")[0]);
		assertEquals(A1, config[0].getStringArray("org.sytenia.intent.extra.HARDWARE_ADDRESS")[0]);
		assertEquals(2, config[0].getIntArray("org.sytenia.intent.extra.CONNECTION_STATE")[0]);
	}

	@Test
	public void aLaunchedAppGetsTheRobotsWithTheirStatesAndConfiguration() {
		ComponentName app = new ComponentName("com.example.draw", "com.example.draw.Draw");
		// The activity is registered with meta-data and a LAUNCHER filter before startAndConnect,
		// so it exists when the app starts.
		ActivityInfo info = shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(app);
		info.nonLocalizedLabel = "Draw";
		info.metaData = new Bundle();
		info.metaData.putString("org.sytenia.hardware.id", "kr.dalbevio.physical.hamster.s");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory("org.sytenia.intent.category.LAUNCHER");
		shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(app, filter);
		startAndConnect();
		GridView grid = (GridView) main.get().findViewById(R.id.items);
		assertTrue(waitFor(() -> {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				// Any looper whose thread has this name is idled on each poll, so work queued
				// there runs before the grid is counted.
				if ("launcher-loader".equals(looper.getThread().getName())) {
					shadowOf(looper).idle();
				}
			}
			return grid.getChildCount() == 2;
		}));

		// Position 1 is clicked; the asserts below show it starts the registered activity.
		grid.getChildAt(1).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(app, started.getComponent());
		assertArrayEquals(new int[] { 526 }, started.getIntArrayExtra("org.sytenia.intent.extra.MODEL_CODE"));
		assertArrayEquals(new int[] { 0 }, started.getIntArrayExtra("org.sytenia.intent.extra.HARDWARE_INDEX"));
		assertArrayEquals(new String[] { A1 }, started.getStringArrayExtra("org.sytenia.intent.extra.HARDWARE_ADDRESS"));
		assertArrayEquals(new int[] { 2 }, started.getIntArrayExtra("org.sytenia.intent.extra.CONNECTION_STATE"));
		// The key joins the model code and index seen in the other extras, 526 and 0.
		assertTrue(started.getBundleExtra("org.sytenia.intent.extra.HARDWARE_CONFIG").containsKey("526_0"));
	}

	/** An app driving the robot at (526, index) with its left wheel at the given speed; no frame for other robots. */
	static final class Client extends DataRequestCallbackStub {
		private final int index;
		private final int speed;

		Client(int index, int speed) {
			this.index = index;
			this.speed = speed;
		}

		@Override
		public byte[] requestData(int modelCode, int robotIndex) {
			// Any other model or index gets null, so this client supplies data for one robot only.
			if (modelCode != 526 || robotIndex != index) {
				return null;
			}
			// The speed is written big-endian: -500 becomes 0xFE, 0x0C.
			byte[] effector = new byte[69];
			effector[10] = (byte) (speed >> 8);
			effector[11] = (byte) speed;
			return effector;
		}

		@Override
		public void notifyReady() {
		}
	}
}
