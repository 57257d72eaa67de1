/*
 * Name entry dialog without a duplicate check: OK is enabled only while the field holds at least
 * one character. onCreate binds the views, sets hint and title, attaches a text watcher, an
 * editor-action listener and a show listener, then fills in the initial name. Text changes go to
 * the overridable onNameChanged and onTextChanged hooks, and OK clicks pass the current text to
 * onNameConfirmed, which does nothing unless overridden.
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

import org.smartrobot.sytenia.launcher.R;

public abstract class NameInputDialog extends ActivityDialog implements
        View.OnClickListener {

    private final int titleResId;
    private final int hintResId;
    private final String initialName;
    private View okButton;
    /**
     * Package-visible so NameInputShowListener can place the cursor and focus the field.
     */
    EditText nameField;

    protected NameInputDialog(Activity activity, int id, int title, int hint,
            String name) {
        super(activity, id);
        titleResId = title;
        hintResId = hint;
        initialName = name;
    }

    /**
     * e.g. null or "" disables OK, "a" enables it.
     */
    final void updateOkButton(String text) {
        if (text == null || text.length() <= 0) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.name_dialog, root, false);
    }

    /**
     * Receives the live Editable after each edit.
     */
    protected void onTextChanged(Editable s) {
    }
    
    protected void onNameChanged(String s) {
    }
    
    protected void onNameConfirmed(String s) {
    	;
    }
    
    @SuppressWarnings("SameReturnValue")
    private final class NameInputTextWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
            ;
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                int count) {
            onNameChanged(s.toString());
            updateOkButton(s.toString());
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Qualified because the watcher's own onTextChanged hides the outer method name, so an
            // unqualified call would not compile.
            NameInputDialog.this.onTextChanged(s);
        }

    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.button_ok:
            onNameConfirmed(nameField.getText().toString());
            break;
            
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title is set once below; unlike NameCheckDialog it never changes afterwards.
        TextView title = (TextView) findViewById(R.id.title);
        EditText name = nameField = (EditText) findViewById(R.id.name);
        View ok = okButton = findViewById(R.id.button_ok);
        ok.setOnClickListener(this);
        name.addTextChangedListener(new NameInputTextWatcher());
        name.setOnEditorActionListener(new NameInputActionListener(this));
        try {
        	name.setHint(hintResId);
        } catch (Resources.NotFoundException ignored) {
        }
        try {
        	title.setText(titleResId);
        } catch (Resources.NotFoundException ignored) {
        }
        // The watcher is already attached, so this setText can reach onNameChanged; updateOkButton
        // then sets the OK state directly.
        name.setText(initialName);
        updateOkButton(initialName);
        // On show, NameInputShowListener moves the cursor to the end and opens the keyboard.
        setOnShowListener(new NameInputShowListener(this));
    }
    
}
