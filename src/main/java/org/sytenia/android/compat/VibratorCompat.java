/*
 * Vibrates for the given number of milliseconds, using a one-shot VibrationEffect at default
 * amplitude on API 26 and above and the older duration call below that, and does nothing for a
 * null vibrator.
 */
package org.sytenia.android.compat;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

public final class VibratorCompat {
	
	@SuppressLint("NewApi") 
	public static void vibrate(Vibrator vibrator, long milliseconds) {
		if (vibrator != null) {
			if (VersionUtils.isOreo()) {
				// VibrationEffect는 API 레벨 26 필요
				vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE), (AudioAttributes) null);
			} else {
				vibrator.vibrate(milliseconds);
			}
		}
	}
	
}
