/*
 * Rechecks the dongle on every broadcast it receives; the service registers it only for USB attach
 * and detach.
 */
package org.sytenia.android.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * USB 장치가 꽂히거나 뽑힐 때 동글을 다시 찾는다.
 */
final class UsbStateReceiver extends BroadcastReceiver {
	private final UsbDongleService owner;

	UsbStateReceiver(UsbDongleService owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.checkDongle();
	}
}
