package org.sytenia.android.hardware;

public interface EnabledChangeListener {
    void onEnabledChanged(boolean enabled);
}
