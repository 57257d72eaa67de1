/*
 * Caches the hardware-help flag from the default shared preferences. loadPreferences must run
 * before getHardwareHelpShown, and dismissHardwareHelp clears both the cached and the stored
 * value.
 */
package org.sytenia.android.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class HelpPreferences {
    private boolean hardwareHelpShown;
    private final Context context;

    HelpPreferences(Context context) {
        this.context = context;
    }

    void loadPreferences() {
        // The flag defaults to true, so the help shows until it is dismissed.
        this.hardwareHelpShown = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("help_hardware", true);
    }

    public boolean getHardwareHelpShown() {
        return this.hardwareHelpShown;
    }

    public void dismissHardwareHelp() {
        this.hardwareHelpShown = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putBoolean("help_hardware", false);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
