/*
 * Robolectric tests of the upgrade rules: numeric version comparison, the check of the stored
 * version_code against the app's own, and the SHA-1 check of a downloaded file. DownloadTask
 * reports its verdict as a message to the Handler it is given.
 */
package org.sytenia.android.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeRulesTest {

	@Test
	public void upgradeIsOfferedOnlyForANewerServerVersion () {
		// Parts are compared as numbers, so 1.10.0 is newer than 1.9.3 even though it sorts lower
		// as a string.
		assertEquals(1, VersionUtils.compareVersions("1.10.0", "1.9.3"));
		assertEquals(-1, VersionUtils.compareVersions("1.2.3", "1.2.4"));
		assertEquals(0, VersionUtils.compareVersions("2.0.0", "2.0.0"));

		Context context = RuntimeEnvironment.getApplication();
		// the manifest's versionCode is 1
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_code", 1).commit();
		// A stored version_code equal to the app's own means no upgrade; one higher means an
		// upgrade.
		assertFalse(CompatUtils.needsUpgrade(context));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_code", 2).commit();
		assertTrue(CompatUtils.needsUpgrade(context));
	}

	@Test
	public void downloadWithAWrongSha1IsRefused () throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final ArrayList<Integer> results = new ArrayList<Integer>();
		// Collects each message's what in the order the main looper delivers them.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage (Message msg) {
				results.add(msg.what);
			}
		};
		// The file is written into the download directory, where verifyDownload finds it by name.
		FileOutputStream out = new FileOutputStream(new File(StorageDirs.getDownloadDir(context), "app.apk"));
		out.write("abc".getBytes("US-ASCII"));
		out.close();

		// The first digest does not match the file's three bytes and the second does; both
		// verdicts are posted to the handler.
		new DownloadTask(context, handler, null, "http://server.test/app.apk", 3,
				"0000000000000000000000000000000000000000").verifyDownload("app.apk");
		new DownloadTask(context, handler, null, "http://server.test/app.apk", 3,
				"A9993E364706816ABA3E25717850C26C9CD0D89D").verifyDownload("app.apk");
		// Messages are handled only now, in posting order, so results[0] belongs to the first
		// task.
		shadowOf(Looper.getMainLooper()).idle();

		// 2 = bad checksum, 3 = verified
		assertEquals(2, (int) results.get(0));
		assertEquals(3, (int) results.get(1));
	}
}
