/*
 * Builds audio output objects in a way that depends on the Android API level. createAudioTrack
 * maps a legacy stream type and format parameters onto an AudioTrack. setStreamType applies a
 * stream type to a MediaPlayer, through AudioAttributes when the Lollipop check passes.
 */
package org.sytenia.android.compat;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

@SuppressLint("NewApi")
public final class AudioUtils {

	public static AudioTrack createAudioTrack (int streamType, int sampleRate, int channelMask, int encoding, int bufferSize, int mode) {
		AudioTrack audio;
		// Each branch passes the same parameters by a different route: the Builder, the attributes
		// constructor, or the legacy stream-type constructor.
		if (VersionUtils.isMarshmallow()) {
			AudioAttributes attributes = new AudioAttributes.Builder()
				.setLegacyStreamType(streamType)
				.build();
			AudioFormat format = new AudioFormat.Builder()
				.setChannelMask(channelMask)
				.setEncoding(encoding)
				.setSampleRate(sampleRate)
				.build();
			// AUDIO_SESSION_ID_GENERATE asks the platform to assign a new audio session to the
			// track.
			audio = new AudioTrack.Builder()
				.setAudioAttributes(attributes)
				.setAudioFormat(format)
				.setBufferSizeInBytes(bufferSize)
				.setSessionId(AudioManager.AUDIO_SESSION_ID_GENERATE)
				.setTransferMode(mode)
				.build();
		}
		else if (VersionUtils.isLollipop()) {
			AudioAttributes attributes = new AudioAttributes.Builder()
				.setLegacyStreamType(streamType)
				.build();
			AudioFormat format = new AudioFormat.Builder()
				.setChannelMask(channelMask)
				.setEncoding(encoding)
				.setSampleRate(sampleRate)
				.build();
			audio = new AudioTrack(attributes, format, bufferSize, mode, AudioManager.AUDIO_SESSION_ID_GENERATE);
		}
		else {
			// Oldest path: the stream type is passed directly instead of being wrapped in
			// attributes.
			audio = new AudioTrack(streamType, sampleRate, channelMask, encoding, bufferSize, mode);
		}
		return audio;
	}

	public static void setStreamType (MediaPlayer player, int type) {
		// A null player is ignored and nothing is set.
		if (player != null) {
			if (VersionUtils.isLollipop()) {
				player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(type).build());
			}
			else {
				player.setAudioStreamType(type);
			}
		}
	}
}
