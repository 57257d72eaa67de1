/*
 * Robolectric tests of small compat helpers on a plain Application: MAC string conversions,
 * numbered unique names, a TaskQueue that runs posted tasks on the main looper, and a
 * HardwareList's bulk List methods.
 */
package org.sytenia.android.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CompatRulesTest {

	@Test
	public void macFormsOfTheDongleLinesConvertBothWays () {
		// Byte pairs are reversed and joined with colons, "11" to "66" becoming "66:55:…:11";
		// reverseColonMac undoes it, and a four-character input comes back unchanged.
		assertEquals("66:55:44:33:22:11", HexUtils.reverseMacBytes("112233445566"));
		assertEquals("112233445566", HexUtils.reverseColonMac("66:55:44:33:22:11"));
		assertEquals("12ab", HexUtils.reverseMacBytes("12ab"));
	}

	@Test
	public void uniqueNameNumbersTheNextFreeName () {
		ArrayList names = new ArrayList(Arrays.asList("Folder", "folder2"));
		// "folder2" blocks Folder2 despite its case, so the next free name is Folder3; an unused
		// name such as Apps is returned as is.
		assertEquals("Folder3", NameUtils.uniqueName(names, "Folder"));
		assertEquals("Apps", NameUtils.uniqueName(names, "Apps"));
	}

	@Test
	public void taskQueueRunsPostedTasksInOrderOnTheLooper () {
		TaskQueue queue = new TaskQueue();
		StringBuilder order = new StringBuilder();
		queue.post(() -> order.append('a'));
		queue.post(() -> order.append('b'));
		// Posting does not run a task; the tasks run in posting order only when the main looper is
		// idled.
		assertEquals("", order.toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ab", order.toString());
	}

	@Test
	public void hardwareListsBulkMethodsActOnItsItems () {
		HardwareList list = new HardwareList(new ArrayList(Arrays.asList("b", "c", "a")));
		// A null comparator sorts by natural order, as List.sort defines.
		list.sort(null);
		assertEquals("a", list.get(0));
		assertTrue(list.removeIf(item -> item.equals("b")));
		assertEquals(2, list.stream().count());
		assertEquals(Arrays.asList("a", "c"), list);
	}
}
