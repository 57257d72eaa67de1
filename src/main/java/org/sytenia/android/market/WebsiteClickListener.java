/*
 * Opens the stored URL in a viewer with the market language added as a lang query parameter,
 * joined with ? when the URL has no query and & otherwise, so a URL ending in /app becomes
 * /app?lang= plus the language. Any exception, such as a null URL or no activity to handle the
 * intent, is ignored.
 */
package org.sytenia.android.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebsiteClickListener implements View.OnClickListener {

	final AppsDetailActivity detailActivity;
	private final String url;

	WebsiteClickListener(AppsDetailActivity activity, final String url) {
		this.detailActivity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View view) {
		try {
			String temp = url;
			if (temp.indexOf('?') < 0) {
				temp = new StringBuilder(temp).append("?lang=").toString();
			} else {
				temp = new StringBuilder(temp).append("&lang=").toString();
			}
			temp = new StringBuilder(temp).append(MarketConfig.getLanguage()).toString();
			detailActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(temp)));
		} catch (Exception e) {}
	}

}
