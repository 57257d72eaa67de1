package org.sytenia.android.popup;

public interface ConfirmListener {
    void onConfirm(int id);
}
