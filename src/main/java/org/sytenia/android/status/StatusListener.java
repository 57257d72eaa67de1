package org.sytenia.android.status;

/** Told when the user picks another theme. */
public interface StatusListener {
    void onStatusChanged(CellSize status);
}
