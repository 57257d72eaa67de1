/*
 * Keyboard action handler for the name field: Done or Enter confirms the typed name only when it
 * is non-empty and not flagged duplicate, matching when OK is enabled.
 */
package org.sytenia.android.dialog;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NameCheckActionListener implements
		TextView.OnEditorActionListener {

	final NameCheckDialog dialog;

	NameCheckActionListener(NameCheckDialog window) {
		dialog = window;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			Editable text = dialog.nameField.getText();
			if (!dialog.hasDuplicateName && text.length() > 0) {
				dialog.onNameConfirmed(text.toString());
			}
		}
		// Returning false lets the field's default action handling still run.
		return false;
	}

}
