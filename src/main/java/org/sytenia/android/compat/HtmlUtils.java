/*
 * Parses HTML into a Spanned, using the flags overload with FROM_HTML_MODE_LEGACY when the Nougat
 * check passes and the single-argument form otherwise.
 */
package org.sytenia.android.compat;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.Spanned;

@SuppressWarnings("deprecation")
public final class HtmlUtils {

	@SuppressLint("NewApi")
	public static Spanned fromHtml (String html) {
		if (VersionUtils.isNougat()) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		}
		else {
			return Html.fromHtml(html);
		}
	}
}
