/*
 * Keeps one MediaPlayer per caller-chosen resId key in a static SparseArray, each loaded from a
 * raw sound id, and plays them at the current music stream volume. Playback is gated by a global
 * enabled flag that starts false, so nothing plays until setEnabled(true) is called. Loading under
 * a key already in use releases the old player first.
 */
package org.sytenia.android.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.SparseArray;

import org.sytenia.android.compat.AudioUtils;

public final class SoundPlayer {
    private static final SparseArray players = new SparseArray();
    private static boolean enabled;

    public static void releaseAll() {
        int resId;
        SparseArray players = SoundPlayer.players;
        // Walk backwards because release() removes entries from the array
        for (int i = players.size() - 1; i >= 0; i--) {
            resId = players.keyAt(i);
            release(resId);
        }
        players.clear();
    }

    public static void load(final Context context, final int resId, final int soundId) {
        loadLooping(context, resId, soundId, false);
    }

    public static void play(final Context context, final int resId) {
        if (!enabled) return;

        final MediaPlayer player = (MediaPlayer)players.get(resId);
        if (player == null) return;

        try {
            final int volume = VolumeController.getVolume(context);
            player.setVolume(volume, volume);

            // Any exception from setting the volume or starting playback is swallowed, so a player
            // in a bad state simply stays silent.
            player.start();
        } catch (Exception e) {
            // Ignore
        }
    }

    public static void loadLooping(final Context context, final int resId, final int soundId, final boolean loop) {
        release(resId);

        // If create returns null, the key stays empty, because any earlier player for it has
        // already been released above.
        final MediaPlayer player = MediaPlayer.create(context, soundId);
        if (player == null) return;

        AudioUtils.setStreamType(player, AudioManager.STREAM_MUSIC);
        player.setLooping(loop);

        players.put(resId, player);
    }

    /**
     * Unknown keys are ignored. The player is reset and released, then its entry is removed, so
     * play finds nothing under this key afterwards.
     */
    public static void release(final int resId) {
        final MediaPlayer player = (MediaPlayer)players.get(resId);
        if (player == null) return;

        player.reset();
        player.release();
        players.remove(resId);
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
