/*
 * Static helpers for the music stream: raise or lower its volume one step while showing the system
 * volume UI and playing a sound, or read its current level. The AudioManager is taken from the
 * first context passed in and cached until releaseManager clears it.
 */
package org.sytenia.android.sound;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeController {
    private static AudioManager audioManager;

    /**
     * If the service lookup yields null, nothing is cached and the next call tries again. Callers
     * treat null as a no-op, and getVolume returns 0 in that case.
     */
    private static AudioManager getAudioManager(final Context context) {
        if (audioManager == null) {
            final Object service = context.getSystemService(Context.AUDIO_SERVICE);
            audioManager = (AudioManager)service;
        }
        return audioManager;
    }

    public static void releaseManager() {
        audioManager = null;
    }

    public static void increaseVolume(final Context context) {
        final AudioManager mgr = getAudioManager(context);
        if (mgr == null) return;
        mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
    }

    public static void decreaseVolume(final Context context) {
        AudioManager mgr = getAudioManager(context);
        if (mgr == null) return;
        mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
    }

    public static int getVolume(final Context context) {
        final AudioManager mgr = getAudioManager(context);
        if (mgr == null) return 0;
        return mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
