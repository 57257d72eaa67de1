/*
 * Runs when a NameInputDialog appears: it puts the cursor at the end of the name field, focuses
 * the field and asks the input method to show the soft keyboard.
 */
package org.sytenia.android.dialog;

import android.app.Service;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class NameInputShowListener implements DialogInterface.OnShowListener {

    final NameInputDialog dialog;

    NameInputShowListener(NameInputDialog window) {
        dialog = window;
    }

    @Override
    public void onShow(DialogInterface dI) {
        EditText input = dialog.nameField;
        Editable text = input.getText();
        // Guards a null Editable; an empty field puts the cursor at 0.
        int length = (text == null) ? 0 : text.length();
        input.setSelection(length, length);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) dialog.getContext()
                .getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }

}
