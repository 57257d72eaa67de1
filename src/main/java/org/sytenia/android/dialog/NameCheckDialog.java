/*
 * Name entry dialog that rejects names already in a given set. onCreate binds the field, title and
 * OK button; every text change then calls the subclass's onNameChanged and updateOkButton. On a
 * duplicate, updateOkButton swaps the title for the name-exists message, disables OK and sets
 * hasDuplicateName, which NameCheckActionListener reads to block keyboard confirmation too.
 * Subclasses implement onNameChanged and onNameConfirmed.
 */
package org.sytenia.android.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;

import org.smartrobot.sytenia.launcher.R;

public abstract class NameCheckDialog extends ActivityDialog implements View.OnClickListener {

	private final int titleResId;
	private final int hintResId;
	/**
	 * Raw set checked with contains against the typed string; null turns the duplicate check off.
	 */
	private final HashSet existingNames;
	private final String initialName;
	private TextView titleView;

	/**
	 * Package-visible so NameCheckActionListener can read the field and the duplicate flag.
	 */
	EditText nameField;
	private View okButton;
	boolean hasDuplicateName;

	protected NameCheckDialog(Activity activity, int id, int title, int hint, HashSet names,
							  String name) {
		super(activity, id);
		titleResId = title;
		hintResId = hint;
		existingNames = names;
		initialName = name;
	}

	/**
	 * Three outcomes, e.g. with set {"A"}: "A" disables OK and shows the exists message; "B"
	 * enables OK and restores the title; empty or null disables OK and restores the title.
	 */
	final void updateOkButton(String text) {
		if (text != null && text.length() > 0) {
			if (existingNames != null && existingNames.contains(text)) {
				hasDuplicateName = true;
				titleView.setText(R.string.message_name_exits);
				okButton.setEnabled(false);
			} else {
				hasDuplicateName = false;
				try {
					titleView.setText(titleResId);
				} catch (Resources.NotFoundException ignored) {
				}
				okButton.setEnabled(true);
			}
		} else {
			hasDuplicateName = false;
			try {
				titleView.setText(titleResId);
			} catch (Resources.NotFoundException ignored) {
			}
			okButton.setEnabled(false);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup root) {
		// Views are looked up later in onCreate, once FullScreenDialog's onCreate has set this
		// layout.
		return inflater.inflate(R.layout.name_dialog, root, false);
	}

	protected abstract void onNameChanged(String s);

	protected abstract void onNameConfirmed(String s);

	@SuppressWarnings("SameReturnValue")
	private final class NameCheckTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			onNameChanged(s.toString());
			updateOkButton(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_ok:
			// No duplicate check here; a duplicate or empty name already leaves OK disabled.
			onNameConfirmed(nameField.getText().toString());
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super inflates and sets the layout, so the findViewById calls below work only after it.
		super.onCreate(savedInstanceState);
		titleView = (TextView) findViewById(R.id.title);
		EditText name = nameField = (EditText) findViewById(R.id.name);
		View ok = okButton = findViewById(R.id.button_ok);
		ok.setOnClickListener(this);
		name.addTextChangedListener(new NameCheckTextWatcher());
		name.setOnEditorActionListener(new NameCheckActionListener(this));
		try {
			name.setHint(hintResId);
		} catch (Resources.NotFoundException ignored) {
		}
		// The watcher is attached first, so this setText can reach onNameChanged; the explicit
		// updateOkButton call sets the button and title state in any case.
		name.setText(initialName);
		updateOkButton(initialName);
		setOnShowListener(new NameCheckShowListener(this));
	}

}
