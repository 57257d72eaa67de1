/*
 * Click handler that asks the detail activity to open the stored URL with a view intent.
 */
package org.sytenia.android.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class LinkClickListener implements View.OnClickListener {

	final AppsDetailActivity detailActivity;
	private final String url;

	LinkClickListener(AppsDetailActivity activity, final String url) {
		this.detailActivity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View view) {
		// Any launch failure, including no app for the URL's scheme, is swallowed silently.
		try {
			detailActivity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {}
	}

}
