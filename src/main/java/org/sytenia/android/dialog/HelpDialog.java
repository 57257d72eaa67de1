/*
 * Permission help prompt on MessageDialog with a help title and permission message. Quit is plain
 * and uses code 0, so it cancels; the highlighted permission-setting button finishes the dialog
 * with result code 2.
 */
package org.sytenia.android.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.smartrobot.sytenia.launcher.R;

public final class HelpDialog extends MessageDialog {

	private HelpDialog(Context context, int id) {
		super(context, id);
	}

	public static HelpDialog create(Context context, int id) {
		return new HelpDialog(context, id);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup root) {
		View content = super.createContentView(inflater, root);
		setTitleText(R.string.title_help);
		setMessage(R.string.message_permission);
		setNegativeButton(0, R.string.button_quit, 0);
		setPositiveButton(2, R.string.button_permission_setting, 1);
		return content;
	}

}
