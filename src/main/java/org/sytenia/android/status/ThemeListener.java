package org.sytenia.android.status;

/** Told when the user picks another theme. */
public interface ThemeListener {
    /**
     * Called after the choice is saved, on the thread that made it.
     */
    void onThemeChanged(Theme status);
}
