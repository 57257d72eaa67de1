/*
 * Click handler that opens the dialer, prefilled through a tel URI with the stored number,
 * launched from the detail activity.
 */
package org.sytenia.android.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PhoneClickListener implements View.OnClickListener {

	final AppsDetailActivity detailActivity;
	private final String phone;

	PhoneClickListener(AppsDetailActivity activity, final String phone) {
		this.detailActivity = activity;
		this.phone = phone;
	}

	@Override
	public void onClick(View view) {
		// A failed launch, such as when no app handles the dial intent, is caught and ignored.
		try {
			detailActivity.startActivity(new Intent(
					Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} catch (Exception e) {}
	}

}
