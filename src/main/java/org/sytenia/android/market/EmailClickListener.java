/*
 * Click handler that asks the detail activity to start a mailto send intent for the stored
 * address.
 */
package org.sytenia.android.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class EmailClickListener implements View.OnClickListener {

	final AppsDetailActivity detailActivity;
	private final String email;

	EmailClickListener(AppsDetailActivity activity, final String email) {
		detailActivity = activity;
		this.email = email;
	}

	@Override
	public void onClick(View view) {
		// Exceptions, such as no app handling the intent, are swallowed, so the click simply does
		// nothing.
		try {
			detailActivity.startActivity(new Intent(
					Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
		} catch (Exception e) {}
	}

}
