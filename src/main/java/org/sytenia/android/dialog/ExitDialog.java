/*
 * Quit confirmation built on MessageDialog: it shows the app name, an exit message and two
 * buttons, Quit finishing with result code 1 and Cancel, with code 0, cancelling.
 */
package org.sytenia.android.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.smartrobot.sytenia.launcher.R;

public final class ExitDialog extends MessageDialog {

    private ExitDialog(Context context, int id) {
        super(context, id);
    }

    public static ExitDialog create(Context context, int id) {
        return new ExitDialog(context, id);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        // The parent inflates the layout and binds its views first; the setters below fail with a
        // null view if called before this.
        View content = super.createContentView(inflater, root);
        setTitleText(R.string.app_name);
        setMessage(R.string.message_exit);
        setPositiveButton(1, R.string.button_quit, 1);
        setNegativeButton(0, R.string.button_cancel, 0);
        return content;
    }

}
