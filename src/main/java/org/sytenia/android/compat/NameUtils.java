/*
 * Returns a name that does not already appear in a list, comparing without regard to case, by
 * appending increasing numbers to the name's stem. Null or empty input gives "".
 */
package org.sytenia.android.compat;

import java.util.ArrayList;
import java.util.Iterator;

public final class NameUtils {

	public static String uniqueName (ArrayList names, String name) {
		if ((names == null) || (name == null)) {
			return "";
		}
		int length = name.length();
		if (length == 0) {
			return "";
		}
		int position;
		// Scans back over trailing digits, so "Track7" yields the base "Track". An all-digit name
		// keeps the whole name as its base, so "42" tries "422" next.
		for (position = length - 1; position >= 0; position--) {
			if (!Character.isDigit(name.charAt(position))) {
				break;
			}
		}
		String base;
		if (position + 1 > 0) {
			base = name.substring(0, position + 1);
		}
		else {
			base = name;
		}
		// The name itself is checked first, and numbering starts at 2.
		int index = 2;
		while (true) {
			boolean found = false;
			Iterator iterator = names.iterator();
			while (iterator.hasNext()) {
				String cachedName = (String)iterator.next();
				if (name.equalsIgnoreCase(cachedName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return name;
			}
			// For example, with "Track" and "track2" taken, "Track" becomes "Track2" and then
			// "Track3", which is returned.
			name = base + index++;
		}
	}
}
