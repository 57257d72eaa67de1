/*
 * Keeps four fixed themes, the index of the chosen one and a list of listeners. The constructor
 * builds the themes; start reads the saved index from the default shared preferences. selectTheme
 * saves a new index and then tells each listener. Until start runs, the index is 0. stop empties
 * the listener list, but the chosen index stays.
 */
package org.sytenia.android.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.smartrobot.sytenia.launcher.R;

/** Keeps the list of themes and the chosen one, and tells its listeners when the choice changes. */
public final class ThemeManager {
    private static final String PREF_THEME = "theme";

    private final Context context;
    private final ArrayList<Theme> themes = new ArrayList<Theme>();
    private final ArrayList<ThemeListener> listeners = new ArrayList<ThemeListener>();
    private int current;

    public ThemeManager(Context context) {
        this.context = context;
        // Arguments follow the Theme constructor: status bar, title bar and background colours,
        // then the preview, page and button drawables, then the text and text shadow colours. Each
        // background is its title bar colour with alpha 0xe6.
        themes.add(new Theme(0xff0b6fa8, 0xff1e88c8, 0xe61e88c8, R.drawable.theme_preview_blue,
                R.drawable.bg_apps_blue, R.drawable.bg_btn_blue, 0xffffffff, 0xff0b3c5a));
        themes.add(new Theme(0xff2e7d32, 0xff43a047, 0xe643a047, R.drawable.theme_preview_green,
                R.drawable.bg_apps_green, R.drawable.bg_btn_green, 0xffffffff, 0xff1b4d1e));
        themes.add(new Theme(0xffd8630c, 0xfff57c1f, 0xe6f57c1f, R.drawable.theme_preview_orange,
                R.drawable.bg_apps_orange, R.drawable.bg_btn_orange, 0xffffffff, 0xff6b3306));
        themes.add(new Theme(0xff6a1b9a, 0xff8e24aa, 0xe68e24aa, R.drawable.theme_preview_purple,
                R.drawable.bg_apps_purple, R.drawable.bg_btn_purple, 0xffffffff, 0xff3b0f55));
    }

    /** Reads the chosen theme from the preferences. */
    public void start() {
        int index = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_THEME, 0);
        // A saved index outside the list, such as 7 when there are four themes, falls back to the
        // first theme.
        current = (index >= 0 && index < themes.size()) ? index : 0;
    }

    public void stop() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void addListener(ThemeListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            // A listener that is already registered is not added again, so it hears each change
            // once.
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** The current theme. */
    public Theme getTheme() {
        // Before start or selectTheme, current is 0, so this returns the first theme.
        return themes.get(current);
    }

    public ArrayList<Theme> getThemes() {
        // Returns the live list rather than a copy, so a caller that changes it also changes what
        // the indexes select.
        return themes;
    }

    public void selectTheme(int index) {
        // An index out of range does nothing: the choice is not changed, saved or announced.
        if (index < 0 || index >= themes.size()) return;
        current = index;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_THEME, index);
        // commit writes synchronously, so the choice is stored before any listener runs.
        editor.commit();

        ArrayList<ThemeListener> copy;
        synchronized (listeners) {
            // The snapshot is taken under the lock but walked outside it. A listener can then add
            // or remove listeners inside onThemeChanged without breaking the loop.
            copy = new ArrayList<ThemeListener>(listeners);
        }
        Theme theme = themes.get(index);
        for (ThemeListener listener : copy) {
            listener.onThemeChanged(theme);
        }
    }
}
