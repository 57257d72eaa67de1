/*
 * Formats integers, byte arrays and MAC address strings as hexadecimal text. Both toHexString
 * overloads share one loop that writes two digits per byte from either the lowercase or the
 * uppercase table.
 */
package org.sytenia.android.compat;

public final class HexUtils {

	private static final char[] LOWER_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final char[] UPPER_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String toHex2 (int value) {
		return String.format("%02X", value);
	}

	public static String toHex4 (int value) {
		return String.format("%04X", value);
	}

	public static String reverseMacBytes (String mac) {
		if ((mac == null) || (mac.length() < 12)) {
			return mac;
		}
		// Expects 12 hex digits with no separators and returns the byte pairs in reverse order,
		// joined by colons. For example, "001122334455" becomes "55:44:33:22:11:00". Null or
		// shorter input is returned unchanged.
		return mac.substring(10, 12) + ":" + mac.substring(8, 10) + ":" + mac.substring(6, 8) + ":" +
			mac.substring(4, 6) + ":" + mac.substring(2, 4) + ":" + mac.substring(0, 2);
	}

	public static String reverseColonMac (String mac) {
		if ((mac == null) || (mac.length() < 17)) {
			return mac;
		}
		// Reads the pairs found every third character of a colon-separated address and joins them
		// in reverse. For example, "00:11:22:33:44:55" becomes "554433221100".
		return mac.substring(15, 17) + mac.substring(12, 14) + mac.substring(9, 11) +
			mac.substring(6, 8) + mac.substring(3, 5) + mac.substring(0, 2);
	}

	private static String toHexString (byte[] bytes, char[] digits) {
		if ((bytes == null) || (bytes.length == 0)) {
			// Null and empty arrays both give an empty string.
			return "";
		}
		int count = bytes.length;
		char[] chars = new char[count * 2];
		int p = 0;
		for (int i = 0; i < count; i++) {
			int b = bytes[i];
			// The mask after the shift drops sign extension, so byte -1 gives "ff" or "FF".
			chars[p++] = digits[(b >> 4) & 0xf];
			chars[p++] = digits[b & 0xf];
		}
		return new String(chars);
	}

	public static String toHexString (byte[] bytes, boolean upper) {
		return toHexString(bytes, upper ? UPPER_DIGITS : LOWER_DIGITS);
	}
}
